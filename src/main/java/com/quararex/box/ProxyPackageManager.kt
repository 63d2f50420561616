package com.quararex.box

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ChangedPackages
import android.content.pm.FeatureInfo
import android.content.pm.InstrumentationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.content.pm.PermissionGroupInfo
import android.content.pm.PermissionInfo
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.content.pm.SharedLibraryInfo
import android.content.pm.VersionedPackage
import android.content.res.Resources
import android.content.res.XmlResourceParser
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.UserHandle
import android.content.IntentSender
import android.content.pm.IPackageDataObserver
import android.content.pm.IPackageDeleteObserver
import android.content.pm.IPackageStatsObserver
import android.content.pm.InstantAppInfo
import android.content.pm.IntentFilterVerificationInfo
import android.content.pm.KeySet
import android.content.pm.PackageItemInfo
import android.content.pm.VerifierDeviceIdentity
import android.os.Handler
import android.os.storage.VolumeInfo

/**
 * Delegates to the host's package manager, mapping the proxy package name
 * to the host package name where lookups are done by package.
 */
internal class ProxyPackageManager(base: Context, val proxyPackageName: String) :
    PackageManager() {
    /**
     * Read once from base at construction, so all rewrites target the package base reported at
     * that moment.
     */
    private var hostPackageName: String = base.packageName
    private val hostPackageManager: PackageManager = base.packageManager

    /**
     * Case-sensitive exact match only. With proxy "plugin.pkg" and host "host.pkg": "plugin.pkg"
     * becomes "host.pkg", while "host.pkg" and "other.pkg" come back unchanged.
     */
    private fun replacePackageName(packageName: String): String {
        return if (packageName == proxyPackageName) {
            hostPackageName
        } else {
            packageName
        }
    }

    /**
     * Only the package half is swapped; the class name is kept as is. "plugin.pkg/.Foo" becomes
     * "host.pkg/.Foo", so a lookup then succeeds only if the host declares a component with that
     * class name. Otherwise the host manager throws NameNotFoundException.
     */
    private fun replaceComponent(component: ComponentName): ComponentName {
        return if (component.packageName == proxyPackageName) {
            ComponentName(hostPackageName, component.className)
        } else {
            component
        }
    }

    /**
     * longVersionCode is carried over unchanged. A non-matching package returns the same instance
     * rather than a copy.
     */
    private fun replaceVersionedPackage(versionedPackage: VersionedPackage): VersionedPackage {
        return if (versionedPackage.packageName == proxyPackageName) {
            VersionedPackage(hostPackageName, versionedPackage.longVersionCode)
        } else {
            versionedPackage
        }
    }

    override fun addPackageToPreferred(packageName: String) {
        hostPackageManager.addPackageToPreferred(packageName)
    }

    override fun addPermission(info: PermissionInfo): Boolean {
        return hostPackageManager.addPermission(info)
    }

    override fun addPermissionAsync(info: PermissionInfo): Boolean {
        return hostPackageManager.addPermissionAsync(info)
    }

    override fun addPreferredActivity(
        filter: IntentFilter,
        match: Int,
        set: Array<out ComponentName>?,
        activity: ComponentName
    ) {
        hostPackageManager.addPreferredActivity(filter, match, set, activity)
    }

    override fun canRequestPackageInstalls(): Boolean {
        return hostPackageManager.canRequestPackageInstalls()
    }

    override fun canonicalToCurrentPackageNames(packageNames: Array<out String>): Array<out String>? {
        return hostPackageManager.canonicalToCurrentPackageNames(packageNames)
    }

    override fun checkPermission(permName: String, packageName: String): Int {
        // The permission is checked against the host package, so the proxy reports the host's
        // grant state.
        return hostPackageManager.checkPermission(permName, replacePackageName(packageName))
    }

    override fun checkSignatures(uid1: Int, uid2: Int): Int {
        return hostPackageManager.checkSignatures(uid1, uid2)
    }

    /**
     * Both sides are mapped independently. Comparing the proxy with the host therefore compares
     * the host with itself.
     */
    override fun checkSignatures(packageName1: String, packageName2: String): Int {
        return hostPackageManager.checkSignatures(
            replacePackageName(packageName1),
            replacePackageName(packageName2)
        )
    }

    override fun clearInstantAppCookie() {
        hostPackageManager.clearInstantAppCookie()
    }

    override fun clearPackagePreferredActivities(packageName: String) {
        // Clearing preferred activities for the proxy name clears the host's.
        hostPackageManager.clearPackagePreferredActivities(replacePackageName(packageName))
    }

    override fun currentToCanonicalPackageNames(packageNames: Array<out String>): Array<out String>? {
        return hostPackageManager.currentToCanonicalPackageNames(packageNames)
    }

    override fun extendVerificationTimeout(
        id: Int,
        verificationCodeAtTimeout: Int,
        millisecondsToDelay: Long
    ) {
        hostPackageManager.extendVerificationTimeout(
            id,
            verificationCodeAtTimeout,
            millisecondsToDelay
        )
    }

    override fun getActivityBanner(activityName: ComponentName): Drawable? {
        return hostPackageManager.getActivityBanner(activityName)
    }

    override fun getActivityBanner(intent: Intent): Drawable? {
        return hostPackageManager.getActivityBanner(intent)
    }

    override fun getActivityIcon(activityName: ComponentName): Drawable {
        return hostPackageManager.getActivityIcon(activityName)
    }

    override fun getActivityIcon(intent: Intent): Drawable {
        return hostPackageManager.getActivityIcon(intent)
    }

    override fun getActivityInfo(component: ComponentName, flags: Int): ActivityInfo {
        return hostPackageManager.getActivityInfo(component, flags)
    }

    override fun getActivityLogo(activityName: ComponentName): Drawable? {
        return hostPackageManager.getActivityLogo(activityName)
    }

    override fun getActivityLogo(intent: Intent): Drawable? {
        return hostPackageManager.getActivityLogo(intent)
    }

    override fun getAllPermissionGroups(flags: Int): MutableList<PermissionGroupInfo> {
        return hostPackageManager.getAllPermissionGroups(flags)
    }

    override fun getApplicationBanner(info: ApplicationInfo): Drawable? {
        return hostPackageManager.getApplicationBanner(info)
    }

    override fun getApplicationBanner(packageName: String): Drawable? {
        return hostPackageManager.getApplicationBanner(packageName)
    }

    override fun getApplicationEnabledSetting(packageName: String): Int {
        return hostPackageManager.getApplicationEnabledSetting(packageName)
    }

    override fun getApplicationIcon(info: ApplicationInfo): Drawable {
        return hostPackageManager.getApplicationIcon(info)
    }

    override fun getApplicationIcon(packageName: String): Drawable {
        return hostPackageManager.getApplicationIcon(packageName)
    }

    override fun getApplicationInfo(packageName: String, flags: Int): ApplicationInfo {
        // The returned ApplicationInfo is the host's, including its packageName, paths and uid.
        return hostPackageManager.getApplicationInfo(replacePackageName(packageName), flags)
    }

    override fun getApplicationLabel(info: ApplicationInfo): CharSequence {
        return hostPackageManager.getApplicationLabel(info)
    }

    override fun getApplicationLogo(info: ApplicationInfo): Drawable? {
        return hostPackageManager.getApplicationLogo(info)
    }

    override fun getApplicationLogo(packageName: String): Drawable? {
        return hostPackageManager.getApplicationLogo(packageName)
    }

    override fun getChangedPackages(sequenceNumber: Int): ChangedPackages? {
        return hostPackageManager.getChangedPackages(sequenceNumber)
    }

    override fun getComponentEnabledSetting(componentName: ComponentName): Int {
        return hostPackageManager.getComponentEnabledSetting(componentName)
    }

    override fun getDefaultActivityIcon(): Drawable {
        return hostPackageManager.getDefaultActivityIcon()
    }

    override fun getDrawable(packageName: String, resid: Int, appInfo: ApplicationInfo?): Drawable? {
        return hostPackageManager.getDrawable(packageName, resid, appInfo)
    }

    override fun getInstalledApplications(flags: Int): MutableList<ApplicationInfo> {
        return hostPackageManager.getInstalledApplications(flags)
    }

    override fun getInstalledPackages(flags: Int): MutableList<PackageInfo> {
        return hostPackageManager.getInstalledPackages(flags)
    }

    override fun getInstallerPackageName(packageName: String): String? {
        // Reports who installed the host package.
        return hostPackageManager.getInstallerPackageName(replacePackageName(packageName))
    }

    override fun getInstantAppCookie(): ByteArray {
        return hostPackageManager.getInstantAppCookie()
    }

    override fun getInstantAppCookieMaxBytes(): Int {
        return hostPackageManager.getInstantAppCookieMaxBytes()
    }

    override fun getInstrumentationInfo(
        className: ComponentName,
        flags: Int
    ): InstrumentationInfo {
        return hostPackageManager.getInstrumentationInfo(className, flags)
    }

    override fun getLaunchIntentForPackage(packageName: String): Intent? {
        // A launch request for the proxy yields the host's launch intent, or null if the host has
        // none.
        return hostPackageManager.getLaunchIntentForPackage(replacePackageName(packageName))
    }

    override fun getLeanbackLaunchIntentForPackage(packageName: String): Intent? {
        // Same mapping as the regular launch intent, for the leanback launcher.
        return hostPackageManager.getLeanbackLaunchIntentForPackage(replacePackageName(packageName))
    }

    override fun getNameForUid(uid: Int): String? {
        return hostPackageManager.getNameForUid(uid)
    }

    override fun getPackageGids(packageName: String): IntArray? {
        // Gids are those of the host package.
        return hostPackageManager.getPackageGids(replacePackageName(packageName))
    }

    override fun getPackageGids(packageName: String, flags: Int): IntArray? {
        return hostPackageManager.getPackageGids(replacePackageName(packageName), flags)
    }

    override fun getPackageInfo(versionedPackage: VersionedPackage, flags: Int): PackageInfo? {
        // Builds a new VersionedPackage even when the name does not match. The result is the same
        // as replaceVersionedPackage: the name is mapped and the version code kept.
        return hostPackageManager.getPackageInfo(
            VersionedPackage(
                replacePackageName(versionedPackage.packageName),
                versionedPackage.longVersionCode
            ), flags
        )
    }

    /**
     * The Int-flag and PackageInfoFlags overloads are both mapped, so either call form resolves
     * the proxy to the host.
     */
    override fun getPackageInfo(packageName: String, flags: Int): PackageInfo? {
        return hostPackageManager.getPackageInfo(replacePackageName(packageName), flags)
    }

    override fun getPackageInfo(packageName: String, flags: PackageInfoFlags): PackageInfo {
        return hostPackageManager.getPackageInfo(replacePackageName(packageName), flags)
    }

    override fun getPackageInfo(versionedPackage: VersionedPackage, flags: PackageInfoFlags): PackageInfo {
        // The PackageInfoFlags overloads share the same name mapping as the Int-flag ones.
        return hostPackageManager.getPackageInfo(replaceVersionedPackage(versionedPackage), flags)
    }

    override fun getPackageInstaller(): PackageInstaller {
        return hostPackageManager.getPackageInstaller()
    }

    override fun getPackageUid(packageName: String, flags: Int): Int {
        // Returns the host's uid for the proxy name.
        return hostPackageManager.getPackageUid(replacePackageName(packageName), flags)
    }

    override fun getPackagesForUid(uid: Int): Array<out String>? {
        return hostPackageManager.getPackagesForUid(uid)
    }

    override fun getPackagesHoldingPermissions(
        permissions: Array<out String>,
        flags: Int
    ): MutableList<PackageInfo> {
        return hostPackageManager.getPackagesHoldingPermissions(permissions, flags)
    }

    override fun getPermissionGroupInfo(groupName: String, flags: Int): PermissionGroupInfo {
        return hostPackageManager.getPermissionGroupInfo(groupName, flags)
    }

    override fun getPermissionInfo(permName: String, flags: Int): PermissionInfo? {
        return hostPackageManager.getPermissionInfo(permName, flags)
    }

        override fun getPreferredActivities(outFilters: List<IntentFilter>, outActivities: MutableList<ComponentName>, packageName: String?): Int {
        return hostPackageManager.getPreferredActivities(outFilters, outActivities, packageName)
    }

    override fun getPreferredPackages(flags: Int): MutableList<PackageInfo> {
        return hostPackageManager.getPreferredPackages(flags)
    }

    override fun getProviderInfo(component: ComponentName, flags: Int): ProviderInfo {
        // The component's package is mapped, so "plugin.pkg/.Provider" is looked up as
        // "host.pkg/.Provider".
        return hostPackageManager.getProviderInfo(replaceComponent(component), flags)
    }

    override fun getReceiverInfo(component: ComponentName, flags: Int): ActivityInfo {
        // The same component mapping applies to receivers.
        return hostPackageManager.getReceiverInfo(replaceComponent(component), flags)
    }

    override fun getResourcesForActivity(activityName: ComponentName): Resources {
        return hostPackageManager.getResourcesForActivity(activityName)
    }

    override fun getResourcesForApplication(app: ApplicationInfo): Resources {
        return hostPackageManager.getResourcesForApplication(app)
    }

    override fun getResourcesForApplication(packageName: String): Resources {
        // Resources for the proxy name are the host's resources. The ApplicationInfo overload
        // instead uses whatever info it is given.
        return hostPackageManager.getResourcesForApplication(replacePackageName(packageName))
    }

    override fun getServiceInfo(component: ComponentName, flags: Int): ServiceInfo {
        return hostPackageManager.getServiceInfo(component, flags)
    }

    override fun getSharedLibraries(flags: Int): MutableList<SharedLibraryInfo> {
        return hostPackageManager.getSharedLibraries(flags)
    }

    override fun getSystemAvailableFeatures(): Array<out FeatureInfo> {
        return hostPackageManager.getSystemAvailableFeatures()
    }

    override fun getSystemSharedLibraryNames(): Array<out String>? {
        return hostPackageManager.getSystemSharedLibraryNames()
    }

    override fun getText(packageName: String, resid: Int, appInfo: ApplicationInfo?): CharSequence? {
        return hostPackageManager.getText(packageName, resid, appInfo)
    }

    override fun getUserBadgedDrawableForDensity(drawable: Drawable, user: UserHandle, badgeLocation: Rect?, badgeDensity: Int): Drawable {
        return hostPackageManager.getUserBadgedDrawableForDensity(drawable, user, badgeLocation, badgeDensity)
    }

    override fun getUserBadgedIcon(drawable: Drawable, user: UserHandle): Drawable {
        return hostPackageManager.getUserBadgedIcon(drawable, user)
    }

    override fun getUserBadgedLabel(label: CharSequence, user: UserHandle): CharSequence {
        return hostPackageManager.getUserBadgedLabel(label, user)
    }

    override fun getXml(packageName: String, resid: Int, appInfo: ApplicationInfo?): XmlResourceParser? {
        return hostPackageManager.getXml(packageName, resid, appInfo)
    }

    override fun hasSystemFeature(featureName: String): Boolean {
        return hostPackageManager.hasSystemFeature(featureName)
    }

    override fun hasSystemFeature(featureName: String, version: Int): Boolean {
        return hostPackageManager.hasSystemFeature(featureName, version)
    }

    override fun isInstantApp(): Boolean {
        return hostPackageManager.isInstantApp()
    }

    override fun isInstantApp(packageName: String): Boolean {
        // Answers for the host package when asked about the proxy.
        return hostPackageManager.isInstantApp(replacePackageName(packageName))
    }

    override fun isPermissionRevokedByPolicy(permName: String, packageName: String): Boolean {
        return hostPackageManager.isPermissionRevokedByPolicy(permName, packageName)
    }

    override fun isSafeMode(): Boolean {
        return hostPackageManager.isSafeMode()
    }

        override fun queryBroadcastReceivers(intent: Intent, flags: Int): MutableList<ResolveInfo> {
        return hostPackageManager.queryBroadcastReceivers(intent, flags)
    }

    override fun queryContentProviders(
        processName: String?,
        uid: Int,
        flags: Int
    ): MutableList<ProviderInfo> {
        return hostPackageManager.queryContentProviders(processName, uid, flags)
    }

    override fun queryInstrumentation(
        targetPackage: String,
        flags: Int
    ): MutableList<InstrumentationInfo> {
        return hostPackageManager.queryInstrumentation(targetPackage, flags)
    }

        override fun queryIntentActivities(intent: Intent, flags: Int): MutableList<ResolveInfo> {
        return hostPackageManager.queryIntentActivities(intent, flags)
    }

        override fun queryIntentActivityOptions(caller: ComponentName?, specifics: Array<out Intent>?, intent: Intent, flags: Int): MutableList<ResolveInfo> {
        return hostPackageManager.queryIntentActivityOptions(caller, specifics, intent, flags)
    }

        override fun queryIntentContentProviders(intent: Intent, flags: Int): MutableList<ResolveInfo> {
        return hostPackageManager.queryIntentContentProviders(intent, flags)
    }

        override fun queryIntentServices(intent: Intent, flags: Int): MutableList<ResolveInfo> {
        return hostPackageManager.queryIntentServices(intent, flags)
    }

        override fun queryPermissionsByGroup(permissionGroup: String?, flags: Int): MutableList<PermissionInfo> {
        return hostPackageManager.queryPermissionsByGroup(permissionGroup, flags)
    }

    override fun removePackageFromPreferred(packageName: String) {
        hostPackageManager.removePackageFromPreferred(packageName)
    }

    override fun removePermission(permName: String) {
        hostPackageManager.removePermission(permName)
    }

    override fun resolveActivity(intent: Intent, flags: Int): ResolveInfo? {
        return hostPackageManager.resolveActivity(intent, flags)
    }

    override fun resolveContentProvider(authority: String, flags: Int): ProviderInfo? {
        return hostPackageManager.resolveContentProvider(authority, flags)
    }

    override fun resolveService(intent: Intent, flags: Int): ResolveInfo? {
        return hostPackageManager.resolveService(intent, flags)
    }

    override fun setApplicationCategoryHint(packageName: String, categoryHint: Int) {
        hostPackageManager.setApplicationCategoryHint(packageName, categoryHint)
    }

    override fun setApplicationEnabledSetting(packageName: String, newState: Int, flags: Int) {
        // Enabling or disabling the proxy name changes the host package's enabled state.
        hostPackageManager.setApplicationEnabledSetting(replacePackageName(packageName), newState, flags)
    }

    override fun setComponentEnabledSetting(componentName: ComponentName, newState: Int, flags: Int) {
        hostPackageManager.setComponentEnabledSetting(componentName, newState, flags)
    }

    override fun setInstallerPackageName(targetPackage: String, installerPackageName: String?) {
        // Only the target is mapped. The installer name is passed through as given, even if it
        // equals the proxy name.
        hostPackageManager.setInstallerPackageName(replacePackageName(targetPackage), installerPackageName)
    }

    override fun updateInstantAppCookie(cookie: ByteArray?) {
        hostPackageManager.updateInstantAppCookie(cookie)
    }

    override fun verifyPendingInstall(id: Int, verificationCode: Int) {
        hostPackageManager.verifyPendingInstall(id, verificationCode)
    }

    // ===== Hidden (@hide) abstract members of PackageManager, delegated to the host =====

    override fun getPackageInfoAsUser(p0: String, p1: Int, p2: Int): PackageInfo {
        return hostPackageManager.getPackageInfoAsUser(replacePackageName(p0), p1, p2)
    }

    override fun getCarLaunchIntentForPackage(p0: String): Intent? {
        return hostPackageManager.getCarLaunchIntentForPackage(replacePackageName(p0))
    }

    override fun getPackageUidAsUser(p0: String, p1: Int): Int {
        return hostPackageManager.getPackageUidAsUser(replacePackageName(p0), p1)
    }

    override fun getPackageUidAsUser(p0: String, p1: Int, p2: Int): Int {
        return hostPackageManager.getPackageUidAsUser(replacePackageName(p0), p1, p2)
    }

    override fun arePermissionsIndividuallyControlled(): Boolean {
        return hostPackageManager.arePermissionsIndividuallyControlled()
    }

    override fun isWirelessConsentModeEnabled(): Boolean {
        return hostPackageManager.isWirelessConsentModeEnabled()
    }

    override fun getApplicationInfoAsUser(p0: String, p1: Int, p2: Int): ApplicationInfo {
        return hostPackageManager.getApplicationInfoAsUser(replacePackageName(p0), p1, p2)
    }

    override fun getInstalledPackagesAsUser(p0: Int, p1: Int): MutableList<PackageInfo> {
        return hostPackageManager.getInstalledPackagesAsUser(p0, p1)
    }

    override fun grantRuntimePermission(p0: String, p1: String, p2: UserHandle) {
        hostPackageManager.grantRuntimePermission(p0, p1, p2)
    }

    override fun revokeRuntimePermission(p0: String, p1: String, p2: UserHandle) {
        hostPackageManager.revokeRuntimePermission(p0, p1, p2)
    }

    override fun getPermissionFlags(p0: String, p1: String, p2: UserHandle): Int {
        return hostPackageManager.getPermissionFlags(p0, p1, p2)
    }

    override fun updatePermissionFlags(p0: String, p1: String, p2: Int, p3: Int, p4: UserHandle) {
        hostPackageManager.updatePermissionFlags(p0, p1, p2, p3, p4)
    }

    override fun shouldShowRequestPermissionRationale(p0: String): Boolean {
        return hostPackageManager.shouldShowRequestPermissionRationale(p0)
    }

    override fun getNamesForUids(p0: IntArray): Array<out String>? {
        return hostPackageManager.getNamesForUids(p0)
    }

    override fun getUidForSharedUser(p0: String): Int {
        return hostPackageManager.getUidForSharedUser(p0)
    }

    override fun getInstalledApplicationsAsUser(p0: Int, p1: Int): MutableList<ApplicationInfo> {
        return hostPackageManager.getInstalledApplicationsAsUser(p0, p1)
    }

    override fun getInstantApps(): MutableList<InstantAppInfo> {
        return hostPackageManager.getInstantApps()
    }

    override fun getInstantAppIcon(p0: String): Drawable? {
        return hostPackageManager.getInstantAppIcon(p0)
    }

    override fun getInstantAppCookieMaxSize(): Int {
        return hostPackageManager.getInstantAppCookieMaxSize()
    }

    override fun setInstantAppCookie(p0: ByteArray?): Boolean {
        return hostPackageManager.setInstantAppCookie(p0)
    }

    override fun getSharedLibrariesAsUser(p0: Int, p1: Int): MutableList<SharedLibraryInfo> {
        return hostPackageManager.getSharedLibrariesAsUser(p0, p1)
    }

    override fun getServicesSystemSharedLibraryPackageName(): String {
        return hostPackageManager.getServicesSystemSharedLibraryPackageName()
    }

    override fun getSharedSystemSharedLibraryPackageName(): String {
        return hostPackageManager.getSharedSystemSharedLibraryPackageName()
    }

    override fun resolveActivityAsUser(p0: Intent, p1: Int, p2: Int): ResolveInfo? {
        return hostPackageManager.resolveActivityAsUser(p0, p1, p2)
    }

    override fun queryIntentActivitiesAsUser(p0: Intent, p1: Int, p2: Int): MutableList<ResolveInfo> {
        return hostPackageManager.queryIntentActivitiesAsUser(p0, p1, p2)
    }

    override fun queryBroadcastReceiversAsUser(p0: Intent, p1: Int, p2: Int): MutableList<ResolveInfo> {
        return hostPackageManager.queryBroadcastReceiversAsUser(p0, p1, p2)
    }

    override fun resolveServiceAsUser(p0: Intent, p1: Int, p2: Int): ResolveInfo? {
        return hostPackageManager.resolveServiceAsUser(p0, p1, p2)
    }

    override fun queryIntentServicesAsUser(p0: Intent, p1: Int, p2: Int): MutableList<ResolveInfo> {
        return hostPackageManager.queryIntentServicesAsUser(p0, p1, p2)
    }

    override fun queryIntentContentProvidersAsUser(p0: Intent, p1: Int, p2: Int): MutableList<ResolveInfo> {
        return hostPackageManager.queryIntentContentProvidersAsUser(p0, p1, p2)
    }

    override fun resolveContentProviderAsUser(p0: String, p1: Int, p2: Int): ProviderInfo? {
        return hostPackageManager.resolveContentProviderAsUser(p0, p1, p2)
    }

    override fun getUserBadgeForDensity(p0: UserHandle, p1: Int): Drawable? {
        return hostPackageManager.getUserBadgeForDensity(p0, p1)
    }

    override fun getUserBadgeForDensityNoBackground(p0: UserHandle, p1: Int): Drawable? {
        return hostPackageManager.getUserBadgeForDensityNoBackground(p0, p1)
    }

    override fun getResourcesForApplicationAsUser(p0: String, p1: Int): Resources {
        return hostPackageManager.getResourcesForApplicationAsUser(replacePackageName(p0), p1)
    }

    override fun installExistingPackage(p0: String): Int {
        return hostPackageManager.installExistingPackage(replacePackageName(p0))
    }

    override fun installExistingPackage(p0: String, p1: Int): Int {
        return hostPackageManager.installExistingPackage(replacePackageName(p0), p1)
    }

    override fun installExistingPackageAsUser(p0: String, p1: Int): Int {
        return hostPackageManager.installExistingPackageAsUser(replacePackageName(p0), p1)
    }

    override fun verifyIntentFilter(p0: Int, p1: Int, p2: MutableList<String>) {
        hostPackageManager.verifyIntentFilter(p0, p1, p2)
    }

    override fun getIntentVerificationStatusAsUser(p0: String, p1: Int): Int {
        return hostPackageManager.getIntentVerificationStatusAsUser(p0, p1)
    }

    override fun updateIntentVerificationStatusAsUser(p0: String, p1: Int, p2: Int): Boolean {
        return hostPackageManager.updateIntentVerificationStatusAsUser(p0, p1, p2)
    }

    override fun getIntentFilterVerifications(p0: String): MutableList<IntentFilterVerificationInfo> {
        return hostPackageManager.getIntentFilterVerifications(p0)
    }

    override fun getAllIntentFilters(p0: String): MutableList<IntentFilter> {
        return hostPackageManager.getAllIntentFilters(p0)
    }

    override fun getDefaultBrowserPackageNameAsUser(p0: Int): String? {
        return hostPackageManager.getDefaultBrowserPackageNameAsUser(p0)
    }

    override fun setDefaultBrowserPackageNameAsUser(p0: String?, p1: Int): Boolean {
        return hostPackageManager.setDefaultBrowserPackageNameAsUser(p0, p1)
    }

    override fun setUpdateAvailable(p0: String, p1: Boolean) {
        hostPackageManager.setUpdateAvailable(p0, p1)
    }

    override fun deletePackage(p0: String, p1: IPackageDeleteObserver?, p2: Int) {
        hostPackageManager.deletePackage(replacePackageName(p0), p1, p2)
    }

    override fun deletePackageAsUser(p0: String, p1: IPackageDeleteObserver?, p2: Int, p3: Int) {
        hostPackageManager.deletePackageAsUser(replacePackageName(p0), p1, p2, p3)
    }

    override fun clearApplicationUserData(p0: String, p1: IPackageDataObserver?) {
        hostPackageManager.clearApplicationUserData(replacePackageName(p0), p1)
    }

    override fun deleteApplicationCacheFiles(p0: String, p1: IPackageDataObserver?) {
        hostPackageManager.deleteApplicationCacheFiles(replacePackageName(p0), p1)
    }

    override fun deleteApplicationCacheFilesAsUser(p0: String, p1: Int, p2: IPackageDataObserver?) {
        hostPackageManager.deleteApplicationCacheFilesAsUser(replacePackageName(p0), p1, p2)
    }

    override fun freeStorageAndNotify(p0: String?, p1: Long, p2: IPackageDataObserver?) {
        hostPackageManager.freeStorageAndNotify(p0, p1, p2)
    }

    override fun freeStorage(p0: String?, p1: Long, p2: IntentSender?) {
        hostPackageManager.freeStorage(p0, p1, p2)
    }

    override fun getPackageSizeInfoAsUser(p0: String, p1: Int, p2: IPackageStatsObserver?) {
        hostPackageManager.getPackageSizeInfoAsUser(replacePackageName(p0), p1, p2)
    }

    override fun replacePreferredActivity(p0: IntentFilter, p1: Int, p2: Array<out ComponentName>?, p3: ComponentName) {
        hostPackageManager.replacePreferredActivity(p0, p1, p2, p3)
    }

    override fun getHomeActivities(p0: MutableList<ResolveInfo>): ComponentName? {
        return hostPackageManager.getHomeActivities(p0)
    }

    override fun flushPackageRestrictionsAsUser(p0: Int) {
        hostPackageManager.flushPackageRestrictionsAsUser(p0)
    }

    override fun setApplicationHiddenSettingAsUser(p0: String, p1: Boolean, p2: UserHandle): Boolean {
        return hostPackageManager.setApplicationHiddenSettingAsUser(replacePackageName(p0), p1, p2)
    }

    override fun getApplicationHiddenSettingAsUser(p0: String, p1: UserHandle): Boolean {
        return hostPackageManager.getApplicationHiddenSettingAsUser(replacePackageName(p0), p1)
    }

    override fun addOnPermissionsChangeListener(p0: PackageManager.OnPermissionsChangedListener) {
        hostPackageManager.addOnPermissionsChangeListener(p0)
    }

    override fun removeOnPermissionsChangeListener(p0: PackageManager.OnPermissionsChangedListener) {
        hostPackageManager.removeOnPermissionsChangeListener(p0)
    }

    override fun getKeySetByAlias(p0: String, p1: String): KeySet {
        return hostPackageManager.getKeySetByAlias(p0, p1)
    }

    override fun getSigningKeySet(p0: String): KeySet {
        return hostPackageManager.getSigningKeySet(p0)
    }

    override fun isSignedBy(p0: String, p1: KeySet): Boolean {
        return hostPackageManager.isSignedBy(p0, p1)
    }

    override fun isSignedByExactly(p0: String, p1: KeySet): Boolean {
        return hostPackageManager.isSignedByExactly(p0, p1)
    }

    override fun isPackageSuspendedForUser(p0: String, p1: Int): Boolean {
        return hostPackageManager.isPackageSuspendedForUser(replacePackageName(p0), p1)
    }

    override fun getMoveStatus(p0: Int): Int {
        return hostPackageManager.getMoveStatus(p0)
    }

    override fun registerMoveCallback(p0: PackageManager.MoveCallback, p1: Handler) {
        hostPackageManager.registerMoveCallback(p0, p1)
    }

    override fun unregisterMoveCallback(p0: PackageManager.MoveCallback) {
        hostPackageManager.unregisterMoveCallback(p0)
    }

    override fun movePackage(p0: String, p1: VolumeInfo): Int {
        return hostPackageManager.movePackage(replacePackageName(p0), p1)
    }

    override fun getPackageCurrentVolume(p0: ApplicationInfo): VolumeInfo? {
        return hostPackageManager.getPackageCurrentVolume(p0)
    }

    override fun getPackageCandidateVolumes(p0: ApplicationInfo): MutableList<VolumeInfo> {
        return hostPackageManager.getPackageCandidateVolumes(p0)
    }

    override fun movePrimaryStorage(p0: VolumeInfo): Int {
        return hostPackageManager.movePrimaryStorage(p0)
    }

    override fun getPrimaryStorageCurrentVolume(): VolumeInfo? {
        return hostPackageManager.getPrimaryStorageCurrentVolume()
    }

    override fun getPrimaryStorageCandidateVolumes(): MutableList<VolumeInfo> {
        return hostPackageManager.getPrimaryStorageCandidateVolumes()
    }

    override fun getVerifierDeviceIdentity(): VerifierDeviceIdentity {
        return hostPackageManager.getVerifierDeviceIdentity()
    }

    override fun isUpgrade(): Boolean {
        return hostPackageManager.isUpgrade()
    }

    override fun addCrossProfileIntentFilter(p0: IntentFilter, p1: Int, p2: Int, p3: Int) {
        hostPackageManager.addCrossProfileIntentFilter(p0, p1, p2, p3)
    }

    override fun clearCrossProfileIntentFilters(p0: Int) {
        hostPackageManager.clearCrossProfileIntentFilters(p0)
    }

    override fun loadItemIcon(p0: PackageItemInfo, p1: ApplicationInfo?): Drawable {
        return hostPackageManager.loadItemIcon(p0, p1)
    }

    override fun loadUnbadgedItemIcon(p0: PackageItemInfo, p1: ApplicationInfo?): Drawable {
        return hostPackageManager.loadUnbadgedItemIcon(p0, p1)
    }

    override fun isPackageAvailable(p0: String): Boolean {
        return hostPackageManager.isPackageAvailable(replacePackageName(p0))
    }

    override fun getInstallReason(p0: String, p1: UserHandle): Int {
        return hostPackageManager.getInstallReason(p0, p1)
    }

    override fun getInstantAppResolverSettingsComponent(): ComponentName? {
        return hostPackageManager.getInstantAppResolverSettingsComponent()
    }

    override fun getInstantAppInstallerComponent(): ComponentName? {
        return hostPackageManager.getInstantAppInstallerComponent()
    }

    override fun getInstantAppAndroidId(p0: String, p1: UserHandle): String? {
        return hostPackageManager.getInstantAppAndroidId(p0, p1)
    }

    override fun registerDexModule(p0: String, p1: PackageManager.DexModuleRegisterCallback?) {
        hostPackageManager.registerDexModule(p0, p1)
    }
}
