package snr.keikopos.feature.laporan

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

// Shared search icon content used by the report filter dialog.
object `ComposableSingletons$ReportFilterDialogKt` {
    /**
     * All three hold the same search icon. Its contentDescription is null, so accessibility
     * services treat it as decorative and announce nothing.
     */
    internal val `lambda$559779246`: @Composable () -> Unit =
            {
                Icon(imageVector = Icons.Default.Search, contentDescription = null)
                Unit
            }

    internal val `lambda$1809355375`: @Composable () -> Unit =
            {
                Icon(imageVector = Icons.Default.Search, contentDescription = null)
                Unit
            }

    internal val `lambda$_1236035792`: @Composable () -> Unit =
            {
                Icon(imageVector = Icons.Default.Search, contentDescription = null)
                Unit
            }
}
