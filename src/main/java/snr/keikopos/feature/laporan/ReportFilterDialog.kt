/*
 * Builds the filter bottom sheet that reports open to choose their filters. The first
 * `ReportFilterDialog` is stateless: every filter value comes in as a parameter and every change
 * goes out through a callback, while the `FilterConfig` flags decide which sections appear. Jenis
 * and lokasi choices are read live from the database. Supplier, customer and barang are picked in
 * separate search sheets, each shown while a local boolean is set. The second overload keeps its
 * own remembered state and renders only supplier and customer search sheets. The private helpers
 * at the end turn a picked label or option into the value handed to a change callback.
 */
package snr.keikopos.feature.laporan

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.datetime.LocalDate
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.feature.shared.CariBarang
import snr.keikopos.feature.shared.CariCustomer
import snr.keikopos.feature.shared.CariSupplier
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.MsRadioButton
import snr.keikopos.global.MsRow
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.SupplierModel
import snr.keikopos.models.v_BarangModel
import snr.keikopos.theme.TealDark
import snr.keikopos.util.mapLabelToDateFilter
import snr.keikopos.util.resolveDateRange

/**
 * Each shown section reads its value from the matching `selected…` parameter and reports edits
 * through its callback, so the caller owns all filter state. The nullable callbacks default to
 * no-op lambdas. Null akun and compare-mode callbacks are invoked with `?.invoke`, so a tap does
 * nothing. A null tipe produksi or mutasi callback hides that section altogether.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReportFilterDialog(
    reportName: String,
    config: FilterConfig,
    sessionManager: SessionManager,
    dari: String,
    sampai: String,
    selectedJenis: String,
    selectedLokasi: String,
    selectedSupplier: String,
    selectedCustomer: String,
    selectedBarang: String,
    selectedSort: String,
    selectedUserId: String,
    selectedStatus: String,
    selectedCompareMode: Boolean = false,
    onCompareModeChange: ((Boolean) -> Unit)? = {},
    selectedAkun: String? = "",
    onAkunChange: ((String) -> Unit)? = {},
    onDariChange: (String) -> Unit,
    onSampaiChange: (String) -> Unit,
    onJenisChange: (String) -> Unit,
    onLokasiChange: (String) -> Unit,
    onSupplierClick: () -> Unit,
    onCustomerClick: () -> Unit,
    onBarangClick: () -> Unit,
    onSortChange: (String) -> Unit,
    onUserIdChange: (String) -> Unit,
    onStatusChange: (String) -> Unit,
    selectedTipeProduksi: String? = "",
    onTipeProduksiChange: ((String) -> Unit)? = {},
    selectedMutasiFilter: String? = "ADA_MUTASI",
    onMutasiFilterChange: ((String) -> Unit)? = {},
    onExport: (String) -> Unit,
    onDismiss: () -> Unit,
    onSupplierSelect: (SupplierModel) -> Unit,
    onCustomerSelect: (CustomerModel) -> Unit,
    onBarangSelect: (v_BarangModel) -> Unit
) {
    // Remembered so the database handle is looked up once for as long as the dialog stays
    // composed, not on every recomposition.
    val db = remember { DatabaseHelper.getDatabase() }
    // These flags are set by the matching `FilterTextField` taps below, and in this function they
    // are cleared only by the dismiss callbacks of their own search sheets.
    var showSupplierSearch by remember { mutableStateOf(false) }
    var showCustomerSearch by remember { mutableStateOf(false) }
    var showBarangSearch by remember { mutableStateOf(false) }
    // The main filter sheet's state. Each search sheet opens over it with a state of its own:
    // two open sheets on one state never settle.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // Both start as empty lists until the query emits. Until then the jenis and lokasi sections
    // stay hidden and the preselect effect below does nothing.
    val jenisOptions by db.jenisDao().selectAll().collectAsState(initial = emptyList())
    val lokasiOptions by db.lokasiDao().selectAll().collectAsState(initial = emptyList())
    
    // Preselect the first jenis when none is chosen yet
    LaunchedEffect(jenisOptions) {
        // The effect is keyed on the list alone, so it runs again only when a new list arrives,
        // not when `selectedJenis` changes. It sends the first `kode` only if nothing is chosen,
        // the list has entries and the section is shown. For example, with codes [A, B] and an
        // empty selection, it sends A.
        if (selectedJenis.isEmpty() && jenisOptions.isNotEmpty() && config.showJenis) {
            onJenisChange(jenisOptions.first().kode)
        }
    }

    // The `if` and the `show` argument read the same flag, so each search sheet is only in the
    // composition while it is open.
    if (showSupplierSearch) {
        CommonResponsiveSheet(show = showSupplierSearch, onDismiss = { showSupplierSearch = false }, heightRatio = 0.9f) {
            CariSupplier(
                onDismissRequest = { showSupplierSearch = false },
                onSupplierPicked = { onSupplierSelect(it) }
            )
        }
    }
    if (showCustomerSearch) {
        CommonResponsiveSheet(show = showCustomerSearch, onDismiss = { showCustomerSearch = false }, heightRatio = 0.9f) {
            CariCustomer(
                onDismiss = { showCustomerSearch = false },
                onCustomerSelected = { onCustomerSelect(it) }
            )
        }
    }
    if (showBarangSearch) {
        CommonResponsiveSheet(show = showBarangSearch, onDismiss = { showBarangSearch = false }, heightRatio = 0.9f) {
            CariBarang(
                onDismiss = { showBarangSearch = false },
                onBarangSelected = { onBarangSelect(it) }
            )
        }
    }

    // The main sheet is always composed with `show = true`. Closing it is left entirely to
    // `onDismiss`, so the caller must stop composing this dialog to hide it.
    CommonResponsiveSheet(show = true, onDismiss = onDismiss, sheetState = sheetState, heightRatio = 0.4f) {
        Column(Modifier.fillMaxWidth().padding(16.dp)) {
            Text("Filter $reportName", fontWeight = FontWeight.ExtraBold, fontSize = 14.sp, color = TealDark)
            Spacer(Modifier.height(12.dp))
            
            // The compare callback is wrapped because the parameter is nullable. A null callback
            // makes the compare toggle a no-op.
            if (config.showPeriode) {
                UnifiedDateRangeFilter(
                    dari = dari,
                    sampai = sampai,
                    onDariChange = onDariChange,
                    onSampaiChange = onSampaiChange,
                    label = config.labelDateRange,
                    showCompareMode = config.showCompareMode,
                    isCompareMode = selectedCompareMode,
                    onCompareModeChange = { onCompareModeChange?.invoke(it) }
                )
            }

            if (config.showAkun) {
                Text("Akun Pembukuan", fontWeight = FontWeight.Bold, fontSize = 13.sp)
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 12.dp)
                        .horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // The empty string stands for every account and is labelled SEMUA. A chip is
                    // selected by exact string equality, so the default "" selects SEMUA and a
                    // null `selectedAkun` selects no chip.
                    val akunOptions = listOf("", "Operasional", "Non Operasional")
                    akunOptions.forEach { opt ->
                        val label = when (opt) {
                            "Operasional" -> "OPERASIONAL"
                            "Non Operasional" -> "NON OPERASIONAL"
                            else -> "SEMUA"
                        }
                        FilterChip(
                            selected = selectedAkun == opt,
                            onClick = { onAkunChange?.invoke(opt) },
                            label = { Text(label, fontSize = 11.sp) },
                            shape = RoundedCornerShape(8.dp),
                            modifier = Modifier.height(32.dp)
                        )
                    }
                }
            }
            
            // Hidden while the jenis list is empty, even when the config asks for it.
            if (config.showJenis && jenisOptions.isNotEmpty()) {
                JenisFilterDropdown(
                    options = jenisOptions,
                    selectedKode = selectedJenis,
                    onKodeChange = onJenisChange
                )
            }

            if (config.showLokasi && lokasiOptions.isNotEmpty()) {
                // A blank value from the dropdown, such as "" or "  ", reaches `onLokasiChange` as
                // "ALL". Any other lokasi is passed on unchanged.
                SimpleDropdown(
                    label = "Lokasi",
                    options = lokasiOptions,
                    selectedValue = selectedLokasi,
                    onValueChange = { onLokasiChange(it.ifBlank { "ALL" }) },
                    displayTransform = { it },
                    codeTransform = { it },
                    placeholder = "Semua Lokasi"
                )
            }
            
            // These fields only open a search sheet. The text shown comes back through
            // `selectedSupplier` after the caller handles `onSupplierSelect`, and the same holds
            // for customer and barang.
            if (config.showSupplier) {
                FilterTextField(
                    label = "Supplier",
                    value = selectedSupplier,
                    placeholder = "Ketik atau Pilih Supplier...",
                    onClick = { showSupplierSearch = true }
                )
            }
            if (config.showCustomer) {
                FilterTextField(
                    label = "Customer",
                    value = selectedCustomer,
                    placeholder = "Ketik atau Pilih Customer...",
                    onClick = { showCustomerSearch = true }
                )
            }
            if (config.showBarang) {
                FilterTextField(
                    label = "Barang",
                    value = selectedBarang,
                    placeholder = "Ketik atau Pilih Barang...",
                    onClick = { showBarangSearch = true }
                )
            }

            // The options are the raw codes, and the identity transform shows them as they are.
            if (config.showStatus) {
                SimpleDropdown(
                    label = "Status",
                    options = listOf("ALL", "PAID", "UNPAID"),
                    selectedValue = selectedStatus,
                    onValueChange = onStatusChange,
                    displayTransform = { it }
                )
            }

            // Both the radio and its label send the same code. The null check smart-casts the
            // callback so it can be called directly. The default "" matches neither button, so
            // neither is selected until the caller passes ALL or BAHAN_BAKU.
            if (config.showTipeProduksi && onTipeProduksiChange != null) {
                Column(modifier = Modifier.padding(bottom = 12.dp)) {
                    Text("Tipe Produksi", fontWeight = FontWeight.Bold, fontSize = 13.sp)
                    Spacer(Modifier.height(8.dp))
                    MsRow(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        MsRadioButton(
                            selected = selectedTipeProduksi == "ALL",
                            onClick = { onTipeProduksiChange("ALL") }
                        )
                        Text("Semua", modifier = Modifier.clickable { onTipeProduksiChange("ALL") })
                        
                        Spacer(Modifier.width(16.dp))
                        
                        MsRadioButton(
                            selected = selectedTipeProduksi == "BAHAN_BAKU",
                            onClick = { onTipeProduksiChange("BAHAN_BAKU") }
                        )
                        Text("Bahan Baku", modifier = Modifier.clickable { onTipeProduksiChange("BAHAN_BAKU") })
                    }
                }
            }

            // With the default "ADA_MUTASI", the second button starts selected. The same rule as
            // tipe produksi applies: a null callback hides the section.
            if (config.showMutasiFilter && onMutasiFilterChange != null) {
                Column(modifier = Modifier.padding(bottom = 12.dp)) {
                    Text("Filter Mutasi", fontWeight = FontWeight.Bold, fontSize = 13.sp)
                    Spacer(Modifier.height(8.dp))
                    MsRow(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        MsRadioButton(
                            selected = selectedMutasiFilter == "ALL",
                            onClick = { onMutasiFilterChange("ALL") }
                        )
                        Text("Semua Stok", modifier = Modifier.clickable { onMutasiFilterChange("ALL") })
                        
                        Spacer(Modifier.width(16.dp))
                        
                        MsRadioButton(
                            selected = selectedMutasiFilter == "ADA_MUTASI",
                            onClick = { onMutasiFilterChange("ADA_MUTASI") }
                        )
                        Text("Hanya Ada Mutasi", modifier = Modifier.clickable { onMutasiFilterChange("ADA_MUTASI") })
                    }
                }
            }

        }
    }
}

/**
 * This overload keeps its own remembered state in place of caller parameters. It renders the
 * supplier sheet and the customer sheet, each only while its flag is true.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReportFilterDialog(
    salesVm: SalesViewModel,
    showDateRange: Boolean,
    currentYear: String,
    onSupplierSelect: (SupplierModel) -> Unit,
    onCustomerSelect: (CustomerModel) -> Unit
) {
    // `remember` has no key, so `currentYear` is read only on first composition. A later change to
    // it does not reset the selected year.
    val selectedYear = remember {
        mutableStateOf(currentYear)
    }

    val selectedPeriod = remember {
        mutableStateOf("all")
    }

    // Starts at "custom" when a date range is shown and at "all" otherwise.
    val selectedPeriodRegular = remember {
        mutableStateOf(if (showDateRange) "custom" else "all")
    }

    val akunOptions = remember {
        mutableStateOf(listOf("all" to "Semua Akun"))
    }

    val userOptions = remember {
        mutableStateOf(listOf<UserEntity>())
    }

    // The no-argument `collectAsState` takes the view model flow's current value at once, so no
    // initial value is given.
    val jenisOptions = salesVm.jenis.collectAsState()
    val lokasiOptions = salesVm.lokasi.collectAsState()

    val selectedComparison = remember {
        mutableStateOf("none")
    }

    val showSupplierSearch = remember {
        mutableStateOf(false)
    }

    val showCustomerSearch = remember {
        mutableStateOf(false)
    }

    val showBarangSearch = remember {
        mutableStateOf(false)
    }

    // The `MutableState` itself is passed, so the helper can clear the flag on a pick or a
    // dismiss.
    supplierSearchSheet(showSupplierSearch, onSupplierSelect)

    // Passes the picked customer on and closes the search sheet
    fun onCustomerPicked(customer: CustomerModel) {
        // The pick is reported first and the sheet is closed after.
        onCustomerSelect(customer)
        showCustomerSearch.value = false
    }
    if (showCustomerSearch.value) {
        CommonResponsiveSheet(
            onDismiss = { showCustomerSearch.value = false }
        ) {
            CariCustomer(
                onDismiss = { showCustomerSearch.value = false },
                onCustomerSelected = {
                    onCustomerPicked(it)
                }
            )
        }
    }
}

/** The supplier search sheet, shown while [showSupplierSearch] is set; a pick or a dismiss clears it. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun supplierSearchSheet(showSupplierSearch: MutableState<Boolean>, onSupplierSelect: (SupplierModel) -> Unit) {
    // Passes the picked supplier on and closes the search sheet
    fun onSupplierPicked(supplier: SupplierModel) {
        onSupplierSelect(supplier)
        showSupplierSearch.value = false
    }
    if (showSupplierSearch.value) {
        CommonResponsiveSheet(
            onDismiss = { showSupplierSearch.value = false }
        ) {
            CariSupplier(
                onDismissRequest = { showSupplierSearch.value = false },
                onSupplierPicked = {
                    onSupplierPicked(it)
                }
            )
        }
    }
}

/**
 * Renders the customer search inline with no sheet of its own. A pick reports the customer and
 * then asks the caller to hide the search. The `ColumnScope` receiver means it can only be called
 * inside a `Column`.
 */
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

