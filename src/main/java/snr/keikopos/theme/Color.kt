package snr.keikopos.theme

import androidx.compose.ui.graphics.Color

// Soft fills for buttons: light enough that dark button text stays readable on them.
val ErrorSoft = Color(0xFFF4C7C3)
val SuccessSoft = Color(0xFFC8E6C9)
val TealDark = Color(0xFF00695C)
