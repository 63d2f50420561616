/*
 * Draws the settings page as two radio groups, one for dark mode and one for the colour scheme.
 * Each group reads its current choice from a SettingsRepository flow and writes a click back
 * through that repository's setter. A click only calls the setter, and the row shows as selected
 * once the flow emits the new value. QuararexTheme collects the same two flows, so the whole app
 * recolours in the same recomposition.
 */
package com.quararex.box.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.quararex.box.data.ColorSchemeOption
import com.quararex.box.data.SettingsRepository
import com.quararex.box.ui.components.TvIcons
import com.quararex.box.ui.components.TvSettingsSectionTitle

/**
 * The whole row is the selectable target and carries the radio-button role, so a tap on the label
 * counts as a choice. The inner RadioButton gets onClick = null, so it only draws the state and
 * never takes a click of its own.
 */
@Composable
private fun OptionRow(label: String, selected: Boolean, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().selectable(selected, onClick = onClick, role = Role.RadioButton).padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        RadioButton(selected = selected, onClick = null)
        Text(label, modifier = Modifier.padding(start = 8.dp))
    }
}

/**
 * 设置：深色模式（跟随系统、浅色、深色）与配色方案，由 SettingsRepository 保存，主题立即生效。
 */
@Composable
internal fun SettingsScreen(onBack: () -> Unit) {
    // System back does the same as the arrow button, so both leave the screen through the same
    // onBack.
    BackHandler(onBack = onBack)
    val darkModeOption = SettingsRepository.darkModeOption.collectAsState()
    val colorSchemeOption = SettingsRepository.colorSchemeOption.collectAsState()
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(TvIcons.ArrowLeft, contentDescription = "返回") }
            Text("设置", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        }
        TvSettingsSectionTitle("深色模式")
        // The list index is the stored value: 0 follows the system, 1 is light and 2 is dark, as
        // QuararexTheme's when reads them. Reordering these labels would change what each stored
        // number means.
        listOf("跟随系统", "浅色", "深色").forEachIndexed { option, label ->
            OptionRow(label, darkModeOption.value == option) { SettingsRepository.setDarkModeOption(option) }
        }
        TvSettingsSectionTitle("配色方案")
        // Compares scheme.index rather than the ordinal, so the stored number is whatever index
        // each ColorSchemeOption entry declares.
        ColorSchemeOption.entries.forEach { scheme ->
            OptionRow(scheme.label, colorSchemeOption.value == scheme.index) { SettingsRepository.setColorSchemeOption(scheme.index) }
        }
    }
}
