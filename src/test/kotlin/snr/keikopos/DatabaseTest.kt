/*
 * Tests of the test database. A row written with raw SQL, including a NULL name, is read back
 * through a fresh KeikoDatabase on the same file. The goods DAO's picker search matches on code or
 * name.
 */
package snr.keikopos

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.JenisEntity
import snr.keikopos.models.v_BarangModel

class DatabaseTest {
    private val db = testDatabase

    @Test
    fun jenisWrittenToTheFileComesBackThroughTheFilterRead() = runBlocking {
        db.insert("INSERT INTO jenis (kode, nama) VALUES ('J1', 'Jahit'), ('J2', NULL)")
        assertEquals(listOf(JenisEntity("J1", "Jahit"), JenisEntity("J2", null)), KeikoDatabase(db.file).jenisDao().selectAll().first())
    }

    @Test
    fun pickerSearchMatchesCodeOrName() = runBlocking {
        db.insert("INSERT INTO barang (kode, nama) VALUES ('B01', 'Kemeja Putih'), ('B02', 'Celana Hitam')")
        val barang = db.barangDao()
        // "b01" finds B01, so the code match ignores case. "hitam" finds "Celana Hitam" from
        // inside the name, and an unmatched word gives an empty list.
        assertEquals(listOf(v_BarangModel("B01", "Kemeja Putih")), barang.search("b01"))
        assertEquals(listOf(v_BarangModel("B02", "Celana Hitam")), barang.search("hitam"))
        assertEquals(emptyList<v_BarangModel>(), barang.search("sepatu"))
    }
}