/**
 * This is the barang counterpart of `customerSearchSection`: report the pick, then ask the caller
 * to hide the search.
 */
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

/**
 * The year is recorded, then the whole calendar year is sent as the range. For "2024", dari
 * becomes "2024-01-01" and sampai becomes "2024-12-31 23:59:59", so only the end carries a time.
 */
private fun yearSelected(setYear: (String) -> Unit, onDariChange: (String) -> Unit, onSampaiChange: (String) -> Unit, yr: String) {
    setYear(yr)
    onDariChange("$yr-01-01")
    onSampaiChange("$yr-12-31 23:59:59")
}

/**
 * The label is mapped to a date filter, and the filter is resolved against `today`. Each end is
 * cut to its first ten characters with `take`, which leaves a shorter string unchanged. Unlike
 * `yearSelected`, no time part is added to the end.
 */
private fun periodSelected(setPeriod: (String) -> Unit, onDariChange: (String) -> Unit, onSampaiChange: (String) -> Unit, today: LocalDate, opt: String) {
    setPeriod(opt)
    val filter = mapLabelToDateFilter(opt)
    val range = resolveDateRange(filter, today)
    onDariChange(range.from.take(10))
    onSampaiChange(range.to.take(10))
}

/**
 * Same steps as `periodSelected`, but the option is recorded through the regular-period setter.
 */
