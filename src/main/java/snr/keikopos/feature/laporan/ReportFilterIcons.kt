package snr.keikopos.feature.laporan

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

// Shared search icon content used by the report filter dialog.
object ReportFilterIcons {
    /**
     * The search icon of every picker field. Its contentDescription is null, so accessibility
     * services treat it as decorative and announce nothing.
     */
    internal val searchIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Search, contentDescription = null)
    }
}
