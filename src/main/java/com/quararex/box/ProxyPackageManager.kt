/*
 * Forwards PackageManager calls to the package manager of the context passed in at construction.
 * Before delegating, many calls that name a package by string, ComponentName or VersionedPackage
 * replace proxyPackageName with the host context's own package name, using one of three small
 * helpers. Calls that take no package, or take Intents, uids, authorities or info objects, pass
 * their arguments through as given. Results come back from the host manager without changes, so an
 * object returned for a proxy-name lookup describes the host package. The only state is the two
 * fields captured at construction; calls need no particular order.
 */
package com.quararex.box

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ChangedPackages
import android.content.pm.FeatureInfo
import android.content.pm.IPackageDataObserver
import android.content.pm.IPackageDeleteObserver
import android.content.pm.IPackageStatsObserver
import android.content.pm.InstantAppInfo
import android.content.pm.InstrumentationInfo
import android.content.pm.IntentFilterVerificationInfo
import android.content.pm.KeySet
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.content.pm.PackageItemInfo
import android.content.pm.PackageManager
import android.content.pm.PermissionGroupInfo
import android.content.pm.PermissionInfo
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.content.pm.SharedLibraryInfo
import android.content.pm.VerifierDeviceIdentity
import android.content.pm.VersionedPackage
import android.content.res.Resources
import android.content.res.XmlResourceParser
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.UserHandle
import android.os.storage.VolumeInfo

/**
 * Delegates to the host's package manager, mapping the proxy package name
 * to the host package name where lookups are done by package.
 */
