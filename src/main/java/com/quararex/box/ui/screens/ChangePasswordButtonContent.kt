package com.quararex.box.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ProgressIndicatorDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import kotlin.jvm.functions.Function3

/**
 * 修改密码页确认按钮的内容：提交中时显示进度指示器和“提交中...”，否则显示“确认修改”。
 */
private class ChangePasswordButtonContent(
    private val submitting: MutableState<Boolean>,
) : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(
        `$this$Button`: RowScope,
        `$composer`: Composer,
        `$changed`: Int,
    ) {
        sourceInformation(`$composer`, "C:ChangePasswordScreen.kt#o87wfc")
        // The body is skipped only when the composer is skipping and the change flags do not force
        // recomposition; otherwise the label is emitted again.
        if ((`$changed` and 0x11) != 16 || !`$composer`.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    285616679,
                    `$changed`,
                    -1,
                    "com.quararex.box.ui.screens.ChangePasswordScreen.<anonymous>.<anonymous>.<anonymous> (ChangePasswordScreen.kt:241)",
                )
            }
            // Reading the state here ties recomposition of this content to changes in submitting.
            if (submitting.value) {
                // Each branch opens its own group with a distinct key, so toggling submitting
                // replaces the contents instead of mismatching slots.
                `$composer`.startReplaceGroup(305641032)
                sourceInformation(`$composer`, "245@9330L11,242@9156L217,247@9394L39,248@9454L14")
                CircularProgressIndicator(
                    Modifier.size(18.dp),
                    MaterialTheme.colorScheme.onPrimary,
                    strokeWidth = 2.dp,
                    trackColor = Color.Unspecified,
                    strokeCap = ProgressIndicatorDefaults.CircularIndeterminateStrokeCap,
                    `$composer`,
                    390,
                    24,
                )
                Spacer(Modifier.width(8.dp), `$composer`, 6)
                // The mask 131070 marks every argument after the text as default, so only the
                // string is taken as passed.
                Text("\u63d0\u4ea4\u4e2d...", modifier = Modifier, color = Color.Unspecified, fontSize = TextUnit.Unspecified, fontStyle = null, fontWeight = null, fontFamily = null, letterSpacing = TextUnit.Unspecified, textDecoration = null, textAlign = null, lineHeight = TextUnit.Unspecified, overflow = TextOverflow.Clip, softWrap = false, maxLines = 0, minLines = 0, onTextLayout = null, style = null, `$composer`, 6, 0, 131070)
                `$composer`.endReplaceGroup()
            } else {
                `$composer`.startReplaceGroup(305987922)
                sourceInformation(`$composer`, "250@9514L46")
                // The mask 131038 clears bit 5, the fontWeight slot, so SemiBold is applied while
                // the rest keep their defaults.
                Text("\u786e\u8ba4\u4fee\u6539", modifier = Modifier, color = Color.Unspecified, fontSize = TextUnit.Unspecified, fontStyle = null, fontWeight = FontWeight.SemiBold, fontFamily = null, letterSpacing = TextUnit.Unspecified, textDecoration = null, textAlign = null, lineHeight = TextUnit.Unspecified, overflow = TextOverflow.Clip, softWrap = false, maxLines = 0, minLines = 0, onTextLayout = null, style = null, `$composer`, 196614, 0, 131038)
                `$composer`.endReplaceGroup()
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Skipping must still advance past this group so the slot table stays aligned.
            `$composer`.skipToGroupEnd()
        }
    }
}
