package com.quararex.box.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material3.IconKt
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ProgressIndicatorKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class UninstallIcon(
    private val isUninstalling: Boolean
) : (Composer, Int) -> Unit {

    override fun invoke(composer: Composer, i: Int) {
        ComposerKt.sourceInformation(composer, "C:SearchScreen.kt#o87wfc")
        // If the caller reports nothing changed and the composer may skip, the previous icon or
        // spinner is kept as is.
        if ((i and 3) != 2 || !composer.skipping) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1892116854, i, -1, "com.quararex.box.ui.screens.SearchResultCard.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (SearchScreen.kt:390)")
            }
            // A spinner replaces the delete icon while an uninstall is running
            if (isUninstalling) {
                // The spinner and icon branches use different group keys, so switching between
                // them replaces the content rather than mismatching slots.
                composer.startReplaceGroup(1379838704)
                ComposerKt.sourceInformation(composer, "394@16222L11,391@16000L277")
                // 20.dp with a 2.dp stroke keeps the spinner roughly the size of the icon it
                // replaces.
                val modifier = Modifier.size(20.dp)
                val strokeWidth = 2.dp
                ProgressIndicatorKt.CircularProgressIndicator_LxG7B9w(modifier, MaterialTheme.getColorScheme(composer, MaterialTheme.`$stable`).getError_0d7_KjU(), strokeWidth, 0L, 0, composer, 390, 24)
                composer.endReplaceGroup()
            } else {
                composer.startReplaceGroup(1380190058)
                ComposerKt.sourceInformation(composer, "400@16551L11,397@16355L251")
                // The content description is null because the label text next to the icon already
                // names the action.
                IconKt.Icon_ww6aTOc(Icons.Rounded.Delete, null, null, MaterialTheme.getColorScheme(composer, MaterialTheme.`$stable`).getError_0d7_KjU(), composer, 48, 4)
                composer.endReplaceGroup()
            }
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
