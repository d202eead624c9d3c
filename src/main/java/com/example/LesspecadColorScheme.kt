/*
 * Seven Compose colors held together as a data class, so schemes compare and copy by value.
 */
package com.example

import androidx.compose.ui.graphics.Color

data class LesspecadColorScheme(
    val primary: Color,
    val background: Color,
    val surface: Color,
    val onBackground: Color,
    val onSurface: Color,
    val accentLight: Color,
    val tintBorder: Color
)
