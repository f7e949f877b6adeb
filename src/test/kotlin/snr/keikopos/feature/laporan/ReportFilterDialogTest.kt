/*
 * UI tests of ReportFilterDialog over a seeded test database, driven as a caller would drive it.
 * The first form's values live in a snapshot state map that the callbacks write and the next
 * composition reads. A chosen period or option therefore shows up both in the map and on screen.
 * Export and dismiss clicks are recorded in order in events. Assigning a new report name
 * recomposes the same dialog with that report's fields without a new setContent. The last test
 * uses the other form of the dialog, driven by a FilterConfig and a SessionManager.
 */
package snr.keikopos.feature.laporan

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlin.time.Clock
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.minus
import kotlinx.datetime.toLocalDateTime
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import snr.keikopos.DatabaseUiTest
import snr.keikopos.choose
import snr.keikopos.data.SessionManager
import snr.keikopos.dropdown
import snr.keikopos.insert
import snr.keikopos.models.CustomerModel
import snr.keikopos.testDatabase
import snr.keikopos.waitFor

class ReportFilterDialogTest : DatabaseUiTest() {
    companion object {
        @BeforeClass
        @JvmStatic
        fun seedDatabase() {
            testDatabase.insert("INSERT INTO jenis (kode, nama) VALUES ('J1', 'Jahit'), ('J2', 'Bordir')")
            testDatabase.insert("INSERT INTO users (user_id, user_name) VALUES ('u1', 'Ani')")
            testDatabase.insert("INSERT INTO akun (kode, nama) VALUES ('1-100', 'Kas')")
            testDatabase.insert("INSERT INTO supplier (kode, nama) VALUES ('S01', 'PT Sumber Kain')")
            testDatabase.insert("INSERT INTO customer (kode, nama) VALUES ('C01', 'Toko Maju')")
        }
    }

    /**
     * A snapshot state map, so a write from a callback recomposes the dialog with the new value,
     * as a caller's state would.
     */
    private val values = mutableStateMapOf<String, String>()
    /**
     * A plain list: only the assertions read it after clicks, never the UI.
     */
    private val events = mutableListOf<String>()
    /**
     * State, so assigning a new report name mid-test recomposes the dialog with that report's
     * fields.
     */
    private var report by mutableStateOf("")
    /**
     * Today in the system time zone. The expected period ranges are computed from the same date
     * the test machine sees.
     */
    private val today = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date

    /** The full dialog for [reportName], its values held in [values] as a caller would. */
    private fun showFullDialog(reportName: String) {
        // report is set before setContent so the first composition already shows reportName.
        // Lokasi stays fixed at the empty string, and its change callback and the sort callback do
        // nothing.
        report = reportName
        rule.setContent {
            MaterialTheme {
                ReportFilterDialog(
                    reportName = report,
                    db = db,
                    onDismiss = { events += "dismiss" },
                    onExport = { events += it },
                    dari = values["dari"].orEmpty(),
                    sampai = values["sampai"].orEmpty(),
                    selectedJenis = values["jenis"].orEmpty(),
                    selectedLokasi = "",
                    selectedSupplier = values["supplier"].orEmpty(),
                    onDariChange = { values["dari"] = it },
                    onSampaiChange = { values["sampai"] = it },
                    onJenisChange = { values["jenis"] = it },
                    onLokasiChange = {},
                    onSortChange = {},
                    onAkunChange = { values["akun"] = it },
                    onUserIdChange = { values["user"] = it },
                    onStatusChange = { values["status"] = it },
                    onTipeProduksiChange = { values["tipe"] = it },
                    onMutasiFilterChange = { values["mutasi"] = it },
                    onSupplierChange = { values["supplier"] = it }
                )
            }
        }
    }

    /**
     * Opens the first dropdown with this label and picks option from its popup.
     */
    private fun choose(label: String, option: String) = rule.choose(dropdown(label), option)

    @Test
    fun pembelianFilterSetsPeriodPicksSupplierAndExports() {
        showFullDialog("Laporan Pembelian")
        // Only existence is checked, through the first node with each label, since a label may
        // appear on more than one node.
        for (label in listOf("Periode", "Tipe Produksi", "Lokasi", "Supplier", "Barang", "Tampilkan Perbandingan")) {
            rule.onAllNodesWithText(label)[0].assertExists()
        }
        // Bulan Lalu writes the previous month's first and last days as plain dates: from
        // 2026-12-16 that gives 2026-11-01 and 2026-11-30.
        choose("Periode", "Bulan Lalu")
        val firstOfMonth = LocalDate(today.year, today.month, 1)
        assertEquals(firstOfMonth.minus(DatePeriod(months = 1)).toString(), values["dari"])
        assertEquals(firstOfMonth.minus(DatePeriod(days = 1)).toString(), values["sampai"])

        // Tapping Supplier opens the supplier picker, whose rows load asynchronously, hence the
        // wait before tapping the row.
        rule.onNodeWithText("Supplier").performClick()
        rule.waitFor(hasText("S01 - PT Sumber Kain"))
        rule.onNodeWithText("S01 - PT Sumber Kain").performClick()
        // After the pick the Supplier field shows the name alone, not the picker's "code - name"
        // label.
        rule.onNode(dropdown("Supplier") and hasText("PT Sumber Kain")).assertExists()

        rule.onNodeWithText("Excel").performClick()
        rule.onNodeWithText("Tampilkan").performClick()
        rule.onNodeWithText("Batal").performClick()
        // The export buttons report EXCEL and TAMPILKAN and Batal calls onDismiss, in click order.
        assertEquals(listOf("EXCEL", "TAMPILKAN", "dismiss"), events)
    }

