package com.quararex.box.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AndroidMenu_androidKt
import androidx.compose.material3.DividerKt
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuDefaults
import androidx.compose.material3.MenuItemColors
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ComposableLambdaKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class DropdownMenuContent(
    private val onOpenClick: () -> Unit,
    private val isUninstalling: Boolean,
    private val onUninstallClick: () -> Unit,
    private val showMenu: MutableState<Boolean>
) : (ColumnScope, Composer, Int) -> Unit {

    override fun invoke(dropdownMenu: ColumnScope, composer: Composer, i: Int) {
        ComposerKt.sourceInformation(composer, "C351@14049L126,363@14645L11,364@14733L11,362@14575L207,343@13663L1145,370@14980L11,368@14834L198,405@16792L11,406@16876L11,404@16722L201,375@15143L474,384@15657L152,389@15908L762,374@15090L1859:SearchScreen.kt#o87wfc")
        // The 0x11 mask checks only the change bits this body depends on. The ColumnScope receiver
        // is never read here.
        if ((i and 0x11) != 16 || !composer.skipping) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1385351488, i, -1, "com.quararex.box.ui.screens.SearchResultCard.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (SearchScreen.kt:343)")
            }
            val openText: (Composer, Int) -> Unit = `ComposableSingletons$SearchScreenKt`.`getLambda_4$app_release`()
            composer.startReplaceGroup(-1662390700)
            ComposerKt.sourceInformation(composer, "CC(remember):SearchScreen.kt#9igjgp")
            // The open handler is rebuilt only when onOpenClick changes, or on first use when the
            // slot still holds Composer.Empty. showMenu is not part of this key.
            val openChanged = composer.changed(onOpenClick)
            var openOnClick = composer.rememberedValue()
            if (openChanged || openOnClick == Composer.Empty) {
                openOnClick = { onOpenMenuItemClick(onOpenClick, showMenu) }
                composer.updateRememberedValue(openOnClick)
            }
            @Suppress("UNCHECKED_CAST")
            val openClick = openOnClick as () -> Unit
            composer.endReplaceGroup()
            AndroidMenu_androidKt.DropdownMenuItem(openText, openClick, null, `ComposableSingletons$SearchScreenKt`.`getLambda_5$app_release`(), null, false, MenuDefaults.itemColors_5tl4gsc(MaterialTheme.getColorScheme(composer, MaterialTheme.`$stable`).getOnSurface_0d7_KjU(), MaterialTheme.getColorScheme(composer, MaterialTheme.`$stable`).getPrimary_0d7_KjU(), 0L, 0L, 0L, 0L, composer, MenuDefaults.`$stable` shl 18, 60), null, null, composer, 3078, 436)
            DividerKt.HorizontalDivider_9IZ8Weo(Modifier.padding(horizontal = 12.dp), 0.0f, MaterialTheme.getColorScheme(composer, MaterialTheme.`$stable`).getOutlineVariant_0d7_KjU(), composer, 6, 2)
            // While an uninstall runs, the menu item is disabled. The click handler also re-checks
            // the same flag.
            val enabled = !isUninstalling
            val colors: MenuItemColors = MenuDefaults.itemColors_5tl4gsc(MaterialTheme.getColorScheme(composer, MaterialTheme.`$stable`).getError_0d7_KjU(), MaterialTheme.getColorScheme(composer, MaterialTheme.`$stable`).getError_0d7_KjU(), 0L, 0L, 0L, 0L, composer, MenuDefaults.`$stable` shl 18, 60)
            // This key matches the trace key inside UninstallLabel. Passing true lets the
            // remembered lambda pick up a new isUninstalling without being recreated.
            val uninstallText = ComposableLambdaKt.rememberComposableLambda(52432455, true, UninstallLabel(isUninstalling), composer, 54) as (Composer, Int) -> Unit
            composer.startReplaceGroup(-1662339218)
            ComposerKt.sourceInformation(composer, "CC(remember):SearchScreen.kt#9igjgp")
            // `or` is used instead of `||` so both changed() calls always run. Each call reads and
            // updates its own slot, so short-circuiting would shift the slots on later passes.
            val uninstallChanged = composer.changed(isUninstalling) or composer.changed(onUninstallClick)
            var uninstallOnClick = composer.rememberedValue()
            if (uninstallChanged || uninstallOnClick == Composer.Empty) {
                uninstallOnClick = { onUninstallMenuItemClick(isUninstalling, onUninstallClick, showMenu) }
                composer.updateRememberedValue(uninstallOnClick)
            }
            @Suppress("UNCHECKED_CAST")
            val uninstallClick = uninstallOnClick as () -> Unit
            composer.endReplaceGroup()
            // The content flags differ from the open item (404 vs 436) because `enabled` and
            // `colors` are passed explicitly here.
            AndroidMenu_androidKt.DropdownMenuItem(uninstallText, uninstallClick, null, ComposableLambdaKt.rememberComposableLambda(-1892116854, true, UninstallIcon(isUninstalling), composer, 54) as (Composer, Int) -> Unit, null, enabled, colors, null, null, composer, 3078, 404)
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    private fun onOpenMenuItemClick(onOpenClick: () -> Unit, showMenu: MutableState<Boolean>) {
        // The menu closes before the action runs, so it is already dismissed even if onOpenClick
        // navigates away or throws.
        SearchScreenKt.`SearchResultCard$lambda$43`(showMenu, false)
        onOpenClick.invoke()
    }

    // Closes the menu; the uninstall itself is only started when none is running
    private fun onUninstallMenuItemClick(isUninstalling: Boolean, onUninstallClick: () -> Unit, showMenu: MutableState<Boolean>) {
        SearchScreenKt.`SearchResultCard$lambda$43`(showMenu, false)
        if (!isUninstalling) {
            onUninstallClick.invoke()
        }
    }
}
