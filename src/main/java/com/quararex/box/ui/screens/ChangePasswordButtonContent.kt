/*
 * Renders the inside of a change-password confirm button, choosing between a spinner with a label
 * and a bold label from a shared MutableState flag that the caller owns and flips.
 */
package com.quararex.box.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ProgressIndicatorDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * 修改密码页确认按钮的内容：提交中时显示进度指示器和“提交中...”，否则显示“确认修改”。
 */
private class ChangePasswordButtonContent(
    private val submitting: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(
        rowScope: RowScope,
    ) {
            // Reading submitting.value here subscribes this content to the state, so changing the
            // flag elsewhere triggers recomposition.
            if (submitting.value) {
                // The 18dp size and 2dp stroke in onPrimary color fit the spinner beside the text,
                // and the unspecified track color draws no background ring.
                CircularProgressIndicator(
                    Modifier.size(18.dp),
                    MaterialTheme.colorScheme.onPrimary,
                    strokeWidth = 2.dp,
                    trackColor = Color.Unspecified,
                    strokeCap = ProgressIndicatorDefaults.CircularIndeterminateStrokeCap,
                )
                // The 8dp spacer separates the spinner from its label.
                Spacer(Modifier.width(8.dp))
                Text("\u63d0\u4ea4\u4e2d...")
            } else {
                Text("\u786e\u8ba4\u4fee\u6539", fontWeight = FontWeight.SemiBold)
            }
    }
}