private fun periodRegularSelected(setPeriodRegular: (String) -> Unit, onDariChange: (String) -> Unit, onSampaiChange: (String) -> Unit, today: LocalDate, opt: String) {
    setPeriodRegular(opt)
    val filter = mapLabelToDateFilter(opt)
    val range = resolveDateRange(filter, today)
    onDariChange(range.from.take(10))
    onSampaiChange(range.to.take(10))
}

// Labels look like "code - name"; only the code part is passed on.
private fun jenisSelected(onJenisChange: (String) -> Unit, allLabel: String, v: String) {
    // "A1 - Bahan" becomes "A1", and the all label becomes "". `split` always returns at least one
    // element, so a label without " - " is passed on whole.
    onJenisChange(if (v == allLabel) "" else (v.split(" - ").firstOrNull() ?: v))
}

private fun akunSelected(allLabel: String, onAkunChange: (String) -> Unit, v: String) {
    // Same rule as jenis: the all label clears the akun, and otherwise the part before " - " is
    // sent.
    onAkunChange(if (v == allLabel) "" else (v.split(" - ").firstOrNull() ?: v))
}

private fun userIdSelected(onUserIdChange: (String) -> Unit, v: String) {
    // An empty pick clears the user id. Otherwise the part before " - " is sent, so "7 - Kasir"
    // gives "7".
    val uid = if (v.isNotEmpty()) (v.split(" - ").firstOrNull() ?: v) else ""
    onUserIdChange(uid)
}

