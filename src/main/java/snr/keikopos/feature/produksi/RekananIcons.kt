/*
 * Material icon composables kept as values of type @Composable () -> Unit, so a slot of that type
 * can take them directly without a wrapping lambda.
 */
package snr.keikopos.feature.produksi

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * A null content description leaves this 18dp icon unannounced by screen readers.
 */
internal val rekananSearchIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Search, null, Modifier.size(18.dp))
}

/**
 * The primary colour is read from the current theme each time this composes.
 */
internal val rekananEditIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Edit, null, Modifier.size(16.dp), MaterialTheme.colorScheme.primary)
}

internal val rekananCancelIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Cancel, null)
}
