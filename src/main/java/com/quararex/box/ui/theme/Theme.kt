/*
 * Turns the two stored settings into a Material 3 theme. QuararexTheme collects the dark-mode and
 * colour-scheme flows from SettingsRepository, resolves dark mode to a Boolean, and asks
 * quararexColorScheme for the matching ColorScheme. The ten private schemes are built once, when
 * the file's top-level values are first initialised, from colour constants named by palette and
 * mode. Each scheme sets the same nineteen roles and leaves every other role to the defaults of
 * lightColorScheme or darkColorScheme. A change to either flow recomposes MaterialTheme, so every
 * screen under it picks up the new colours without a restart.
 */
package com.quararex.box.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.quararex.box.data.ColorSchemeOption
import com.quararex.box.data.SettingsRepository

/**
 * A public colour kept outside every ColorScheme, so it stays the same across palettes and in both
 * light and dark mode.
 */
val QuararexAmber400 = Color(0xFFFBBF24)

/**
 * A corner radius for input fields, held as a plain Dp rather than a theme value, so it does not
 * change with the colour scheme or dark mode.
 */
object QuararexRadius {
    val Input = 12.dp
}

/** ColorSchemeOption 的 index 与深浅模式 -> 配色方案（取自 Color.kt 的各组颜色） */
fun quararexColorScheme(option: Int, dark: Boolean): ColorScheme = when (ColorSchemeOption.entries.firstOrNull { it.index == option }) {
    // null covers a stored index that matches no entry. For example, option 99 makes firstOrNull
    // return null and falls back to the indigo pair, just like INDIGO_VIOLET. The when is
    // exhaustive over the enum plus null, so adding an entry without a branch stops compilation.
    ColorSchemeOption.INDIGO_VIOLET, null -> if (dark) indigoDark else indigoLight
    // Each branch chooses within its pair by the dark flag alone; the option index never affects
    // lightness.
    ColorSchemeOption.CORAL_ORANGE -> if (dark) coralDark else coralLight
    ColorSchemeOption.ROSE_GOLD -> if (dark) roseDark else roseLight
    ColorSchemeOption.OCEAN_BLUE -> if (dark) oceanDark else oceanLight
    ColorSchemeOption.FOREST_DARK -> if (dark) forestDark else forestLight
}

/**
 * 应用主题：深色模式选项 0 跟随系统、1 浅色、2 深色；配色按 ColorSchemeOption，设置变化时立即生效。
 */
@Composable
fun QuararexTheme(content: @Composable () -> Unit) {
    // The by delegate reads the State inside composition, so this function recomposes whenever
    // either repository flow emits.
    val darkModeOption by SettingsRepository.darkModeOption.collectAsState()
    val colorSchemeOption by SettingsRepository.colorSchemeOption.collectAsState()
    // Worked case: 1 forces light and 2 forces dark. 0, or any other number such as 5, falls to
    // isSystemInDarkTheme(), so an unknown stored value behaves like follow-system.
    val dark = when (darkModeOption) {
        1 -> false
        2 -> true
        else -> isSystemInDarkTheme()
    }
    // quararexColorScheme returns one of the prebuilt private values, so recomposing allocates no
    // new ColorScheme; only a changed setting swaps the instance.
    MaterialTheme(colorScheme = quararexColorScheme(colorSchemeOption, dark), content = content)
}

/**
 * The light half of the default palette, also returned for any unmatched index when dark is false.
 */
private val indigoLight = lightColorScheme(
    primary = indigo_light_primary,
    onPrimary = indigo_light_onPrimary,
    primaryContainer = indigo_light_primaryContainer,
    onPrimaryContainer = indigo_light_onPrimaryContainer,
    secondary = indigo_light_secondary,
    onSecondary = indigo_light_onSecondary,
    secondaryContainer = indigo_light_secondaryContainer,
    onSecondaryContainer = indigo_light_onSecondaryContainer,
    tertiary = indigo_light_tertiary,
    onTertiary = indigo_light_onTertiary,
    tertiaryContainer = indigo_light_tertiaryContainer,
    onTertiaryContainer = indigo_light_onTertiaryContainer,
    background = indigo_light_background,
    onBackground = indigo_light_onBackground,
    surface = indigo_light_surface,
    onSurface = indigo_light_onSurface,
    surfaceVariant = indigo_light_surfaceVariant,
    onSurfaceVariant = indigo_light_onSurfaceVariant,
    outline = indigo_light_outline
)

/**
 * The dark half of the default palette, used for INDIGO_VIOLET and for any unmatched index when
 * dark is true.
 */
