/*
 * Defines fixed color values as top-level Compose Color constants for five named palettes: indigo,
 * coral, rose, ocean and forest. Each palette has a light and a dark variant. Every variant is a
 * block of 19 vals. The blocks share one set of suffixes, named after the Material 3 color scheme
 * roles from primary through outline, in the same order. The values hold no state and need no call
 * order, so a block can be mapped role by role onto a scheme by matching suffixes.
 */
package com.quararex.box.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Color(Long) reads each literal as 0xAARRGGBB in sRGB. Here 0xFF4F46E5 gives alpha 0xFF (255,
 * fully opaque), red 0x4F (79), green 0x46 (70) and blue 0xE5 (229). Every literal in the file
 * starts with FF, so none of these colors is translucent.
 */
val indigo_light_primary = Color(0xFF4F46E5)
/**
 * In all five light blocks, onPrimary, onSecondary and onTertiary are each 0xFFFFFFFF. Content on
 * the three accent roles therefore gets the same opaque value in every light palette.
 */
val indigo_light_onPrimary = Color(0xFFFFFFFF)
val indigo_light_primaryContainer = Color(0xFFE8E7FF)
val indigo_light_onPrimaryContainer = Color(0xFF211B69)
val indigo_light_secondary = Color(0xFF0F766E)
val indigo_light_onSecondary = Color(0xFFFFFFFF)
val indigo_light_secondaryContainer = Color(0xFFD7F5F0)
val indigo_light_onSecondaryContainer = Color(0xFF064E48)
val indigo_light_tertiary = Color(0xFFB45309)
val indigo_light_onTertiary = Color(0xFFFFFFFF)
val indigo_light_tertiaryContainer = Color(0xFFFFE8C7)
val indigo_light_onTertiaryContainer = Color(0xFF5F3300)
val indigo_light_background = Color(0xFFF8F9FC)
/**
 * In all ten blocks, onBackground and onSurface hold the same value even though background and
 * surface differ. They are separate vals, so editing one does not change the other.
 */
val indigo_light_onBackground = Color(0xFF1B1B23)
/**
 * Each of the five light blocks sets surface to 0xFFFFFFFF, so light palettes differ only in
 * background, not in surface.
 */
val indigo_light_surface = Color(0xFFFFFFFF)
val indigo_light_onSurface = Color(0xFF1B1B23)
val indigo_light_surfaceVariant = Color(0xFFF0F1F6)
val indigo_light_onSurfaceVariant = Color(0xFF5E606B)
val indigo_light_outline = Color(0xFFD7D9E2)

/**
 * The dark indigo block lists the same 19 roles in the same order as the light block. A role's
 * light and dark values therefore sit at the same position within their blocks.
 */
val indigo_dark_primary = Color(0xFFB9B5FF)
val indigo_dark_onPrimary = Color(0xFF21186B)
val indigo_dark_primaryContainer = Color(0xFF3730A3)
val indigo_dark_onPrimaryContainer = Color(0xFFE5E1FF)
val indigo_dark_secondary = Color(0xFF78D8CC)
val indigo_dark_onSecondary = Color(0xFF003732)
val indigo_dark_secondaryContainer = Color(0xFF165E58)
val indigo_dark_onSecondaryContainer = Color(0xFFB6F2EA)
val indigo_dark_tertiary = Color(0xFFFFB866)
val indigo_dark_onTertiary = Color(0xFF4B2800)
val indigo_dark_tertiaryContainer = Color(0xFF6D4209)
val indigo_dark_onTertiaryContainer = Color(0xFFFFDDB4)
val indigo_dark_background = Color(0xFF111217)
val indigo_dark_onBackground = Color(0xFFE5E1E9)
val indigo_dark_surface = Color(0xFF191A20)
val indigo_dark_onSurface = Color(0xFFE5E1E9)
val indigo_dark_surfaceVariant = Color(0xFF25262E)
val indigo_dark_onSurfaceVariant = Color(0xFFC6C5D0)
val indigo_dark_outline = Color(0xFF464751)

