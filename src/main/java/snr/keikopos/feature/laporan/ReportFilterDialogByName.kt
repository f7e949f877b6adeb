/*
 * Shows a modal filter dialog for one report and hands every filter change back to the caller
 * through callbacks. The report name picks which filter controls appear. Current filter values
 * come in as parameters and are only read. The dialog's own remembered state is the picker open
 * flags, the loaded akun and user lists, and the labels last picked in the year, period and
 * comparison dropdowns. Jenis and lokasi lists stream from database flows, akun and user lists
 * load once in effects, and supplier, customer and barang are picked in sheets opened over the
 * dialog. Date presets become ISO strings before reaching onDariChange and onSampaiChange.
 */
package snr.keikopos.feature.laporan

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlin.time.Clock
import kotlin.time.ExperimentalTime
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlinx.coroutines.flow.flowOf
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.global.CommonCompactButton
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.CommonExposedDropdown
import snr.keikopos.global.CommonInputDate
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.theme.ErrorSoft
import snr.keikopos.theme.SuccessSoft

/**
 * Each selected* value is shown as passed in, and each change leaves only through its matching
 * on*Change callback. The caller must store the new value and pass it back on recomposition, or
 * the control keeps showing the old one. Optional callbacks default to an empty lambda, so a
 * filter whose callback is left unset silently drops the change.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalTime::class)
@Composable
fun ReportFilterDialog(
    reportName: String,
    db: KeikoDatabase? = null,
    onDismiss: () -> Unit,
    onExport: (tipe: String) -> Unit,
    dari: String,
    sampai: String,
    selectedJenis: String,
    selectedLokasi: String,
    selectedSort: String = "SubTotal",
    selectedAkun: String = "",
    selectedUserId: String = "",
    selectedStatus: String = "",
    selectedTipeProduksi: String = "",
    selectedMutasiFilter: String = "",
    selectedCompareMode: Boolean = false,
    onDariChange: (String) -> Unit,
    onSampaiChange: (String) -> Unit,
    onJenisChange: (String) -> Unit,
    onLokasiChange: (String) -> Unit,
    onSortChange: (String) -> Unit,
    onAkunChange: (String) -> Unit = {},
    onUserIdChange: (String) -> Unit = {},
    onStatusChange: (String) -> Unit = {},
    onTipeProduksiChange: (String) -> Unit = {},
    onMutasiFilterChange: (String) -> Unit = {},
    onCompareModeChange: (Boolean) -> Unit = {},
    selectedSupplier: String = "",
    onSupplierChange: (String) -> Unit = {},
    selectedCustomer: String = "",
    onCustomerChange: (String) -> Unit = {},
    selectedBarang: String = "",
    onBarangChange: (String) -> Unit = {}
) {
    // remember(db) keeps one flow per database instance, so recomposition does not start a new
    // query. With a null db, an empty flow stands in, and the dropdown offers only its "all"
    // entry.
    val jenisOptions by remember(db) { db?.jenisDao()?.selectAll() ?: flowOf(emptyList()) }.collectAsState(emptyList())
    // This works the same way as the jenis list. Each row is later shown by nama, falling back to
    // kode when nama is null.
    val lokasiOptions by remember(db) { db?.lokasiDao()?.selectAllRows() ?: flowOf(emptyList()) }.collectAsState(emptyList())
    // The MutableState object itself is kept, not only its delegated value. supplierSearchSheet
    // takes the state directly to open and close itself, while this dialog sets it through
    // showSupplierSearch.
    val supplierSearch = remember { mutableStateOf(false) }
    var showSupplierSearch by supplierSearch
    // The customer and barang pickers use plain flags instead. Their sheets are shown by the if
    // blocks after the card and closed through the callbacks passed there.
    var showCustomerSearch by remember { mutableStateOf(false) }
    var showBarangSearch by remember { mutableStateOf(false) }
    // A null db fails here, and the caller's catch leaves only the "all" entry.
    suspend fun loadAkunOptions(): List<Pair<String, String>> = db!!.akunDao().getAllSuspend()

    // ── Konfigurasi filter per laporan ────────────────────────────────────────
    data class FilterConfig(
        val showPeriode: Boolean = true,
        val showJenis: Boolean = false,
        val showLokasi: Boolean = false,
        val showSort: Boolean = false,
        val showAkun: Boolean = false,
        val showSupplier: Boolean = false,
        val showCustomer: Boolean = false,
        val showBarang: Boolean = false,
        val showUserId: Boolean = false,
        val showStatus: Boolean = false,
        val showTipeProduksi: Boolean = false,
        val showMutasiFilter: Boolean = false,
        val showCompareMode: Boolean = false
    )

    // Matching is on the exact report name. Any other name, including a small spelling difference,
    // falls to else and shows only the period filter. Flags not named in a branch take
    // FilterConfig's defaults, which are false for everything except showPeriode.
    val config = when (reportName) {
        "Laporan Penjualan" -> FilterConfig(showPeriode = true, showJenis = true, showLokasi = true, showCustomer = true, showBarang = true, showAkun=true, showCompareMode = true)
        "Laporan Pembelian" -> FilterConfig(showPeriode = true, showJenis = true, showLokasi = true, showSupplier = true, showBarang = true, showCompareMode = true)
        "Laporan Retur Penjualan" -> FilterConfig(showPeriode = true, showJenis = true, showLokasi = true, showCustomer = true, showBarang = true, showCompareMode = true)
        "Laporan Retur Pembelian" -> FilterConfig(showPeriode = true, showJenis = true, showLokasi = true, showSupplier = true, showBarang = true, showCompareMode = true)
        "Laporan Laba Rugi" -> FilterConfig(showPeriode = true, showJenis = true, showLokasi = true, showBarang = true)
        "Laporan Stok Barang" -> FilterConfig(showPeriode = false, showJenis = true, showLokasi = true, showBarang = true)
        "Laporan Piutang Pelanggan" -> FilterConfig(showPeriode = true, showLokasi = true, showCustomer = true, showBarang = false)
        "Laporan Hutang Supplier" -> FilterConfig(showPeriode = true, showLokasi = true, showSupplier = true, showBarang = false)
        "Laporan Mutasi Kas" -> FilterConfig(showPeriode = true, showJenis = true, showLokasi = true, showAkun = true)
        "Laporan Jurnal" -> FilterConfig(showPeriode = true, showUserId = true)
        "Laporan Absensi" -> FilterConfig(showPeriode = true, showJenis = true, showLokasi = true)
        "SPK" -> FilterConfig(showPeriode = true, showJenis = true, showLokasi = true, showStatus = true, showTipeProduksi = true)
        "Mutasi Barang" -> FilterConfig(showPeriode = true, showBarang = true, showLokasi = true, showMutasiFilter = true)
        "Neraca" -> FilterConfig(showPeriode = true, showLokasi = true, showCompareMode = true)
        "Laporan Laba Rugi (Akuntansi)" -> FilterConfig(showPeriode = true, showJenis = true, showLokasi = true, showCompareMode = true)
        "Laporan Buku Besar" -> FilterConfig(showPeriode = true, showLokasi = true, showAkun = true, showCompareMode = true)
        "Laporan Arus Kas" -> FilterConfig(showPeriode = true, showLokasi = true, showCompareMode = true)
        "Laporan Perubahan Modal" -> FilterConfig(showPeriode = true, showLokasi = true, showCompareMode = true)
        "Laporan Multi-Bulan" -> FilterConfig(showPeriode = true, showJenis = true, showLokasi = true, showBarang = true, showSupplier = true, showCustomer = true, showCompareMode = true)
        else -> FilterConfig(showPeriode = true)
    }

    // onDismissRequest runs on a back press or a tap outside. The Cancel button calls the same
    // onDismiss.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        // usePlatformDefaultWidth = false lets this 65% width take effect instead of the
        // platform's dialog width. The height stays between 400 and 700 dp.
        Card(
            modifier = Modifier.fillMaxWidth(0.65f).heightIn(min = 400.dp, max = 700.dp),
            shape = RoundedCornerShape(16.dp),
            elevation = CardDefaults.cardElevation(defaultElevation = 8.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
        ) {
            // Only the inner content column scrolls, so the title and the action row stay in view
            // however many filters are shown.
            Column(modifier = Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                // Header
                Text("Filter Laporan: $reportName", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)

                // Content
                Column(
                    modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)
                ) {
                    // ── Periode ───────────────────────────────────────────
                    if (config.showPeriode) {
                        // Multi-Bulan is tested first, so a name matching both this and the
                        // accounting list gets the year picker.
                        val isMultiBulan = reportName.contains("Multi-Bulan")
                        // This is a substring test. Any name containing one of these words takes
                        // the accounting period options. That includes both "Laporan Laba Rugi"
                        // and "Laporan Laba Rugi (Akuntansi)".
                        val isAccountingReport = reportName.contains("Neraca") || reportName.contains("Laba Rugi") || reportName.contains("Buku Besar") || reportName.contains("Arus Kas") || reportName.contains("Perubahan Modal")
                        // Read from the system clock in the device's default time zone on every
                        // recomposition. Presets are computed from the day the dropdown is used.
                        val today: LocalDate = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date

                        if (isMultiBulan) {
                            // Pilihan Tahun untuk Multi-Bulan dengan 6 opsi
                            val currentYear = today.year
                            // There are six entries, newest first. For current year N, the list
                            // runs N, N-1 down to N-5 as strings.
                            val yearOptions = (currentYear downTo currentYear - 5).map { it.toString() }
                            // The label starts at the current year, but no dates are sent until
                            // the user picks. dari and sampai keep whatever the caller passed
                            // until then.
                            var selectedYear by remember { mutableStateOf(currentYear.toString()) }
                            
                            // Picking year Y sends "Y-01-01" as dari and "Y-12-31" as sampai,
                            // covering the whole calendar year.
                            CommonExposedDropdown(
                                selectedYear,
                                "Tahun",
                                yearOptions,
                                { selected ->
                                    selectedYear = selected
                                    // Set dari dan sampai dalam format ISO
                                    onDariChange("$selected-01-01")
                                    // dari is sent before sampai, so the caller sees two separate
                                    // updates, not one combined change.
                                    onSampaiChange("$selected-12-31")
                                },
                                modifier = Modifier.width(180.dp)
                            )
                        } else if (isAccountingReport) {
                            // Pilihan Periode untuk laporan akuntansi (Neraca, Laba Rugi, Buku Besar, Arus Kas, Perubahan Modal)
                            val periodOptions = listOf("Current Date", "MTD", "YTD", "Custom Range")
                            // The label is local and starts at "Current Date". It is not derived
                            // from dari or sampai, so it can disagree with the dates the caller
                            // holds until the user picks.
                            var selectedPeriod by remember { mutableStateOf("Current Date") }
                            
                            // Each pick asks PeriodPresets for a start and end date based on
                            // today, then forwards both as LocalDate strings in ISO form.
                            CommonExposedDropdown(
                                selectedPeriod,
                                "Periode",
                                periodOptions,
                                { period ->
                                    selectedPeriod = period
                                    // The result is a nullable pair.
                                    val periodDates = PeriodPresets.getPeriodDates(period, today)
                                    // When no pair comes back, dari and sampai are left unchanged,
                                    // so the date fields below start from the current values.
                                    if (periodDates != null) {
                                        // The pair's first value becomes dari and its second
                                        // becomes sampai.
                                        val (start, end) = periodDates
                                        onDariChange(start.toString())
                                        onSampaiChange(end.toString())
                                    }
                                },
                                modifier = Modifier.width(180.dp)
                            )
                            
                            // Jika Custom Range, tampilkan date picker
                            if (selectedPeriod == "Custom Range") {
                                // The manual date fields appear only while the Custom Range label
                                // is selected. Choosing any other option hides them again.
                                Spacer(Modifier.height(8.dp))
                                // Both fields have equal weight, so each takes half of the row's
                                // width.
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
                                    verticalAlignment = Alignment.Top
                                ) {
                                    // take(10) keeps only the first ten characters. A stored value
                                    // that carries a time after the date shows just the date part.
                                    // A shorter value is shown whole.
                                    CommonInputDate(
                                        value = dari.take(10),
                                        onValueChange = onDariChange,
                                        label = "Dari",
                                        modifier = Modifier.weight(1f)
                                    )
                                    // Each edit goes straight to onSampaiChange. This code does
                                    // not check that sampai falls on or after dari.
                                    CommonInputDate(
                                        value = sampai.take(10),
                                        onValueChange = onSampaiChange,
                                        label = "Sampai",
                                        modifier = Modifier.weight(1f)
                                    )
                                }
                            }
                        } else {
                            // Pilihan Periode untuk laporan lainnya dengan 6 opsi
                            val periodRegularOptions = listOf("Hari Ini", "Kemarin", "Minggu Ini", "Bulan Ini", "Bulan Lalu", "Custom")
                            // This branch mirrors the accounting branch but uses everyday presets.
                            // The local label starts at "Hari Ini" without sending today's dates.
                            var selectedPeriodRegular by remember { mutableStateOf("Hari Ini") }
                            
                            // The selection is resolved by PeriodPresets.getRegularPeriodDates
                            // against today.
                            CommonExposedDropdown(
                                selectedPeriodRegular,
                                "Periode",
                                periodRegularOptions,
                                { period ->
                                    selectedPeriodRegular = period
                                    // As with the accounting presets, a null result sends nothing.
                                    val periodDates = PeriodPresets.getRegularPeriodDates(period, today)
                                    // The date pair is forwarded only when present.
                                    if (periodDates != null) {
                                        // The first date is the start of the range and the second
                                        // is the end.
                                        val (start, end) = periodDates
                                        onDariChange(start.toString())
                                        onSampaiChange(end.toString())
                                    }
                                },
                                modifier = Modifier.width(180.dp)
                            )
                            
                            // Jika Custom, tampilkan date picker
                            if (selectedPeriodRegular == "Custom") {
                                // The manual range appears only while "Custom" is the selected
                                // label.
                                Spacer(Modifier.height(8.dp))
                                // This row has the same layout as the accounting custom range,
                                // with two half-width date fields.
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
                                    verticalAlignment = Alignment.Top
                                ) {
                                    // The date field shows at most the first ten characters of
                                    // dari.
                                    CommonInputDate(
                                        value = dari.take(10),
                                        onValueChange = onDariChange,
                                        label = "Dari",
                                        modifier = Modifier.weight(1f)
                                    )
                                    // The date field shows at most the first ten characters of
                                    // sampai.
                                    CommonInputDate(
                                        value = sampai.take(10),
                                        onValueChange = onSampaiChange,
                                        label = "Sampai",
                                        modifier = Modifier.weight(1f)
                                    )
                                }
                            }
                        }
                    }

                    // ── Tipe Produksi ─────────────────────────────────────
                    if (config.showJenis) {
                        // This label stands for "no filter". Choosing it sends an empty string,
                        // and an empty selectedJenis displays it.
                        val allLabel = "— Semua —"
                        // Untuk laporan SPK, gunakan opsi spesifik SPK
                        val effectiveJenisOptions = if (reportName == "SPK") {
                            // For SPK, the list is fixed and not read from the database. Each pair
                            // is a code and its label.
                            listOf("IN_HOUSE" to "In House", "TITIP" to "Titip Produksi")
                        } else {
                            // Each database row becomes a code-and-name pair, using the code again
                            // when the name is null.
                            jenisOptions.map { it.kode to (it.nama ?: it.kode) }
                        }
                        // A non-empty selection is shown as the bare code, such as "IN_HOUSE", not
                        // as the "code - name" text listed in the options.
                        val displayVal = if (selectedJenis.isEmpty()) allLabel else selectedJenis
                        // Options read "code - name", with the "all" label last. A pick of "TITIP
                        // - Titip Produksi" is cut at the first " - " and sends "TITIP". A code
                        // that itself contains " - " would be cut short.
                        CommonExposedDropdown(
                            displayVal,
                            "Tipe Produksi",
                            effectiveJenisOptions.map { "${it.first} - ${it.second}" } + listOf(allLabel),
                            { selected ->
                                onJenisChange(if (selected == allLabel) "" else selected.substringBefore(" - "))
                            },
                            modifier = Modifier.fillMaxWidth()
                        )
                    }

                    // ── Lokasi ────────────────────────────────────────────
                    if (config.showLokasi) {
                        // The leading empty string is the "all" entry. Whatever text is picked,
                        // nama or kode, goes to onLokasiChange unchanged.
                        CommonExposedDropdown(
                            selectedLokasi,
                            "Lokasi",
                            listOf("") + lokasiOptions.map { it.nama ?: it.kode },
                            onLokasiChange,
                            modifier = Modifier.fillMaxWidth()
                        )
                    }

                    // ── Supplier — custom picker dialog ──────
                    if (config.showSupplier) {
                        // Clipping to the field's rounded corners keeps the ripple of the click
                        // overlay inside the field's outline.
                        Box(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(CommonUiDimens.cornerSm))) {
                            // The field is read-only and its onValueChange does nothing. Its value
                            // changes only when onSupplierChange feeds a new selectedSupplier back
                            // in.
                            CommonCompactOutlinedInput(
                                value = selectedSupplier,
                                onValueChange = {},
                                label = "Supplier",
                                modifier = Modifier.fillMaxWidth(),
                                readOnly = true,
                                trailingIcon = ReportFilterIcons.searchIcon
                            )
                            // The overlay is drawn after the field and covers it exactly. It takes
                            // every tap on the field and opens the supplier picker.
                            Box(Modifier.matchParentSize().clickable { showSupplierSearch = true })
                        }
                    }
                    // ── Customer — custom picker dialog ─────────────
                    if (config.showCustomer) {
                        // This works the same way as the supplier field.
                        Box(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(CommonUiDimens.cornerSm))) {
                            // The value shown is selectedCustomer as passed in. Typing is
                            // disabled.
                            CommonCompactOutlinedInput(
                                value = selectedCustomer,
                                onValueChange = {},
                                label = "Customer",
                                modifier = Modifier.fillMaxWidth(),
                                readOnly = true,
                                trailingIcon = ReportFilterIcons.searchIcon
                            )
                            // A tap anywhere on the field sets the flag that shows the customer
                            // sheet after the card.
                            Box(Modifier.matchParentSize().clickable { showCustomerSearch = true })
                        }
                    }
                    // ── Barang — custom picker dialog ──────────────
                    if (config.showBarang) {
                        // This works the same way as the supplier field.
                        Box(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(CommonUiDimens.cornerSm))) {
                            // The field shows selectedBarang, which the caller sets from the
                            // picked item's NamaBrg.
                            CommonCompactOutlinedInput(
                                value = selectedBarang,
                                onValueChange = {},
                                label = "Barang",
                                modifier = Modifier.fillMaxWidth(),
                                readOnly = true,
                                trailingIcon = ReportFilterIcons.searchIcon
                            )
                            // A tap anywhere on the field opens the barang sheet.
                            Box(Modifier.matchParentSize().clickable { showBarangSearch = true })
                        }
                    }

                    // ── Sort By ───────────────────────────────────────────
                    if (config.showSort) {
                        // The first entry, an empty string, is offered as a choice. The other keys
                        // are passed to onSortChange exactly as written.
                        val sortOptions = listOf("", "SubTotal", "Qty", "Laba", "NamaBrg", "KodeBrg")
                        // The control shows selectedSort as given, which defaults to "SubTotal".
                        CommonExposedDropdown(
                            selectedSort,
                            "Urutkan Berdasarkan",
                            sortOptions,
                            onSortChange,
                            modifier = Modifier.fillMaxWidth()
                        )
                    }

                    // ── Akun ──────────────────────────────────────────────
                    if (config.showAkun) {
                        // The list is kept across recompositions while this section stays shown.
                        // It is empty until the load finishes.
                        var akunOptions by remember { mutableStateOf<List<Pair<String, String>>>(emptyList()) }
                        // The Unit key means the load runs once each time this section enters
                        // composition, not on every recomposition.
                        LaunchedEffect(Unit) {
                            try {
                                // Any exception, including the one from a null db, is swallowed.
                                // akunOptions stays empty, and only the "all" label is offered.
                                akunOptions = loadAkunOptions()
                            } catch (_: Exception) { }
                        }
                        // This label is the first option and stands for no account filter.
                        val allLabel = "— Semua Akun —"
                        // The displayed text is rebuilt when either the selected code or the
                        // loaded list changes. Before the list loads, a code such as "1101" shows
                        // as plain "1101". Once its pair is found, it shows as "1101 - name".
                        val displayVal = remember(selectedAkun, akunOptions) {
                            if (selectedAkun.isEmpty()) allLabel
                            else akunOptions.firstOrNull { it.first == selectedAkun }?.let { "${it.first} - ${it.second}" } ?: selectedAkun
                        }
                        // Picking the "all" label sends an empty code. Any other pick sends the
                        // text before the first " - ", which is the account code.
                        CommonExposedDropdown(
                            displayVal,
                            "Pilih Akun",
                            listOf(allLabel) + akunOptions.map { "${it.first} - ${it.second}" },
                            { selected ->
                                onAkunChange(
                                    if (selected == allLabel) "" else selected.substringBefore(" - ")
                                )
                            },
                            modifier = Modifier.fillMaxWidth()
                        )
                    }

                    // ── User ──────────────────────────────────────────────
                    if (config.showUserId) {
                        // The user list is kept across recompositions and stays empty until
                        // getAllSuspend returns.
                        var userOptions by remember { mutableStateOf<List<UserEntity>>(emptyList()) }
                        // The load runs once per entry of this section.
                        LaunchedEffect(Unit) {
                            try {
                                // db!! sits inside the try, so a null db or a failed query leaves
                                // the list empty and the dropdown offers only its blank entry.
                                userOptions = db!!.userDao().getAllSuspend()
                            } catch (_: Exception) { }
                        }
                        // The "all" entry is an empty string, shown as a blank option.
                        val allLabel = ""
                        // The option list is rebuilt only when the loaded users change. Each entry
                        // reads "userId - userName".
                        val options = remember(userOptions) { listOf(allLabel) + userOptions.map { "${it.userId} - ${it.userName}" } }
                        // Unlike the akun filter, an id that is not found in the loaded list
                        // displays as blank, not as the raw id.
                        val displayVal = remember(selectedUserId, userOptions) {
                            if (selectedUserId.isEmpty()) "" else userOptions.firstOrNull { it.userId == selectedUserId }?.let { "${it.userId} - ${it.userName}" } ?: ""
                        }
                        // The text before " - " is the userId sent to the caller.
                        CommonExposedDropdown(
                            displayVal,
                            "User",
                            options,
                            { selected ->
                                // The empty entry yields an empty id
                                onUserIdChange(selected.substringBefore(" - "))
                            },
                            modifier = Modifier.fillMaxWidth()
                        )
                    }

                    // ── Status SPK ────────────────────────────────────────
                    if (config.showStatus) {
                        // This list is parallel to statusLabels by index. Position 0 pairs the
                        // empty code with the "all" label.
                        val statusOptions = listOf("", "OPEN", "IN_PROGRESS", "COMPLETED", "CANCELLED")
                        // These are the labels the user sees. Each one maps to the status code at
                        // the same index.
                        val statusLabels = listOf("— Semua —", "BUKA", "PROSES", "SELESAI", "BATAL")
                        // A non-empty status is shown as its stored code, for example
                        // "IN_PROGRESS", not as its label "PROSES".
                        val displayVal = if (selectedStatus.isEmpty()) "— Semua —" else selectedStatus
                        // Picking "PROSES" finds index 2 and sends "IN_PROGRESS".
                        CommonExposedDropdown(
                            displayVal,
                            "Status",
                            statusLabels,
                            { selected ->
                                val idx = statusLabels.indexOf(selected)
                                // Index 0, the "all" label, sends "". A label not found gives -1,
                                // which also sends "".
                                onStatusChange(if (idx > 0) statusOptions[idx] else "")
                            },
                            modifier = Modifier.fillMaxWidth()
                        )
                    }

                    // ── Tipe Produksi SPK ──────────────────────────────────
                    if (config.showTipeProduksi) {
                        // This list is parallel to tipeLabels by index, with the empty code at 0
                        // meaning all.
                        val tipeOptions = listOf("", "IN_HOUSE", "TITIP")
                        // These are the labels shown for each code at the same index.
                        val tipeLabels = listOf("— Semua —", "In House", "Titip Produksi")
                        // Unlike the status filter, the stored code is turned back into its label.
                        // Any other value, including empty, shows the "all" label.
                        val displayVal = when (selectedTipeProduksi) {
                            "IN_HOUSE" -> "In House"
                            "TITIP" -> "Titip Produksi"
                            else -> "— Semua —"
                        }
                        // Picking "Titip Produksi" finds index 2 and sends "TITIP". The "all"
                        // label at index 0 sends "".
                        CommonExposedDropdown(
                            displayVal,
                            "Tipe Produksi",
                            tipeLabels,
                            { selected ->
                                val idx = tipeLabels.indexOf(selected)
                                // An unknown label gives -1 and is treated like "all".
                                onTipeProduksiChange(if (idx > 0) tipeOptions[idx] else "")
                            },
                            modifier = Modifier.fillMaxWidth()
                        )
                    }

                    // ── Mutasi Filter (Mutasi Barang) ─────────────────────
                    if (config.showMutasiFilter) {
                        // This list is parallel to mutasiOptions by index.
                        val mutasiLabels = listOf("Ada Mutasi", "Semua Data")
                        // These codes are what the caller receives.
                        val mutasiOptions = listOf("ADA_MUTASI", "SEMUA_DATA")
                        // Only "SEMUA_DATA" shows as "Semua Data". Every other value, including an
                        // empty selection, shows as "Ada Mutasi".
                        val displayVal = if (selectedMutasiFilter == "SEMUA_DATA") "Semua Data" else "Ada Mutasi"
                        // Unlike the other index-mapped filters, this one has no empty option.
                        // Every pick sends one of the two codes.
                        CommonExposedDropdown(
                            displayVal,
                            "Data",
                            mutasiLabels,
                            { selected ->
                                val idx = mutasiLabels.indexOf(selected)
                                // A label not found in the list falls back to "ADA_MUTASI",
                                // matching the default display.
                                onMutasiFilterChange(if (idx >= 0) mutasiOptions[idx] else "ADA_MUTASI")
                            },
                            modifier = Modifier.fillMaxWidth()
                        )
                    }

                    // ── Mode Perbandingan ────────────────────────────────
                    if (config.showCompareMode) {
                        // This substring test adds Multi-Bulan to the accounting names. Those
                        // reports get a dropdown, and all others get Ya/Tidak buttons.
                        val isAccountingReport = reportName.contains("Neraca") || reportName.contains("Laba Rugi") || reportName.contains("Buku Besar") || reportName.contains("Arus Kas") || reportName.contains("Perubahan Modal") || reportName.contains("Multi-Bulan")
                        if (isAccountingReport) {
                            // Untuk laporan akuntansi, gunakan dropdown dengan opsi detail
                            val comparisonOptions = listOf("No Comparison", "DoD", "MoM", "YoY", "Previous Period")
                            // The label is local and starts at "No Comparison". It is not read
                            // from selectedCompareMode, so it can differ from the caller's flag.
                            var selectedComparison by remember { mutableStateOf("No Comparison") }
                            
                            // The options span five choices, but only a Boolean leaves this
                            // dialog.
                            CommonExposedDropdown(
                                selectedComparison,
                                "Mode Perbandingan",
                                comparisonOptions,
                                { comparison ->
                                    selectedComparison = comparison
                                    // DoD, MoM, YoY and Previous Period all send true, and "No
                                    // Comparison" sends false. Which mode was picked is not passed
                                    // to the caller.
                                    onCompareModeChange(comparison != "No Comparison")
                                },
                                modifier = Modifier.width(180.dp)
                            )
                          } else {
                            // Untuk laporan biasa, gunakan Ya/Tidak
                            Text("Tampilkan Perbandingan", style = MaterialTheme.typography.labelLarge)
                            // The highlight follows selectedCompareMode from the caller. A press
                            // changes the color only after the caller passes the new value back.
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalAlignment = Alignment.Top
                            ) {
                                // A press sends true whether or not comparison is already on.
                                CommonCompactButton(
                                    text = "Ya",
                                    onClick = { onCompareModeChange(true) },
                                    backgroundColor = if (selectedCompareMode) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant
                                )
                                // A press sends false, and this button is highlighted while
                                // selectedCompareMode is false.
                                CommonCompactButton(
                                    text = "Tidak",
                                    onClick = { onCompareModeChange(false) },
                                    backgroundColor = if (!selectedCompareMode) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant
                                )
                            }
                        }
                    }

                }

                // Tombol Aksi
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Cancel only calls onDismiss. Filter changes already sent through callbacks
                    // are not rolled back.
                    CommonCompactButton(
                        text = "Batal",
                        onClick = onDismiss,
                        backgroundColor = ErrorSoft
                    )
                    // The weighted spacer takes all free width, pushing Cancel to the left and the
                    // two export buttons to the right.
                    Spacer(modifier = Modifier.weight(1f))

                    // The dialog does not close itself on export. The caller decides whether to
                    // hide it after handling "EXCEL".
                    CommonCompactButton(text = "Excel", onClick = { onExport("EXCEL") }, backgroundColor = SuccessSoft)
                    // This spacer keeps a fixed 8 dp gap between the two export buttons.
                    Spacer(modifier = Modifier.width(8.dp))
                    // This sends "TAMPILKAN" through the same onExport callback, so the caller
                    // tells the two actions apart by this string.
                    CommonCompactButton(text = "Tampilkan", onClick = { onExport("TAMPILKAN") })
                }
            }
        }
        // The pickers open over the dialog; a pick sends the chosen name and closes its picker.
        supplierSearchSheet(supplierSearch) { onSupplierChange(it.nama) }
        // The customer sheet is composed only while its flag is true, so closing the sheet removes
        // it from composition.
        if (showCustomerSearch) {
            // Dismissing the sheet clears the flag.
            CommonResponsiveSheet(onDismiss = { showCustomerSearch = false }) {
                // The first lambda forwards the picked customer's nama. The second lets the
                // section set the visibility flag itself.
                customerSearchSection({ onCustomerChange(it.nama) }) { showCustomerSearch = it }
            }
        }
        // The barang sheet is composed only while its flag is true.
        if (showBarangSearch) {
            // Dismissing the sheet clears the flag, just as the customer sheet does.
            CommonResponsiveSheet(onDismiss = { showBarangSearch = false }) {
                // The picked item's NamaBrg is what the caller receives. The second lambda writes
                // the section's requested visibility into showBarangSearch.
                barangSearchSection({ onBarangChange(it.NamaBrg) }) { showBarangSearch = it }
            }
        }
    }
}
