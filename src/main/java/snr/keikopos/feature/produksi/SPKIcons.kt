/*
 * Icon composables held as @Composable () -> Unit values; the ones given a content description are
 * announced by screen readers, while a null description marks the icon as decorative.
 */
package snr.keikopos.feature.produksi

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal val spkSearchIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Search, null, Modifier.size(18.dp))
}

/**
 * At 20dp this is larger than spkSearchIcon and, unlike it, is announced to screen readers.
 */
internal val spkProductSearchIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Search, "Cari produk", Modifier.size(20.dp))
}

/**
 * The tint is passed by name so the modifier can be skipped, leaving Icon's default size in place.
 */
internal val spkAddRekananIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Add, "Tambah Rekanan", tint = MaterialTheme.colorScheme.primary)
}

internal val spkRemoveIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Close, null, Modifier.size(16.dp), MaterialTheme.colorScheme.error)
}

internal val spkCreateIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Add, "Buat SPK")
}

/**
 * Draws the same as spkRemoveIcon: a 16dp close icon in the theme's error colour.
 */
internal val spkRemoveItemIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Close, null, Modifier.size(16.dp), MaterialTheme.colorScheme.error)
}
