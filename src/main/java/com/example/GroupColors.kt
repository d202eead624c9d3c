package com.example

import androidx.compose.ui.graphics.Color

/**
 * Order matters, because a stored colorIndex picks its colour by position.
 */
val groupDotColors = listOf(
    Color(0xFF1E88E5),
    Color(0xFF43A047),
    Color(0xFFE53935),
    Color(0xFFFB8C00),
    Color(0xFF8E24AA),
    Color(0xFF00ACC1)
)

// The index is stored unchecked, so every Int maps onto the palette
fun getGroupDotColor(colorIndex: Int): Color = groupDotColors[Math.floorMod(colorIndex, groupDotColors.size)]