private fun statusSelected(statusLabels: List<String>, onStatusChange: (String) -> Unit, statusOptions: List<String>, v: String) {
    // Labels and options are parallel lists matched by index. If `v` is the second label, the
    // second option is sent. An unknown label is sent unchanged. `statusOptions` must be at least
    // as long as `statusLabels`, or a matched index runs past its end.
    val idx = statusLabels.indexOf(v)
    onStatusChange(if (idx >= 0) statusOptions[idx] else v)
}

private fun tipeProduksiSelected(tipeLabels: List<String>, onTipeProduksiChange: (String) -> Unit, tipeOptions: List<String>, v: String) {
    // Same parallel-list lookup as `statusSelected`, with an unknown label sent unchanged.
    val idx = tipeLabels.indexOf(v)
    onTipeProduksiChange(if (idx >= 0) tipeOptions[idx] else v)
}

private fun mutasiFilterSelected(mutasiLabels: List<String>, onMutasiFilterChange: (String) -> Unit, mutasiOptions: List<String>, v: String) {
    val idx = mutasiLabels.indexOf(v)
    // Unlike status and tipe produksi, an unknown label falls back to "ADA_MUTASI" instead of
    // being passed on.
    onMutasiFilterChange(if (idx >= 0) mutasiOptions[idx] else "ADA_MUTASI")
}

private fun compareModeSelected(setComparison: (String) -> Unit, onCompareModeChange: (Boolean) -> Unit, opt: String) {
    // The chosen option is recorded, and compare mode is on for every option except the exact
    // string "No Comparison".
    setComparison(opt)
    onCompareModeChange(opt != "No Comparison")
}
