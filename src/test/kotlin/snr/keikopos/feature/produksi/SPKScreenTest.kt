/*
 * UI tests of the SPK screen: building an order from the goods search, filtering the list by
 * status, exporting it to CSV, and refusing incomplete orders. Goods are seeded once per class.
 * Orders are checked through the spkDao of the same database the App opens. Search results and
 * messages appear asynchronously, so each step waits for its text before clicking or asserting.
 */
package snr.keikopos.feature.produksi

import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import snr.keikopos.App
import snr.keikopos.DatabaseUiTest
import snr.keikopos.choose
import snr.keikopos.db.entities.SpkItemEntity
import snr.keikopos.dropdown
import snr.keikopos.field
import snr.keikopos.insert
import snr.keikopos.testDatabase
import snr.keikopos.waitFor

class SPKScreenTest : DatabaseUiTest() {
    companion object {
        @BeforeClass
        @JvmStatic
        fun seedDatabase() {
            testDatabase.insert("INSERT INTO barang (kode, nama) VALUES ('B01', 'Kemeja Putih'), ('B02', 'Celana Hitam')")
        }
    }

    private fun openSpkForm() {
        rule.setContent { App() }
        rule.onNodeWithText("SPK").performClick()
        rule.onNodeWithContentDescription("Buat SPK").performClick()
    }

    /**
     * Types into the product search and taps the result with the picker's "code - name" label once
     * it appears.
     */
    private fun addItem(query: String, label: String) {
        rule.onNode(field("Cari produk")).performTextInput(query)
        rule.waitFor(hasText(label))
        rule.onNodeWithText(label).performClick()
    }

    /**
     * Counts the saved SPK rows, so a refused save can be shown to write nothing.
     */
    private fun savedCount() = runBlocking { db.spkDao().getAllSuspend().size }

    @Test
    fun createdSpkIsListedAsOpen() {
        openSpkForm()
        // "kemeja" finds B01 by name and "B02" finds B02 by code. Each pick adds one item with
        // quantity 1, as the list summary then shows.
        addItem("kemeja", "B01 - Kemeja Putih")
        addItem("B02", "B02 - Celana Hitam")
        rule.onNodeWithText("Simpan").performClick()
        rule.waitFor(hasText("Kemeja Putih × 1, Celana Hitam × 1"))
        // single with two items picks this test's order among any others in the shared database.
        val saved = runBlocking { db.spkDao().getAllSuspend() }.single { it.items.size == 2 }
        // With no type chosen, a new order is IN_HOUSE and OPEN.
        assertEquals(listOf("IN_HOUSE", "OPEN"), listOf(saved.tipe, saved.status))
        rule.onNode(field("Cari nomor atau rekanan")).performTextInput(saved.nomor)
        rule.onNode(hasText("${saved.nomor} · ${saved.tanggal} · In House")).assertExists()
    }

    @Test
    fun filterShowsOnlyTheChosenStatusAndExportsIt() {
        val items = listOf(SpkItemEntity("B02", "Celana Hitam", 3.0))
        val dao = db.spkDao()
        runBlocking {
            // Two orders written straight through the DAO. Only the second moves to IN_PROGRESS,
            // so the filter has one order to keep and one to hide.
            dao.insert("2026-01-05", "IN_HOUSE", null, "Gudang", items)
            val nomor = dao.insert("2026-01-06", "IN_HOUSE", null, "Gudang", items)
            dao.setStatus(dao.getAllSuspend().single { it.nomor == nomor }.id, "IN_PROGRESS")
        }
        val proses = runBlocking { dao.getAllSuspend() }.single { it.status == "IN_PROGRESS" }
        rule.setContent { App() }
        rule.onNodeWithText("SPK").performClick()
        rule.waitFor(hasText(proses.nomor, substring = true))
        rule.onNodeWithContentDescription("Filter").performClick()
        // hasAnyAncestor(isDialog()) limits the match to the dialog's Status dropdown, so a Status
        // text outside it is not matched.
        rule.choose(dropdown("Status") and hasAnyAncestor(isDialog()), "PROSES")
        rule.onNodeWithText("Tampilkan").performClick()
        // onNodeWithText fails when more than one node matches, so this also proves only one SPK-
        // line remains after filtering.
        rule.onNodeWithText("SPK-", substring = true).assertTextContains(proses.nomor, substring = true)

        rule.onNodeWithContentDescription("Filter").performClick()
        rule.onNodeWithText("Excel").performClick()

        rule.waitFor(hasText("Excel (CSV) ditulis ke", substring = true))
        val csv = db.file.absoluteFile.parentFile.resolve("spk-export.csv").readLines()
        // A header plus one row shows the export kept the PROSES filter and wrote only the
        // filtered order.
        assertEquals(2, csv.size)
        // Each field is quoted. The null passed to insert becomes an empty quoted field, and
        // quantity 3.0 is written as 3.
        assertEquals("\"${proses.nomor}\",\"2026-01-06\",\"IN_HOUSE\",\"\",\"Gudang\",\"IN_PROGRESS\",\"B02\",\"Celana Hitam\",\"3\"", csv[1])
    }

    @Test
    fun incompleteSpkIsRefused() {
        openSpkForm()
        val before = savedCount()
        // Saving with no items is refused first. A zero quantity, and then Titip Produksi without
        // a rekanan, are each refused in turn.
        rule.onNodeWithText("Simpan").performClick()
        rule.onNodeWithText("SPK harus berisi minimal satu barang").assertExists()
        addItem("kemeja", "B01 - Kemeja Putih")
        rule.onNode(field("Jumlah")).performTextReplacement("0")
        rule.onNodeWithText("Simpan").performClick()
        rule.onNodeWithText("Jumlah barang harus angka lebih dari 0").assertExists()
        rule.onNode(field("Jumlah")).performTextReplacement("2")
        rule.choose(dropdown("Tipe Produksi"), "Titip Produksi")
        rule.onNodeWithText("Simpan").performClick()
        rule.onNodeWithText("Titip Produksi harus memilih rekanan").assertExists()
        // No refused attempt wrote a row.
        assertEquals(before, savedCount())
    }
}