/**
 * Each block is a flat run of vals with no shared type checking it. Adding a role means adding a
 * val with a matching suffix to all ten blocks by hand.
 */
val coral_light_primary = Color(0xFFCB4B32)
val coral_light_onPrimary = Color(0xFFFFFFFF)
val coral_light_primaryContainer = Color(0xFFFFDDD5)
val coral_light_onPrimaryContainer = Color(0xFF5B160A)
val coral_light_secondary = Color(0xFF2F6B5F)
val coral_light_onSecondary = Color(0xFFFFFFFF)
val coral_light_secondaryContainer = Color(0xFFD5EEE8)
val coral_light_onSecondaryContainer = Color(0xFF0B3B34)
val coral_light_tertiary = Color(0xFF3F609F)
val coral_light_onTertiary = Color(0xFFFFFFFF)
val coral_light_tertiaryContainer = Color(0xFFDDE7FF)
val coral_light_onTertiaryContainer = Color(0xFF17315E)
val coral_light_background = Color(0xFFFFF9F7)
val coral_light_onBackground = Color(0xFF221917)
val coral_light_surface = Color(0xFFFFFFFF)
val coral_light_onSurface = Color(0xFF221917)
val coral_light_surfaceVariant = Color(0xFFF7ECE8)
val coral_light_onSurfaceVariant = Color(0xFF6F5C57)
val coral_light_outline = Color(0xFFE2CBC5)

/**
 * The dark coral block keeps the layout of its light counterpart. Here onBackground and onSurface
 * again share 0xFFF0DEDA.
 */
val coral_dark_primary = Color(0xFFFFB4A3)
val coral_dark_onPrimary = Color(0xFF6E1607)
val coral_dark_primaryContainer = Color(0xFF943321)
val coral_dark_onPrimaryContainer = Color(0xFFFFDBD2)
val coral_dark_secondary = Color(0xFF9FD5C9)
val coral_dark_onSecondary = Color(0xFF07372F)
val coral_dark_secondaryContainer = Color(0xFF245047)
val coral_dark_onSecondaryContainer = Color(0xFFC5EEE5)
val coral_dark_tertiary = Color(0xFFB7C9F2)
val coral_dark_onTertiary = Color(0xFF24365F)
val coral_dark_tertiaryContainer = Color(0xFF3B4D77)
val coral_dark_onTertiaryContainer = Color(0xFFDCE5FF)
val coral_dark_background = Color(0xFF171210)
val coral_dark_onBackground = Color(0xFFF0DEDA)
val coral_dark_surface = Color(0xFF201916)
val coral_dark_onSurface = Color(0xFFF0DEDA)
val coral_dark_surfaceVariant = Color(0xFF302522)
val coral_dark_onSurfaceVariant = Color(0xFFD6C1BC)
val coral_dark_outline = Color(0xFF56433E)

/**
 * The rose light block uses 0xFFFFFFFF for both surface and all three accent on-colors, like the
 * other light blocks.
 */
val rose_light_primary = Color(0xFFBE185D)
val rose_light_onPrimary = Color(0xFFFFFFFF)
val rose_light_primaryContainer = Color(0xFFFDF2F8)
val rose_light_onPrimaryContainer = Color(0xFF831843)
val rose_light_secondary = Color(0xFFA855F7)
val rose_light_onSecondary = Color(0xFFFFFFFF)
val rose_light_secondaryContainer = Color(0xFFFAF5FF)
val rose_light_onSecondaryContainer = Color(0xFF6B21A8)
val rose_light_tertiary = Color(0xFFD97706)
val rose_light_onTertiary = Color(0xFFFFFFFF)
val rose_light_tertiaryContainer = Color(0xFFFFF7ED)
val rose_light_onTertiaryContainer = Color(0xFF92400E)
val rose_light_background = Color(0xFFFFFBFB)
val rose_light_onBackground = Color(0xFF1C1917)
val rose_light_surface = Color(0xFFFFFFFF)
val rose_light_onSurface = Color(0xFF1C1917)
val rose_light_surfaceVariant = Color(0xFFF5F5F4)
val rose_light_onSurfaceVariant = Color(0xFF78716C)
val rose_light_outline = Color(0xFFE7E5E4)

