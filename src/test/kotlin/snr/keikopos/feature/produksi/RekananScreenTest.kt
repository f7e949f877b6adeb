/*
 * UI tests of the Rekanan screen, reached from the App root and checked both on screen and in the
 * database file. Each save is followed by a wait for the saved name, so the next step acts on the
 * refreshed list. savedNames reads through a fresh KeikoDatabase on the same file rather than
 * through the UI.
 */
package snr.keikopos.feature.produksi

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import snr.keikopos.App
import snr.keikopos.DatabaseUiTest
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.field
import snr.keikopos.waitFor

class RekananScreenTest : DatabaseUiTest() {
    private fun openRekanan() {
        rule.setContent { App() }
        rule.onNodeWithText("Rekanan").performClick()
    }

    private fun savedNames() = runBlocking { KeikoDatabase(db.file).rekananDao().getAllSuspend().map { it.nama } }

    @Test
    fun addEditAndSearch() {
        openRekanan()
        for ((nama, alamat) in listOf("CV Jahit Rapi" to "Jl. Melati 3", "UD Konveksi Sari" to "Jl. Mawar 9")) {
            rule.onNode(field("Nama")).performTextInput(nama)
            rule.onNode(field("Alamat")).performTextInput(alamat)
            rule.onNodeWithText("Simpan").performClick()
            rule.waitFor(hasText(nama))
        }

        // "konv" matches "UD Konveksi Sari" regardless of case and hides the other entry. Clearing
        // the search brings both back.
        rule.onNode(field("Cari rekanan")).performTextInput("konv")
        rule.onNodeWithText("UD Konveksi Sari").assertExists()
        rule.onNodeWithText("CV Jahit Rapi").assertDoesNotExist()
        rule.onNode(field("Cari rekanan")).performTextReplacement("")

        // The edit control is found as the clickable node beside the row's name.
        rule.onNode(hasClickAction() and hasAnySibling(hasText("CV Jahit Rapi"))).performClick()
        rule.onNode(field("Nama")).performTextReplacement("CV Jahit Rapi Baru")
        rule.onNodeWithText("Simpan").performClick()
        rule.waitFor(hasText("CV Jahit Rapi Baru"))
        // Editing updates the row instead of adding one, so exactly two names remain, in this
        // order.
        assertEquals(listOf("CV Jahit Rapi Baru", "UD Konveksi Sari"), savedNames())
    }

    @Test
    fun emptyNameIsRefused() {
        openRekanan()
        val before = savedNames()
        rule.onNode(field("Alamat")).performTextInput("Jl. Kosong")
        rule.onNodeWithText("Simpan").performClick()
        rule.onNodeWithText("Nama rekanan wajib diisi").assertExists()
        // The refusal shows a message and leaves the saved names unchanged.
        assertEquals(before, savedNames())
    }
}
