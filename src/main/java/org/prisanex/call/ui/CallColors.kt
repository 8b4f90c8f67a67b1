package org.prisanex.call.ui

import androidx.compose.ui.graphics.Color

/** Colours of the call screens. */
val callHangupColor = Color(0xFFE53935)
val callAcceptColor = Color(0xFF43A047)
val veryDarkGray = Color(0xFF2B2B2B)
val NoVideoBackground = Color(0xFF3A3B3E)