    @Test
    fun eachReportGetsItsOwnChoices() {
        showFullDialog("Neraca")
        // YTD sets dari to 1 January of the current year.
        choose("Periode", "YTD")
        assertEquals(LocalDate(today.year, 1, 1).toString(), values["dari"])
        // MoM is only chosen, not asserted. choose still fails if Neraca offers no such option.
        choose("Mode Perbandingan", "MoM")

        // Switching to the multi-month report and picking last year sets the whole calendar year:
        // run in 2026, that is 2025-01-01 to 2025-12-31.
        report = "Laporan Multi-Bulan"
        val lastYear = today.year - 1
        choose("Tahun", "$lastYear")
        assertEquals(listOf("$lastYear-01-01", "$lastYear-12-31"), listOf(values["dari"], values["sampai"]))

        report = "Laporan Jurnal"
        // User and Akun options read "code - name", but only the code reaches the callback, here
        // u1 and then 1-100.
        choose("User", "u1 - Ani")
        assertEquals("u1", values["user"])

        report = "Laporan Mutasi Kas"
        choose("Pilih Akun", "1-100 - Kas")
        assertEquals("1-100", values["akun"])
    }

    @Test
    fun labelsAreSentAsCodes() {
        showFullDialog("SPK")
        // PROSES is a display label; the callback receives IN_PROGRESS.
        choose("Status", "PROSES")
        // Two dropdowns share the Tipe Produksi label on SPK. Index 0 sends TITIP to
        // onJenisChange, and index 1 sends In House to onTipeProduksiChange as IN_HOUSE.
        rule.choose(dropdown("Tipe Produksi"), "TITIP - Titip Produksi", index = 0)
        rule.choose(dropdown("Tipe Produksi"), "In House", index = 1)
        assertEquals(listOf("IN_PROGRESS", "TITIP", "IN_HOUSE"), listOf(values["status"], values["jenis"], values["tipe"]))
        // The all option resets the status to the empty string.
        choose("Status", "— Semua —")
        assertEquals("", values["status"])

        report = "Mutasi Barang"
        // Semua Data reaches onMutasiFilterChange as SEMUA_DATA.
        choose("Data", "Semua Data")
        assertEquals("SEMUA_DATA", values["mutasi"])
    }

    @Test
    fun sheetShowsItsSectionsPreselectsJenisAndHandsOnCustomer() {
        // Plain locals: the dialog reads jenis only when composed, so a later onJenisChange write
        // is seen by the test but not passed back to the dialog.
        var jenis = ""
        var picked: CustomerModel? = null
        var dismissed = false
        rule.setContent {
            MaterialTheme {
                ReportFilterDialog(
                    reportName = "Penjualan", config = FilterConfig(showPeriode = true, showJenis = true, showCustomer = true),
                    sessionManager = SessionManager(), dari = "", sampai = "", selectedJenis = jenis, selectedLokasi = "",
                    selectedSupplier = "", selectedCustomer = "", selectedBarang = "", selectedSort = "", selectedUserId = "",
                    selectedStatus = "", onDariChange = {}, onSampaiChange = {}, onJenisChange = { jenis = it },
                    onLokasiChange = {}, onSupplierClick = {}, onCustomerClick = {}, onBarangClick = {}, onSortChange = {},
                    onUserIdChange = {}, onStatusChange = {}, onExport = {}, onDismiss = { dismissed = true }, onSupplierSelect = {},
                    onCustomerSelect = { picked = it }, onBarangSelect = {}
                )
            }
        }
        // Waits until the dialog itself reports J1, the first seeded jenis, through onJenisChange.
        rule.waitUntil(5_000) { jenis == "J1" }
        rule.onNodeWithText("Filter Penjualan").assertExists()
        rule.onNodeWithText("Periode").assertExists()
        // The config leaves Supplier out, so its field must be absent.
        rule.onNodeWithText("Supplier").assertDoesNotExist()
        // The picker opens even though onCustomerClick does nothing, and the pick arrives through
        // onCustomerSelect.
        rule.onNodeWithText("Customer").performClick()
        rule.waitFor(hasText("C01 - Toko Maju"))
        rule.onNodeWithText("C01 - Toko Maju").performClick()
        assertEquals(CustomerModel("C01", "Toko Maju"), picked)
        // Tutup closes only the picker: the dialog stays and onDismiss is never called.
        rule.onNodeWithText("Tutup").performClick()
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Cari Customer").fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("Filter Penjualan").assertExists()
        assertEquals(false, dismissed)
    }
}
