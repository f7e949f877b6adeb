package snr.keikopos.feature.laporan

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

// Shared search icon content used by the report filter dialog.
object ReportFilterIcons {
    /**
     * All three hold the same search icon. Its contentDescription is null, so accessibility
     * services treat it as decorative and announce nothing.
     */
    internal val supplierSearchIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Search, contentDescription = null)
    }

    internal val customerSearchIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Search, contentDescription = null)
    }

    internal val barangSearchIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Search, contentDescription = null)
    }
}