/**
 * Several rose values reappear across variants. Light onPrimaryContainer 0xFF831843 is dark
 * primaryContainer, light onSecondaryContainer 0xFF6B21A8 is dark secondaryContainer, and light
 * onTertiaryContainer 0xFF92400E is dark tertiaryContainer. These are independent vals, so each
 * pair stays equal only if both are edited together.
 */
val rose_dark_primary = Color(0xFFF472B6)
val rose_dark_onPrimary = Color(0xFF500724)
val rose_dark_primaryContainer = Color(0xFF831843)
val rose_dark_onPrimaryContainer = Color(0xFFFDF2F8)
val rose_dark_secondary = Color(0xFFC084FC)
val rose_dark_onSecondary = Color(0xFF3B0764)
val rose_dark_secondaryContainer = Color(0xFF6B21A8)
val rose_dark_onSecondaryContainer = Color(0xFFFAF5FF)
val rose_dark_tertiary = Color(0xFFFBBF24)
val rose_dark_onTertiary = Color(0xFF451A03)
val rose_dark_tertiaryContainer = Color(0xFF92400E)
val rose_dark_onTertiaryContainer = Color(0xFFFFF7ED)
val rose_dark_background = Color(0xFF0C0A09)
val rose_dark_onBackground = Color(0xFFE7E5E4)
val rose_dark_surface = Color(0xFF1C1917)
val rose_dark_onSurface = Color(0xFFE7E5E4)
val rose_dark_surfaceVariant = Color(0xFF292524)
val rose_dark_onSurfaceVariant = Color(0xFFA8A29E)
val rose_dark_outline = Color(0xFF44403C)

/**
 * The ocean light block follows the same 19-role order, starting with primary and ending with
 * outline.
 */
val ocean_light_primary = Color(0xFF006A78)
val ocean_light_onPrimary = Color(0xFFFFFFFF)
val ocean_light_primaryContainer = Color(0xFFA9EDFA)
val ocean_light_onPrimaryContainer = Color(0xFF00363E)
val ocean_light_secondary = Color(0xFF355F8A)
val ocean_light_onSecondary = Color(0xFFFFFFFF)
val ocean_light_secondaryContainer = Color(0xFFD5E5FA)
val ocean_light_onSecondaryContainer = Color(0xFF123653)
val ocean_light_tertiary = Color(0xFFB85C38)
val ocean_light_onTertiary = Color(0xFFFFFFFF)
val ocean_light_tertiaryContainer = Color(0xFFFFDBCE)
val ocean_light_onTertiaryContainer = Color(0xFF4D2414)
val ocean_light_background = Color(0xFFF7FAFB)
val ocean_light_onBackground = Color(0xFF172125)
val ocean_light_surface = Color(0xFFFFFFFF)
val ocean_light_onSurface = Color(0xFF172125)
val ocean_light_surfaceVariant = Color(0xFFEAF1F3)
val ocean_light_onSurfaceVariant = Color(0xFF556469)
val ocean_light_outline = Color(0xFFC9D6DA)

/**
 * The ocean variants also share values. Light onPrimaryContainer 0xFF00363E equals dark onPrimary,
 * light primaryContainer 0xFFA9EDFA equals dark onPrimaryContainer, and light tertiaryContainer
 * 0xFFFFDBCE equals dark onTertiaryContainer.
 */