internal class ProxyPackageManager(base: Context, val proxyPackageName: String) :
    PackageManager() {
    /**
     * Read once from the base context at construction, and every mapping helper substitutes this
     * value. Nothing in this class reassigns it, so the proxy keeps the host name it started with
     * for its whole lifetime.
     */
    private var hostPackageName: String = base.packageName
    /**
     * Every overridden method calls into this manager. Its return values and exceptions reach the
     * caller unchanged, because no method here wraps, catches or rewrites them.
     */
    private val hostPackageManager: PackageManager = base.packageManager

    /**
     * The swap depends on exact, case-sensitive string equality. Any other name is returned as the
     * same instance. Example: with proxy "plugin.a" and host "host.b", "plugin.a" becomes
     * "host.b", while "plugin.a.sub" stays "plugin.a.sub" because it only shares a prefix.
     */
    private fun replacePackageName(packageName: String): String {
        return if (packageName == proxyPackageName) {
            hostPackageName
        } else {
            packageName
        }
    }

    /**
     * Only the package half of the component is replaced, and the class name is kept as written.
     * Example: ComponentName("plugin.a", "plugin.a.MainActivity") becomes ComponentName("host.b",
     * "plugin.a.MainActivity"), and the host resolves it only if the host package declares that
     * class. A new ComponentName is created only on a match; otherwise the caller's object is
     * returned.
     */
    private fun replaceComponent(component: ComponentName): ComponentName {
        return if (component.packageName == proxyPackageName) {
            ComponentName(hostPackageName, component.className)
        } else {
            component
        }
    }

    /**
     * The caller's longVersionCode is kept while the name is swapped, so a versioned lookup of
     * "plugin.a" at version 7 becomes "host.b" at version 7. A non-matching package is returned as
     * the same object, with no allocation.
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

    /**
     * This call takes no package argument, so there is nothing to rewrite, and the host manager
     * answers for the host app itself.
     */
    override fun canRequestPackageInstalls(): Boolean {
        return hostPackageManager.canRequestPackageInstalls()
    }

    override fun canonicalToCurrentPackageNames(packageNames: Array<out String>): Array<out String>? {
        return hostPackageManager.canonicalToCurrentPackageNames(packageNames)
    }

    /**
     * Only the package argument goes through the mapping, and the permission name is forwarded
     * verbatim. Asking whether the proxy package holds a permission therefore returns the host's
     * PERMISSION_GRANTED or PERMISSION_DENIED.
     */
    override fun checkPermission(permName: String, packageName: String): Int {
        return hostPackageManager.checkPermission(permName, replacePackageName(packageName))
    }

    override fun checkSignatures(uid1: Int, uid2: Int): Int {
        return hostPackageManager.checkSignatures(uid1, uid2)
    }

    /**
     * Each name is mapped on its own. Comparing the proxy with the host therefore compares the
     * host with itself: checkSignatures("plugin.a", "host.b") becomes checkSignatures("host.b",
     * "host.b").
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
        // Because the host sees the mapped name, passing the proxy name clears the host package's
        // preferred activities.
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
        // The component overloads for banner, icon and logo rewrite the component's package. The
        // Intent overloads just below forward the intent untouched, so any package or component it
        // names is resolved as written.
        return hostPackageManager.getActivityBanner(replaceComponent(activityName))
    }

    override fun getActivityBanner(intent: Intent): Drawable? {
        return hostPackageManager.getActivityBanner(intent)
    }

    override fun getActivityIcon(activityName: ComponentName): Drawable {
        return hostPackageManager.getActivityIcon(replaceComponent(activityName))
    }

    override fun getActivityIcon(intent: Intent): Drawable {
        return hostPackageManager.getActivityIcon(intent)
    }

    override fun getActivityInfo(component: ComponentName, flags: Int): ActivityInfo {
        // Flags pass through unchanged. If the host package does not declare the rewritten class,
        // the host call throws NameNotFoundException, and it propagates to the caller because
        // nothing here catches it.
        return hostPackageManager.getActivityInfo(replaceComponent(component), flags)
    }

    override fun getActivityLogo(activityName: ComponentName): Drawable? {
        return hostPackageManager.getActivityLogo(replaceComponent(activityName))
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
        return hostPackageManager.getApplicationBanner(replacePackageName(packageName))
    }

    override fun getApplicationEnabledSetting(packageName: String): Int {
        return hostPackageManager.getApplicationEnabledSetting(replacePackageName(packageName))
    }

    override fun getApplicationIcon(info: ApplicationInfo): Drawable {
        return hostPackageManager.getApplicationIcon(info)
    }

    override fun getApplicationIcon(packageName: String): Drawable {
        return hostPackageManager.getApplicationIcon(replacePackageName(packageName))
    }

    override fun getApplicationInfo(packageName: String, flags: Int): ApplicationInfo {
        // The returned ApplicationInfo belongs to the host, including its packageName, sourceDir
        // and uid. No field is rewritten back to the proxy name.
        return hostPackageManager.getApplicationInfo(replacePackageName(packageName), flags)
    }

    override fun getApplicationLabel(info: ApplicationInfo): CharSequence {
        return hostPackageManager.getApplicationLabel(info)
    }

    override fun getApplicationLogo(info: ApplicationInfo): Drawable? {
        return hostPackageManager.getApplicationLogo(info)
    }

    override fun getApplicationLogo(packageName: String): Drawable? {
        return hostPackageManager.getApplicationLogo(replacePackageName(packageName))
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
        // The list comes straight from the host manager with no mapping applied. The proxy name
        // appears in it only if a package with exactly that name is installed.
        return hostPackageManager.getInstalledApplications(flags)
    }

    override fun getInstalledPackages(flags: Int): MutableList<PackageInfo> {
        return hostPackageManager.getInstalledPackages(flags)
    }

    override fun getInstallerPackageName(packageName: String): String? {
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
        // The lookup runs against the mapped name, so a non-null intent targets a host launcher
        // component. Null means the host package has no launcher entry.
        return hostPackageManager.getLaunchIntentForPackage(replacePackageName(packageName))
    }

    override fun getLeanbackLaunchIntentForPackage(packageName: String): Intent? {
        return hostPackageManager.getLeanbackLaunchIntentForPackage(replacePackageName(packageName))
    }

    override fun getNameForUid(uid: Int): String? {
        return hostPackageManager.getNameForUid(uid)
    }

    /**
     * Both getPackageGids overloads, with and without flags, map the name before delegating.
     */
    override fun getPackageGids(packageName: String): IntArray? {
        return hostPackageManager.getPackageGids(replacePackageName(packageName))
    }

    override fun getPackageGids(packageName: String, flags: Int): IntArray? {
        return hostPackageManager.getPackageGids(replacePackageName(packageName), flags)
    }

    override fun getPackageInfo(versionedPackage: VersionedPackage, flags: Int): PackageInfo? {
        // A fresh VersionedPackage is built on every call, whether or not the name matched. The
        // effect is the same as replaceVersionedPackage, but this version always allocates, and
        // the version code carries over unchanged.
        return hostPackageManager.getPackageInfo(
            VersionedPackage(
                replacePackageName(versionedPackage.packageName),
                versionedPackage.longVersionCode
            ), flags
        )
    }

    override fun getPackageInfo(packageName: String, flags: Int): PackageInfo? {
        return hostPackageManager.getPackageInfo(replacePackageName(packageName), flags)
    }

    override fun getPackageInfo(packageName: String, flags: PackageInfoFlags): PackageInfo {
        // The PackageInfoFlags overloads declare a non-null PackageInfo. A missing host package
        // therefore surfaces as the host's exception, not as null.
        return hostPackageManager.getPackageInfo(replacePackageName(packageName), flags)
    }

    override fun getPackageInfo(versionedPackage: VersionedPackage, flags: PackageInfoFlags): PackageInfo {
        // This overload uses the shared helper, so unlike the Int-flags versioned overload above,
        // it reuses the caller's object when the name is not the proxy's.
        return hostPackageManager.getPackageInfo(replaceVersionedPackage(versionedPackage), flags)
    }

    override fun getPackageInstaller(): PackageInstaller {
        return hostPackageManager.getPackageInstaller()
    }

    override fun getPackageUid(packageName: String, flags: Int): Int {
        return hostPackageManager.getPackageUid(replacePackageName(packageName), flags)
    }

    override fun getPackagesForUid(uid: Int): Array<out String>? {
        // Reverse lookups from a uid return raw host names, and nothing maps host back to proxy.
        // Querying the host's uid yields the host package name, never proxyPackageName.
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
        // The host call fills outFilters and outActivities in place. The Int returned is the count
        // the host reports.
        return hostPackageManager.getPreferredActivities(outFilters, outActivities, packageName)
    }

    override fun getPreferredPackages(flags: Int): MutableList<PackageInfo> {
        return hostPackageManager.getPreferredPackages(flags)
    }

    override fun getProviderInfo(component: ComponentName, flags: Int): ProviderInfo {
        // Provider, receiver and service lookups share replaceComponent with activities, so all
        // four component kinds are rewritten the same way before the host resolves them.
        return hostPackageManager.getProviderInfo(replaceComponent(component), flags)
    }

    override fun getReceiverInfo(component: ComponentName, flags: Int): ActivityInfo {
        return hostPackageManager.getReceiverInfo(replaceComponent(component), flags)
    }

    override fun getResourcesForActivity(activityName: ComponentName): Resources {
        // The resources are those of the rewritten component's package. For a proxy component,
        // that means the host's resources.
        return hostPackageManager.getResourcesForActivity(replaceComponent(activityName))
    }

    override fun getResourcesForApplication(app: ApplicationInfo): Resources {
        return hostPackageManager.getResourcesForApplication(app)
    }

    override fun getResourcesForApplication(packageName: String): Resources {
        // A proxy name returns the host package's Resources. Resource ids looked up through them
        // resolve against the host's resource table.
        return hostPackageManager.getResourcesForApplication(replacePackageName(packageName))
    }

    override fun getServiceInfo(component: ComponentName, flags: Int): ServiceInfo {
        return hostPackageManager.getServiceInfo(replaceComponent(component), flags)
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
        // This overload maps the name, so the proxy name reports the host's instant-app status.
        // The no-argument overload above answers for the calling app.
        return hostPackageManager.isInstantApp(replacePackageName(packageName))
    }

    override fun isPermissionRevokedByPolicy(permName: String, packageName: String): Boolean {
        return hostPackageManager.isPermissionRevokedByPolicy(permName, packageName)
    }

    override fun isSafeMode(): Boolean {
        return hostPackageManager.isSafeMode()
    }

        override fun queryBroadcastReceivers(intent: Intent, flags: Int): MutableList<ResolveInfo> {
        // Intent-based queries forward the Intent object untouched. The host matches against
        // whatever package or component the intent already names, and returns a possibly empty
        // list.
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
        // Null is returned when the host finds no matching activity. Flags are forwarded verbatim.
        return hostPackageManager.resolveActivity(intent, flags)
    }

    override fun resolveContentProvider(authority: String, flags: Int): ProviderInfo? {
        // An authority string is not a package name, so it is not rewritten. Null means no
        // provider is registered for it.
        return hostPackageManager.resolveContentProvider(authority, flags)
    }

    override fun resolveService(intent: Intent, flags: Int): ResolveInfo? {
        return hostPackageManager.resolveService(intent, flags)
    }

    override fun setApplicationCategoryHint(packageName: String, categoryHint: Int) {
        hostPackageManager.setApplicationCategoryHint(packageName, categoryHint)
    }

    override fun setApplicationEnabledSetting(packageName: String, newState: Int, flags: Int) {
        // Because the name is mapped, passing the proxy name changes the enabled state of the host
        // package itself. newState and flags are forwarded as given.
        hostPackageManager.setApplicationEnabledSetting(replacePackageName(packageName), newState, flags)
    }

    override fun setComponentEnabledSetting(componentName: ComponentName, newState: Int, flags: Int) {
        hostPackageManager.setComponentEnabledSetting(componentName, newState, flags)
    }

    override fun setInstallerPackageName(targetPackage: String, installerPackageName: String?) {
        // Only the target package is mapped. installerPackageName, which may be null, is forwarded
        // verbatim.
        hostPackageManager.setInstallerPackageName(replacePackageName(targetPackage), installerPackageName)
    }

    override fun updateInstantAppCookie(cookie: ByteArray?) {
        // A null cookie is forwarded unchanged, and the host decides what it means.
        hostPackageManager.updateInstantAppCookie(cookie)
    }

    override fun verifyPendingInstall(id: Int, verificationCode: Int) {
        hostPackageManager.verifyPendingInstall(id, verificationCode)
    }

    // ===== Hidden (@hide) abstract members of PackageManager, delegated to the host =====

    override fun getPackageInfoAsUser(packageName: String, flags: Int, userId: Int): PackageInfo {
        // The name is mapped, while flags and userId are forwarded unchanged, so the result is the
        // host package's info for that user.
        return hostPackageManager.getPackageInfoAsUser(replacePackageName(packageName), flags, userId)
    }

    override fun getCarLaunchIntentForPackage(packageName: String): Intent? {
        // The mapping matches getLaunchIntentForPackage, so a non-null intent targets a host
        // component.
        return hostPackageManager.getCarLaunchIntentForPackage(replacePackageName(packageName))
    }

    override fun getPackageUidAsUser(packageName: String, userId: Int): Int {
        // Both getPackageUidAsUser overloads map the name and pass userId unchanged, so the proxy
        // name yields the host's uid in that user.
        return hostPackageManager.getPackageUidAsUser(replacePackageName(packageName), userId)
    }

    override fun getPackageUidAsUser(packageName: String, flags: Int, userId: Int): Int {
        return hostPackageManager.getPackageUidAsUser(replacePackageName(packageName), flags, userId)
    }

    override fun arePermissionsIndividuallyControlled(): Boolean {
        return hostPackageManager.arePermissionsIndividuallyControlled()
    }

    override fun isWirelessConsentModeEnabled(): Boolean {
        return hostPackageManager.isWirelessConsentModeEnabled()
    }

    override fun getApplicationInfoAsUser(packageName: String, flags: Int, userId: Int): ApplicationInfo {
        // The returned ApplicationInfo is the host's for the given user, with no field rewritten
        // to the proxy name.
        return hostPackageManager.getApplicationInfoAsUser(replacePackageName(packageName), flags, userId)
    }

    override fun getInstalledPackagesAsUser(flags: Int, userId: Int): MutableList<PackageInfo> {
        return hostPackageManager.getInstalledPackagesAsUser(flags, userId)
    }

    override fun grantRuntimePermission(packageName: String, permName: String, user: UserHandle) {
        hostPackageManager.grantRuntimePermission(packageName, permName, user)
    }

    override fun revokeRuntimePermission(packageName: String, permName: String, user: UserHandle) {
        hostPackageManager.revokeRuntimePermission(packageName, permName, user)
    }

    override fun getPermissionFlags(permName: String, packageName: String, user: UserHandle): Int {
        return hostPackageManager.getPermissionFlags(permName, packageName, user)
    }

    override fun updatePermissionFlags(permName: String, packageName: String, flagMask: Int, flagValues: Int, user: UserHandle) {
        hostPackageManager.updatePermissionFlags(permName, packageName, flagMask, flagValues, user)
    }

    override fun shouldShowRequestPermissionRationale(permName: String): Boolean {
        return hostPackageManager.shouldShowRequestPermissionRationale(permName)
    }

    override fun getNamesForUids(uids: IntArray): Array<out String>? {
        // This is the array form of getNameForUid. Entries come back exactly as the host reports
        // them, so they hold host names rather than proxyPackageName.
        return hostPackageManager.getNamesForUids(uids)
    }

    override fun getUidForSharedUser(sharedUserName: String): Int {
        return hostPackageManager.getUidForSharedUser(sharedUserName)
    }

    override fun getInstalledApplicationsAsUser(flags: Int, userId: Int): MutableList<ApplicationInfo> {
        return hostPackageManager.getInstalledApplicationsAsUser(flags, userId)
    }

    override fun getInstantApps(): MutableList<InstantAppInfo> {
        return hostPackageManager.getInstantApps()
    }

    override fun getInstantAppIcon(packageName: String): Drawable? {
        return hostPackageManager.getInstantAppIcon(packageName)
    }

    override fun getInstantAppCookieMaxSize(): Int {
        return hostPackageManager.getInstantAppCookieMaxSize()
    }

    override fun setInstantAppCookie(cookie: ByteArray?): Boolean {
        // The Boolean is the host's answer, and the cookie bytes are passed as given, null
        // included.
        return hostPackageManager.setInstantAppCookie(cookie)
    }

    override fun getSharedLibrariesAsUser(flags: Int, userId: Int): MutableList<SharedLibraryInfo> {
        return hostPackageManager.getSharedLibrariesAsUser(flags, userId)
    }

    override fun getServicesSystemSharedLibraryPackageName(): String {
        return hostPackageManager.getServicesSystemSharedLibraryPackageName()
    }

    override fun getSharedSystemSharedLibraryPackageName(): String {
        return hostPackageManager.getSharedSystemSharedLibraryPackageName()
    }

    override fun resolveActivityAsUser(intent: Intent, flags: Int, userId: Int): ResolveInfo? {
        return hostPackageManager.resolveActivityAsUser(intent, flags, userId)
    }

    override fun queryIntentActivitiesAsUser(intent: Intent, flags: Int, userId: Int): MutableList<ResolveInfo> {
        return hostPackageManager.queryIntentActivitiesAsUser(intent, flags, userId)
    }

    override fun queryBroadcastReceiversAsUser(intent: Intent, flags: Int, userId: Int): MutableList<ResolveInfo> {
        return hostPackageManager.queryBroadcastReceiversAsUser(intent, flags, userId)
    }

    override fun resolveServiceAsUser(intent: Intent, flags: Int, userId: Int): ResolveInfo? {
        return hostPackageManager.resolveServiceAsUser(intent, flags, userId)
    }

    override fun queryIntentServicesAsUser(intent: Intent, flags: Int, userId: Int): MutableList<ResolveInfo> {
        return hostPackageManager.queryIntentServicesAsUser(intent, flags, userId)
    }

    override fun queryIntentContentProvidersAsUser(intent: Intent, flags: Int, userId: Int): MutableList<ResolveInfo> {
        return hostPackageManager.queryIntentContentProvidersAsUser(intent, flags, userId)
    }

    override fun resolveContentProviderAsUser(authority: String, flags: Int, userId: Int): ProviderInfo? {
        return hostPackageManager.resolveContentProviderAsUser(authority, flags, userId)
    }

    override fun getUserBadgeForDensity(user: UserHandle, density: Int): Drawable? {
        return hostPackageManager.getUserBadgeForDensity(user, density)
    }

    override fun getUserBadgeForDensityNoBackground(user: UserHandle, density: Int): Drawable? {
        return hostPackageManager.getUserBadgeForDensityNoBackground(user, density)
    }

    override fun getResourcesForApplicationAsUser(packageName: String, userId: Int): Resources {
        // The name is mapped and userId is forwarded, so a proxy name yields the host's Resources
        // for that user.
        return hostPackageManager.getResourcesForApplicationAsUser(replacePackageName(packageName), userId)
    }

    override fun installExistingPackage(packageName: String): Int {
        // Both installExistingPackage overloads map the name. The Int returned is the host's
        // status code, and installReason is forwarded unchanged.
        return hostPackageManager.installExistingPackage(replacePackageName(packageName))
    }

    override fun installExistingPackage(packageName: String, installReason: Int): Int {
        return hostPackageManager.installExistingPackage(replacePackageName(packageName), installReason)
    }

    override fun installExistingPackageAsUser(packageName: String, userId: Int): Int {
        return hostPackageManager.installExistingPackageAsUser(replacePackageName(packageName), userId)
    }

    override fun verifyIntentFilter(id: Int, verificationCode: Int, failedDomains: MutableList<String>) {
        hostPackageManager.verifyIntentFilter(id, verificationCode, failedDomains)
    }

    override fun getIntentVerificationStatusAsUser(packageName: String, userId: Int): Int {
        return hostPackageManager.getIntentVerificationStatusAsUser(packageName, userId)
    }

    override fun updateIntentVerificationStatusAsUser(packageName: String, status: Int, userId: Int): Boolean {
        return hostPackageManager.updateIntentVerificationStatusAsUser(packageName, status, userId)
    }

    override fun getIntentFilterVerifications(packageName: String): MutableList<IntentFilterVerificationInfo> {
        return hostPackageManager.getIntentFilterVerifications(packageName)
    }

    override fun getAllIntentFilters(packageName: String): MutableList<IntentFilter> {
        return hostPackageManager.getAllIntentFilters(packageName)
    }

    override fun getDefaultBrowserPackageNameAsUser(userId: Int): String? {
        return hostPackageManager.getDefaultBrowserPackageNameAsUser(userId)
    }

    override fun setDefaultBrowserPackageNameAsUser(packageName: String?, userId: Int): Boolean {
        return hostPackageManager.setDefaultBrowserPackageNameAsUser(packageName, userId)
    }

    override fun setUpdateAvailable(packageName: String, updateAvailable: Boolean) {
        hostPackageManager.setUpdateAvailable(packageName, updateAvailable)
    }

    override fun deletePackage(packageName: String, observer: IPackageDeleteObserver?, flags: Int) {
        // Because the name is mapped, passing the proxy name targets the host package itself for
        // deletion. The observer, possibly null, and the flags are forwarded as given.
        hostPackageManager.deletePackage(replacePackageName(packageName), observer, flags)
    }

    override fun deletePackageAsUser(packageName: String, observer: IPackageDeleteObserver?, flags: Int, userId: Int) {
        hostPackageManager.deletePackageAsUser(replacePackageName(packageName), observer, flags, userId)
    }

    override fun clearApplicationUserData(packageName: String, observer: IPackageDataObserver?) {
        // With the proxy name, the host package's user data is cleared. The observer receives
        // whatever callback the host delivers.
        hostPackageManager.clearApplicationUserData(replacePackageName(packageName), observer)
    }

    override fun deleteApplicationCacheFiles(packageName: String, observer: IPackageDataObserver?) {
        hostPackageManager.deleteApplicationCacheFiles(replacePackageName(packageName), observer)
    }

    override fun deleteApplicationCacheFilesAsUser(packageName: String, userId: Int, observer: IPackageDataObserver?) {
        hostPackageManager.deleteApplicationCacheFilesAsUser(replacePackageName(packageName), userId, observer)
    }

    override fun freeStorageAndNotify(volumeUuid: String?, freeStorageSize: Long, observer: IPackageDataObserver?) {
        // Only a volume UUID and a byte count are involved, with no package name. A null
        // volumeUuid is forwarded as is.
        hostPackageManager.freeStorageAndNotify(volumeUuid, freeStorageSize, observer)
    }

    override fun freeStorage(volumeUuid: String?, freeStorageSize: Long, intentSender: IntentSender?) {
        hostPackageManager.freeStorage(volumeUuid, freeStorageSize, intentSender)
    }

    override fun getPackageSizeInfoAsUser(packageName: String, userId: Int, observer: IPackageStatsObserver?) {
        // The name is mapped, so the statistics sent to the observer describe the host package in
        // the given user.
        hostPackageManager.getPackageSizeInfoAsUser(replacePackageName(packageName), userId, observer)
    }

    override fun replacePreferredActivity(filter: IntentFilter, match: Int, set: Array<out ComponentName>?, activity: ComponentName) {
        hostPackageManager.replacePreferredActivity(filter, match, set, activity)
    }

    override fun getHomeActivities(outActivities: MutableList<ResolveInfo>): ComponentName? {
        // The host fills outActivities in place and returns the preferred home component, or null
        // when it reports none.
        return hostPackageManager.getHomeActivities(outActivities)
    }

    override fun flushPackageRestrictionsAsUser(userId: Int) {
        hostPackageManager.flushPackageRestrictionsAsUser(userId)
    }

    override fun setApplicationHiddenSettingAsUser(packageName: String, hidden: Boolean, user: UserHandle): Boolean {
        // The name is mapped before the hidden state is set, and the returned Boolean is the
        // host's result.
        return hostPackageManager.setApplicationHiddenSettingAsUser(replacePackageName(packageName), hidden, user)
    }

    override fun getApplicationHiddenSettingAsUser(packageName: String, user: UserHandle): Boolean {
        return hostPackageManager.getApplicationHiddenSettingAsUser(replacePackageName(packageName), user)
    }

    override fun addOnPermissionsChangeListener(listener: PackageManager.OnPermissionsChangedListener) {
        // The listener is forwarded as the same object, not wrapped. Removing it later with the
        // same instance reaches the same host registration.
        hostPackageManager.addOnPermissionsChangeListener(listener)
    }

    override fun removeOnPermissionsChangeListener(listener: PackageManager.OnPermissionsChangedListener) {
        hostPackageManager.removeOnPermissionsChangeListener(listener)
    }

    override fun getKeySetByAlias(packageName: String, alias: String): KeySet {
        return hostPackageManager.getKeySetByAlias(packageName, alias)
    }

    override fun getSigningKeySet(packageName: String): KeySet {
        return hostPackageManager.getSigningKeySet(packageName)
    }

    override fun isSignedBy(packageName: String, keySet: KeySet): Boolean {
        return hostPackageManager.isSignedBy(packageName, keySet)
    }

    override fun isSignedByExactly(packageName: String, keySet: KeySet): Boolean {
        return hostPackageManager.isSignedByExactly(packageName, keySet)
    }

    override fun isPackageSuspendedForUser(packageName: String, userId: Int): Boolean {
        return hostPackageManager.isPackageSuspendedForUser(replacePackageName(packageName), userId)
    }

    override fun getMoveStatus(moveId: Int): Int {
        return hostPackageManager.getMoveStatus(moveId)
    }

    override fun registerMoveCallback(callback: PackageManager.MoveCallback, handler: Handler) {
        // The callback and handler are forwarded as given, so the host decides which thread runs
        // move notifications.
        hostPackageManager.registerMoveCallback(callback, handler)
    }

    override fun unregisterMoveCallback(callback: PackageManager.MoveCallback) {
        hostPackageManager.unregisterMoveCallback(callback)
    }

    override fun movePackage(packageName: String, volume: VolumeInfo): Int {
        // The name is mapped. The Int returned is the host's move id, which getMoveStatus and the
        // registered move callbacks refer to.
        return hostPackageManager.movePackage(replacePackageName(packageName), volume)
    }

    override fun getPackageCurrentVolume(app: ApplicationInfo): VolumeInfo? {
        // These volume queries take an ApplicationInfo that carries its own package name, and that
        // object is forwarded without any rewriting.
        return hostPackageManager.getPackageCurrentVolume(app)
    }

    override fun getPackageCandidateVolumes(app: ApplicationInfo): MutableList<VolumeInfo> {
        return hostPackageManager.getPackageCandidateVolumes(app)
    }

    override fun movePrimaryStorage(volume: VolumeInfo): Int {
        return hostPackageManager.movePrimaryStorage(volume)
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

    override fun addCrossProfileIntentFilter(filter: IntentFilter, sourceUserId: Int, targetUserId: Int, flags: Int) {
        // The filter and both user ids are forwarded verbatim, because cross-profile rules concern
        // users, not the proxy package.
        hostPackageManager.addCrossProfileIntentFilter(filter, sourceUserId, targetUserId, flags)
    }

    override fun clearCrossProfileIntentFilters(sourceUserId: Int) {
        hostPackageManager.clearCrossProfileIntentFilters(sourceUserId)
    }

    override fun loadItemIcon(itemInfo: PackageItemInfo, appInfo: ApplicationInfo?): Drawable {
        // Both itemInfo and appInfo are forwarded as given, and appInfo may be null. The icon is
        // loaded from whatever package those objects name.
        return hostPackageManager.loadItemIcon(itemInfo, appInfo)
    }

    override fun loadUnbadgedItemIcon(itemInfo: PackageItemInfo, appInfo: ApplicationInfo?): Drawable {
        return hostPackageManager.loadUnbadgedItemIcon(itemInfo, appInfo)
    }

    override fun isPackageAvailable(packageName: String): Boolean {
        // The name is mapped, so the proxy name reports whether the host package is available.
        return hostPackageManager.isPackageAvailable(replacePackageName(packageName))
    }

    override fun getInstallReason(packageName: String, user: UserHandle): Int {
        return hostPackageManager.getInstallReason(packageName, user)
    }

    override fun getInstantAppResolverSettingsComponent(): ComponentName? {
        return hostPackageManager.getInstantAppResolverSettingsComponent()
    }

    override fun getInstantAppInstallerComponent(): ComponentName? {
        return hostPackageManager.getInstantAppInstallerComponent()
    }

    override fun getInstantAppAndroidId(packageName: String, user: UserHandle): String? {
        return hostPackageManager.getInstantAppAndroidId(packageName, user)
    }

    override fun registerDexModule(dexModulePath: String, callback: PackageManager.DexModuleRegisterCallback?) {
        // The dex path is forwarded verbatim. The callback may be null, and when present it
        // receives the host's registration result.
        hostPackageManager.registerDexModule(dexModulePath, callback)
    }
}
