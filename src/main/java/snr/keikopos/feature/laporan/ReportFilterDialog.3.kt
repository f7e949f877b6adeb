package snr.keikopos.feature.laporan

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import kotlinx.datetime.LocalDate
import snr.keikopos.feature.shared.CariBarang
import snr.keikopos.feature.shared.CariCustomer
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.v_BarangModel
import snr.keikopos.util.mapLabelToDateFilter
import snr.keikopos.util.resolveDateRange

@Composable
internal fun ColumnScope.customerSearchSection(onCustomerSelect: (CustomerModel) -> Unit, onShowCustomerSearchChange: (Boolean) -> Unit) {
    CariCustomer(
        onDismiss = { onShowCustomerSearchChange(false) },
        onCustomerSelected = {
            onCustomerSelect(it)
            onShowCustomerSearchChange(false)
        }
    )
}

@Composable
internal fun ColumnScope.barangSearchSection(onBarangSelect: (v_BarangModel) -> Unit, onShowBarangSearchChange: (Boolean) -> Unit) {
    CariBarang(
        onDismiss = { onShowBarangSearchChange(false) },
        onBarangSelected = {
            onBarangSelect(it)
            onShowBarangSearchChange(false)
        }
    )
}

private fun yearSelected(setYear: (String) -> Unit, onDariChange: (String) -> Unit, onSampaiChange: (String) -> Unit, yr: String) {
    setYear(yr)
    onDariChange("$yr-01-01")
    // Only the end bound gets a time, so the last day counts in full: year yr becomes yr-01-01 to
    // yr-12-31 23:59:59.
    onSampaiChange("$yr-12-31 23:59:59")
}

private fun periodSelected(setPeriod: (String) -> Unit, onDariChange: (String) -> Unit, onSampaiChange: (String) -> Unit, today: LocalDate, opt: String) {
    setPeriod(opt)
    val filter = mapLabelToDateFilter(opt)
    val range = resolveDateRange(filter, today)
    // take(10) keeps the first ten characters, the date part of a yyyy-MM-dd string, so unlike
    // yearSelected neither bound carries a time.
    onDariChange(range.from.take(10))
    onSampaiChange(range.to.take(10))
}

private fun periodRegularSelected(setPeriodRegular: (String) -> Unit, onDariChange: (String) -> Unit, onSampaiChange: (String) -> Unit, today: LocalDate, opt: String) {
    setPeriodRegular(opt)
    val filter = mapLabelToDateFilter(opt)
    val range = resolveDateRange(filter, today)
    onDariChange(range.from.take(10))
    onSampaiChange(range.to.take(10))
}

// Labels look like "code - name"; only the code part is passed on.
private fun jenisSelected(onJenisChange: (String) -> Unit, allLabel: String, v: String) {
    // "A01 - Kas" sends "A01". The all-label sends "" and a label without " - " is sent whole.
    onJenisChange(if (v == allLabel) "" else (v.split(" - ").firstOrNull() ?: v))
}

private fun akunSelected(allLabel: String, onAkunChange: (String) -> Unit, v: String) {
    onAkunChange(if (v == allLabel) "" else (v.split(" - ").firstOrNull() ?: v))
}

private fun userIdSelected(onUserIdChange: (String) -> Unit, v: String) {
    val uid = if (v.isNotEmpty()) (v.split(" - ").firstOrNull() ?: v) else ""
    onUserIdChange(uid)
}

private fun statusSelected(statusLabels: List<String>, onStatusChange: (String) -> Unit, statusOptions: List<String>, v: String) {
    // Labels and options are parallel lists matched by index. An unknown label is passed on as is.
    val idx = statusLabels.indexOf(v)
    onStatusChange(if (idx >= 0) statusOptions[idx] else v)
}

private fun tipeProduksiSelected(tipeLabels: List<String>, onTipeProduksiChange: (String) -> Unit, tipeOptions: List<String>, v: String) {
    val idx = tipeLabels.indexOf(v)
    onTipeProduksiChange(if (idx >= 0) tipeOptions[idx] else v)
}

private fun mutasiFilterSelected(mutasiLabels: List<String>, onMutasiFilterChange: (String) -> Unit, mutasiOptions: List<String>, v: String) {
    val idx = mutasiLabels.indexOf(v)
    // An unmatched label falls back to "ADA_MUTASI" instead of passing v through as the status and
    // tipe lookups do.
    onMutasiFilterChange(if (idx >= 0) mutasiOptions[idx] else "ADA_MUTASI")
}

private fun compareModeSelected(setComparison: (String) -> Unit, onCompareModeChange: (Boolean) -> Unit, opt: String) {
    setComparison(opt)
    // Any option other than exactly "No Comparison" turns compare mode on.
    onCompareModeChange(opt != "No Comparison")
}