val ocean_dark_primary = Color(0xFF81D4E1)
val ocean_dark_onPrimary = Color(0xFF00363E)
val ocean_dark_primaryContainer = Color(0xFF00505C)
val ocean_dark_onPrimaryContainer = Color(0xFFA9EDFA)
val ocean_dark_secondary = Color(0xFFA4C9F2)
val ocean_dark_onSecondary = Color(0xFF0A3356)
val ocean_dark_secondaryContainer = Color(0xFF234A70)
val ocean_dark_onSecondaryContainer = Color(0xFFD2E4FF)
val ocean_dark_tertiary = Color(0xFFFFB59C)
val ocean_dark_onTertiary = Color(0xFF5F210D)
val ocean_dark_tertiaryContainer = Color(0xFF81402A)
val ocean_dark_onTertiaryContainer = Color(0xFFFFDBCE)
val ocean_dark_background = Color(0xFF0E1518)
val ocean_dark_onBackground = Color(0xFFDCE4E7)
val ocean_dark_surface = Color(0xFF161D20)
val ocean_dark_onSurface = Color(0xFFDCE4E7)
val ocean_dark_surfaceVariant = Color(0xFF20292D)
val ocean_dark_onSurfaceVariant = Color(0xFFBEC8CC)
val ocean_dark_outline = Color(0xFF3F4C51)

/**
 * The forest light block is the last light variant. Its surface and accent on-colors match the
 * other light blocks.
 */
val forest_light_primary = Color(0xFF346A4A)
val forest_light_onPrimary = Color(0xFFFFFFFF)
val forest_light_primaryContainer = Color(0xFFCEEBD5)
val forest_light_onPrimaryContainer = Color(0xFF0C3B22)
val forest_light_secondary = Color(0xFF7A5A20)
val forest_light_onSecondary = Color(0xFFFFFFFF)
val forest_light_secondaryContainer = Color(0xFFFFE7B0)
val forest_light_onSecondaryContainer = Color(0xFF493100)
val forest_light_tertiary = Color(0xFF67558A)
val forest_light_onTertiary = Color(0xFFFFFFFF)
val forest_light_tertiaryContainer = Color(0xFFE9DDFF)
val forest_light_onTertiaryContainer = Color(0xFF392865)
val forest_light_background = Color(0xFFF8FAF6)
val forest_light_onBackground = Color(0xFF1B211C)
val forest_light_surface = Color(0xFFFFFFFF)
val forest_light_onSurface = Color(0xFF1B211C)
val forest_light_surfaceVariant = Color(0xFFEDF2EC)
val forest_light_onSurfaceVariant = Color(0xFF59635A)
val forest_light_outline = Color(0xFFD1DAD1)

val forest_dark_primary = Color(0xFF9ED5AC)
val forest_dark_onPrimary = Color(0xFF0D3B23)
val forest_dark_primaryContainer = Color(0xFF245237)
val forest_dark_onPrimaryContainer = Color(0xFFB9F1C7)
val forest_dark_secondary = Color(0xFFE9C36C)
val forest_dark_onSecondary = Color(0xFF3F2E00)
val forest_dark_secondaryContainer = Color(0xFF5B4513)
val forest_dark_onSecondaryContainer = Color(0xFFFFE9B2)
val forest_dark_tertiary = Color(0xFFCDBAF3)
val forest_dark_onTertiary = Color(0xFF35265C)
val forest_dark_tertiaryContainer = Color(0xFF4D3E73)
/**
 * Dark onTertiaryContainer 0xFFE9DDFF is the same literal as forest_light_tertiaryContainer. It is
 * held in a separate val, so the two can drift apart if only one is edited.
 */
val forest_dark_onTertiaryContainer = Color(0xFFE9DDFF)
val forest_dark_background = Color(0xFF101512)
val forest_dark_onBackground = Color(0xFFE0E5DF)
val forest_dark_surface = Color(0xFF181D19)
val forest_dark_onSurface = Color(0xFFE0E5DF)
val forest_dark_surfaceVariant = Color(0xFF222923)
val forest_dark_onSurfaceVariant = Color(0xFFC2CAC1)
/**
 * outline closes every block as the 19th role. A role added to only some blocks leaves the other
 * palettes without a val of that name.
 */
val forest_dark_outline = Color(0xFF444D45)