private val indigoDark = darkColorScheme(
    primary = indigo_dark_primary,
    onPrimary = indigo_dark_onPrimary,
    primaryContainer = indigo_dark_primaryContainer,
    onPrimaryContainer = indigo_dark_onPrimaryContainer,
    secondary = indigo_dark_secondary,
    onSecondary = indigo_dark_onSecondary,
    secondaryContainer = indigo_dark_secondaryContainer,
    onSecondaryContainer = indigo_dark_onSecondaryContainer,
    tertiary = indigo_dark_tertiary,
    onTertiary = indigo_dark_onTertiary,
    tertiaryContainer = indigo_dark_tertiaryContainer,
    onTertiaryContainer = indigo_dark_onTertiaryContainer,
    background = indigo_dark_background,
    onBackground = indigo_dark_onBackground,
    surface = indigo_dark_surface,
    onSurface = indigo_dark_onSurface,
    surfaceVariant = indigo_dark_surfaceVariant,
    onSurfaceVariant = indigo_dark_onSurfaceVariant,
    outline = indigo_dark_outline
)

/**
 * CORAL_ORANGE in light mode. Roles not set here, such as the error and inverse colours, keep
 * lightColorScheme's defaults, so those match in every light palette.
 */
private val coralLight = lightColorScheme(
    primary = coral_light_primary,
    onPrimary = coral_light_onPrimary,
    primaryContainer = coral_light_primaryContainer,
    onPrimaryContainer = coral_light_onPrimaryContainer,
    secondary = coral_light_secondary,
    onSecondary = coral_light_onSecondary,
    secondaryContainer = coral_light_secondaryContainer,
    onSecondaryContainer = coral_light_onSecondaryContainer,
    tertiary = coral_light_tertiary,
    onTertiary = coral_light_onTertiary,
    tertiaryContainer = coral_light_tertiaryContainer,
    onTertiaryContainer = coral_light_onTertiaryContainer,
    background = coral_light_background,
    onBackground = coral_light_onBackground,
    surface = coral_light_surface,
    onSurface = coral_light_onSurface,
    surfaceVariant = coral_light_surfaceVariant,
    onSurfaceVariant = coral_light_onSurfaceVariant,
    outline = coral_light_outline
)

/**
 * CORAL_ORANGE in dark mode; the unset roles take darkColorScheme's own defaults, which differ
 * from the light ones.
 */
private val coralDark = darkColorScheme(
    primary = coral_dark_primary,
    onPrimary = coral_dark_onPrimary,
    primaryContainer = coral_dark_primaryContainer,
    onPrimaryContainer = coral_dark_onPrimaryContainer,
    secondary = coral_dark_secondary,
    onSecondary = coral_dark_onSecondary,
    secondaryContainer = coral_dark_secondaryContainer,
    onSecondaryContainer = coral_dark_onSecondaryContainer,
    tertiary = coral_dark_tertiary,
    onTertiary = coral_dark_onTertiary,
    tertiaryContainer = coral_dark_tertiaryContainer,
    onTertiaryContainer = coral_dark_onTertiaryContainer,
    background = coral_dark_background,
    onBackground = coral_dark_onBackground,
    surface = coral_dark_surface,
    onSurface = coral_dark_onSurface,
    surfaceVariant = coral_dark_surfaceVariant,
    onSurfaceVariant = coral_dark_onSurfaceVariant,
    outline = coral_dark_outline
)

/**
 * ROSE_GOLD in light mode. Every parameter here is a Color, so swapping two constants, for example
 * passing a surface colour as onSurface, would still compile; the role names and constant names
 * must stay paired by hand.
 */
private val roseLight = lightColorScheme(
    primary = rose_light_primary,
    onPrimary = rose_light_onPrimary,
    primaryContainer = rose_light_primaryContainer,
    onPrimaryContainer = rose_light_onPrimaryContainer,
    secondary = rose_light_secondary,
    onSecondary = rose_light_onSecondary,
    secondaryContainer = rose_light_secondaryContainer,
    onSecondaryContainer = rose_light_onSecondaryContainer,
    tertiary = rose_light_tertiary,
    onTertiary = rose_light_onTertiary,
    tertiaryContainer = rose_light_tertiaryContainer,
    onTertiaryContainer = rose_light_onTertiaryContainer,
    background = rose_light_background,
    onBackground = rose_light_onBackground,
    surface = rose_light_surface,
    onSurface = rose_light_onSurface,
    surfaceVariant = rose_light_surfaceVariant,
    onSurfaceVariant = rose_light_onSurfaceVariant,
    outline = rose_light_outline
)

/**
 * ROSE_GOLD in dark mode, with the same nineteen roles as every other scheme here.
 */
private val roseDark = darkColorScheme(
    primary = rose_dark_primary,
    onPrimary = rose_dark_onPrimary,
    primaryContainer = rose_dark_primaryContainer,
    onPrimaryContainer = rose_dark_onPrimaryContainer,
    secondary = rose_dark_secondary,
    onSecondary = rose_dark_onSecondary,
    secondaryContainer = rose_dark_secondaryContainer,
    onSecondaryContainer = rose_dark_onSecondaryContainer,
    tertiary = rose_dark_tertiary,
    onTertiary = rose_dark_onTertiary,
    tertiaryContainer = rose_dark_tertiaryContainer,
    onTertiaryContainer = rose_dark_onTertiaryContainer,
    background = rose_dark_background,
    onBackground = rose_dark_onBackground,
    surface = rose_dark_surface,
    onSurface = rose_dark_onSurface,
    surfaceVariant = rose_dark_surfaceVariant,
    onSurfaceVariant = rose_dark_onSurfaceVariant,
    outline = rose_dark_outline
)

