package snr.keikopos.feature.laporan

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.feature.shared.CariSupplier
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.SupplierModel

@Composable
fun ReportFilterDialog(
    salesVm: SalesViewModel,
    showDateRange: Boolean,
    currentYear: String,
    onSupplierSelect: (SupplierModel) -> Unit,
    onCustomerSelect: (CustomerModel) -> Unit
) {
    // remember reads currentYear only on first composition, so a later currentYear does not reset
    // the chosen year.
    val selectedYear = remember {
        mutableStateOf(currentYear)
    }

    val selectedPeriod = remember {
        mutableStateOf("all")
    }

    val selectedPeriodRegular = remember {
        // With showDateRange the regular period starts at "custom", otherwise at "all".
        mutableStateOf(if (showDateRange) "custom" else "all")
    }

    val akunOptions = remember {
        mutableStateOf(listOf("all" to "Semua Akun"))
    }

    val userOptions = remember {
        mutableStateOf(listOf<UserEntity>())
    }

    // These recompose the dialog whenever the view model emits new jenis or lokasi lists.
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

    // Passes the picked supplier on and closes the search sheet
    fun onSupplierPicked(it: SupplierModel) {
        onSupplierSelect(it)
        showSupplierSearch.value = false
    }
    // The sheet exists only while the flag is true; either dismiss path or a pick clears it,
    // removing the sheet on the next recomposition.
    if (showSupplierSearch.value) {
        CommonResponsiveSheet(
            onDismissRequest = { showSupplierSearch.value = false }
        ) {
            CariSupplier(
                onDismissRequest = { showSupplierSearch.value = false },
                onSupplierPicked = {
                    onSupplierPicked(it)
                }
            )
        }
    }

    // Passes the picked customer on and closes the search sheet
    fun onCustomerPicked(it: CustomerModel) {
        onCustomerSelect(it)
        showCustomerSearch.value = false
    }
    if (showCustomerSearch.value) {
        CommonResponsiveSheet(
            onDismissRequest = { showCustomerSearch.value = false }
        ) {
            CariCustomers(
                onDismissRequest = { showCustomerSearch.value = false },
                onCustomerPicked = {
                    onCustomerPicked(it)
                }
            )
        }
    }
}
