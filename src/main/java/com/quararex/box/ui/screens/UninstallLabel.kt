package com.quararex.box.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight

internal class UninstallLabel(
    private val isUninstalling: Boolean
) : (Composer, Int) -> Unit {

    override fun invoke(composer: Composer, i: Int) {
        // Everything runs unless the caller's flags report no change and the composer allows
        // skipping. In that case skipToGroupEnd keeps the slot table aligned with the previous
        // pass.
        ComposerKt.sourceInformation(composer, "C378@15283L10,376@15177L410:SearchScreen.kt#o87wfc")
        if ((i and 3) != 2 || !composer.skipping) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(52432455, i, -1, "com.quararex.box.ui.screens.SearchResultCard.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (SearchScreen.kt:376)")
            }
            val bodyMedium: TextStyle = MaterialTheme.getTypography(composer, MaterialTheme.`$stable`).bodyMedium
            val medium: FontWeight = FontWeight.Medium
            // Muted while an uninstall is running, error-coloured otherwise
            val color: Long
            if (isUninstalling) {
                // Each branch gets its own replace group key. Flipping isUninstalling then swaps
                // the whole group instead of reusing the other branch's slots.
                composer.startReplaceGroup(183041989)
                ComposerKt.sourceInformation(composer, "380@15452L11")
                color = MaterialTheme.getColorScheme(composer, MaterialTheme.`$stable`).getOnSurfaceVariant_0d7_KjU()
                composer.endReplaceGroup()
            } else {
                composer.startReplaceGroup(183044666)
                ComposerKt.sourceInformation(composer, "381@15536L11")
                color = MaterialTheme.getColorScheme(composer, MaterialTheme.`$stable`).getError_0d7_KjU()
                composer.endReplaceGroup()
            }
            // The explicit color overrides any color carried by bodyMedium. That is how the muted
            // and error tints apply without building a new style.
            TextKt.Text__4IGK_g("卸载", null, color, 0L, null, medium, null, 0L, null, null, 0L, 0, false, 0, 0, null, bodyMedium, composer, 196614, 0, 65498)
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
