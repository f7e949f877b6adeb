/*
 * Records which filter controls a report screen shows: every flag defaults to false, so a bare
 * FilterConfig() shows none, and labelDateRange defaults to "Periode"; hasAnyAdditionalFilter sums
 * up the flags beyond the date range.
 */
package snr.keikopos.feature.laporan

data class FilterConfig(
        val showPeriode: Boolean = false,
        val showJenis: Boolean = false,
        val showLokasi: Boolean = false,
        val showSupplier: Boolean = false,
        val showCustomer: Boolean = false,
        val showBarang: Boolean = false,
        val showSort: Boolean = false,
        val showUserId: Boolean = false,
        val showStatus: Boolean = false,
        val showAkun: Boolean = false,
        val showCompareMode: Boolean = false,
        val showTipeProduksi: Boolean = false,
        val showMutasiFilter: Boolean = false,
        val labelDateRange: String = "Periode"
) {
    /**
     * Leaves out showPeriode, showAkun and showCompareMode, so FilterConfig(showPeriode = true,
     * showAkun = true) gives false, while adding showSort = true gives true.
     */
    val hasAnyAdditionalFilter: Boolean
        get() =
                showJenis ||
                        showLokasi ||
                        showSupplier ||
                        showCustomer ||
                        showBarang ||
                        showSort ||
                        showUserId ||
                        showStatus ||
                        showTipeProduksi ||
                        showMutasiFilter
}