/**
 * OCEAN_BLUE in light mode; adding a role here without adding it to the other nine schemes would
 * make palettes differ in more than their colours.
 */
private val oceanLight = lightColorScheme(
    primary = ocean_light_primary,
    onPrimary = ocean_light_onPrimary,
    primaryContainer = ocean_light_primaryContainer,
    onPrimaryContainer = ocean_light_onPrimaryContainer,
    secondary = ocean_light_secondary,
    onSecondary = ocean_light_onSecondary,
    secondaryContainer = ocean_light_secondaryContainer,
    onSecondaryContainer = ocean_light_onSecondaryContainer,
    tertiary = ocean_light_tertiary,
    onTertiary = ocean_light_onTertiary,
    tertiaryContainer = ocean_light_tertiaryContainer,
    onTertiaryContainer = ocean_light_onTertiaryContainer,
    background = ocean_light_background,
    onBackground = ocean_light_onBackground,
    surface = ocean_light_surface,
    onSurface = ocean_light_onSurface,
    surfaceVariant = ocean_light_surfaceVariant,
    onSurfaceVariant = ocean_light_onSurfaceVariant,
    outline = ocean_light_outline
)

/**
 * OCEAN_BLUE in dark mode, returned only when the resolved dark flag is true.
 */
private val oceanDark = darkColorScheme(
    primary = ocean_dark_primary,
    onPrimary = ocean_dark_onPrimary,
    primaryContainer = ocean_dark_primaryContainer,
    onPrimaryContainer = ocean_dark_onPrimaryContainer,
    secondary = ocean_dark_secondary,
    onSecondary = ocean_dark_onSecondary,
    secondaryContainer = ocean_dark_secondaryContainer,
    onSecondaryContainer = ocean_dark_onSecondaryContainer,
    tertiary = ocean_dark_tertiary,
    onTertiary = ocean_dark_onTertiary,
    tertiaryContainer = ocean_dark_tertiaryContainer,
    onTertiaryContainer = ocean_dark_onTertiaryContainer,
    background = ocean_dark_background,
    onBackground = ocean_dark_onBackground,
    surface = ocean_dark_surface,
    onSurface = ocean_dark_onSurface,
    surfaceVariant = ocean_dark_surfaceVariant,
    onSurfaceVariant = ocean_dark_onSurfaceVariant,
    outline = ocean_dark_outline
)

/**
 * FOREST_DARK's light variant, chosen when dark is false even though the entry name says dark.
 */
private val forestLight = lightColorScheme(
    primary = forest_light_primary,
    onPrimary = forest_light_onPrimary,
    primaryContainer = forest_light_primaryContainer,
    onPrimaryContainer = forest_light_onPrimaryContainer,
    secondary = forest_light_secondary,
    onSecondary = forest_light_onSecondary,
    secondaryContainer = forest_light_secondaryContainer,
    onSecondaryContainer = forest_light_onSecondaryContainer,
    tertiary = forest_light_tertiary,
    onTertiary = forest_light_onTertiary,
    tertiaryContainer = forest_light_tertiaryContainer,
    onTertiaryContainer = forest_light_onTertiaryContainer,
    background = forest_light_background,
    onBackground = forest_light_onBackground,
    surface = forest_light_surface,
    onSurface = forest_light_onSurface,
    surfaceVariant = forest_light_surfaceVariant,
    onSurfaceVariant = forest_light_onSurfaceVariant,
    outline = forest_light_outline
)

/**
 * FOREST_DARK's dark variant.
 */
private val forestDark = darkColorScheme(
    primary = forest_dark_primary,
    onPrimary = forest_dark_onPrimary,
    primaryContainer = forest_dark_primaryContainer,
    onPrimaryContainer = forest_dark_onPrimaryContainer,
    secondary = forest_dark_secondary,
    onSecondary = forest_dark_onSecondary,
    secondaryContainer = forest_dark_secondaryContainer,
    onSecondaryContainer = forest_dark_onSecondaryContainer,
    tertiary = forest_dark_tertiary,
    onTertiary = forest_dark_onTertiary,
    tertiaryContainer = forest_dark_tertiaryContainer,
    onTertiaryContainer = forest_dark_onTertiaryContainer,
    background = forest_dark_background,
    onBackground = forest_dark_onBackground,
    surface = forest_dark_surface,
    onSurface = forest_dark_onSurface,
    surfaceVariant = forest_dark_surfaceVariant,
    onSurfaceVariant = forest_dark_onSurfaceVariant,
    outline = forest_dark_outline
)
