/*
 * Reads and writes the SQLite tables through KeikoDatabase.io, so each call runs as one
 * transaction on the IO dispatcher. KodeNamaDao serves every code-and-name table and builds each
 * row with a mapping function passed in; JenisDao and LokasiDao narrow it to two tables.
 * RekananDao handles partners. SpkDao loads work orders together with their items and writes a new
 * order with its items in one transaction. The table and column names are put into the SQL text,
 * while all values are bound as parameters.
 */
package snr.keikopos.db

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import snr.keikopos.db.entities.JenisEntity
import snr.keikopos.db.entities.LokasiEntity
import snr.keikopos.db.entities.RekananEntity
import snr.keikopos.db.entities.SpkEntity
import snr.keikopos.db.entities.SpkItemEntity

/** Reads a master-data table of a code and an optional name. */
open class KodeNamaDao<T>(
    private val db: KeikoDatabase,
    private val table: String,
    private val kodeColumn: String = "kode",
    private val namaColumn: String = "nama",
    private val row: (String, String?) -> T
) {
    /**
     * An empty query becomes the pattern "%%", which matches every non-null value, so this returns
     * the whole table ordered by code.
     */
    suspend fun getAllSuspend(): List<T> = search("")

    /** A cold flow: it reads the table when collected. */
    fun selectAllRows(): Flow<List<T>> = flow { emit(getAllSuspend()) }

    /** The rows whose code or name contains [query]. */
    suspend fun search(query: String): List<T> = db.io {
        // The query is wrapped in % on both sides, so a % or _ inside it also acts as a LIKE
        // wildcard. SQLite's LIKE ignores ASCII case, so "ab" also finds "AB".
        select(
            "SELECT $kodeColumn, $namaColumn FROM $table WHERE $kodeColumn LIKE ? OR $namaColumn LIKE ? ORDER BY $kodeColumn",
            "%$query%", "%$query%"
        ) { row(it.getString(1), it.getString(2)) }
    }
}

/**
 * The flow emits one snapshot per collection, so rows written later show up only when it is
 * collected again.
 */
class JenisDao(db: KeikoDatabase) : KodeNamaDao<JenisEntity>(db, "jenis", row = ::JenisEntity) {
    fun selectAll(): Flow<List<JenisEntity>> = selectAllRows()
}

/**
 * Both selectAll and the inherited selectAllRows exist here: the first sends name strings, the
 * second sends LokasiEntity rows.
 */
class LokasiDao(db: KeikoDatabase) : KodeNamaDao<LokasiEntity>(db, "lokasi", row = ::LokasiEntity) {
    /** Each lokasi as the report filter sends it: its nama, else its kode. */
    fun selectAll(): Flow<List<String>> = selectAllRows().map { rows -> rows.map { it.nama ?: it.kode } }
}

/**
 * Rows are keyed by a numeric id rather than a code, so this class does not use KodeNamaDao.
 */
class RekananDao(private val db: KeikoDatabase) {
    /**
     * The list is ordered by nama. Duplicate names are allowed and appear side by side.
     */
    suspend fun getAllSuspend(): List<RekananEntity> = db.io {
        select("SELECT id, nama, alamat, telepon FROM rekanan ORDER BY nama") {
            RekananEntity(it.getLong(1), it.getString(2), it.getString(3), it.getString(4))
        }
    }

    /** Adds [rekanan] when its id is 0, else saves it over the row with its id. */
    suspend fun save(rekanan: RekananEntity) = db.io {
        // An id of 0 marks a rekanan that has never been saved. An edited row keeps the id it was
        // loaded with, so the update hits that row.
        if (rekanan.id == 0L) {
            exec("INSERT INTO rekanan (nama, alamat, telepon) VALUES (?, ?, ?)", rekanan.nama, rekanan.alamat, rekanan.telepon)
        } else {
            exec("UPDATE rekanan SET nama = ?, alamat = ?, telepon = ? WHERE id = ?", rekanan.nama, rekanan.alamat, rekanan.telepon, rekanan.id)
        }
    }
}

class SpkDao(private val db: KeikoDatabase) {
    /**
     * Runs two queries in the same transaction. The items are read first and grouped by spk_id,
     * and each order then takes its own list. For example, item rows (7, A) and (7, B) become
     * items[7] = [A, B], kept in item-id order.
     */
    suspend fun getAllSuspend(): List<SpkEntity> = db.io {
        // Each row becomes a pair of spk_id and item, which the following groupBy splits into a
        // key and a value.
        val items = select("SELECT spk_id, kode_brg, nama_brg, qty FROM spk_item ORDER BY id") {
            it.getLong(1) to SpkItemEntity(it.getString(2), it.getString(3), it.getDouble(4))
        }.groupBy({ it.first }, { it.second })
        // Orders come newest id first. The LEFT JOIN keeps orders that have no rekanan_id, and for
        // those getString(5) gives a null rekananNama.
        select(
            "SELECT s.id, s.nomor, s.tanggal, s.tipe, r.nama, s.lokasi, s.status FROM spk s " +
                "LEFT JOIN rekanan r ON r.id = s.rekanan_id ORDER BY s.id DESC"
        ) {
            val id = it.getLong(1)
            // An order with no item rows gets an empty list instead of null.
            SpkEntity(id, it.getString(2), it.getString(3), it.getString(4), it.getString(5), it.getString(6), it.getString(7), items[id].orEmpty())
        }
    }

    /** Saves a new SPK with status OPEN and its items, and returns its new number. */
    suspend fun insert(tanggal: String, tipe: String, rekananId: Long?, lokasi: String, items: List<SpkItemEntity>): String = db.io {
        // The number comes from the highest existing id plus one. With max id 41 it is
        // "SPK-00042", and an empty table gives "SPK-00001". The nomor column is UNIQUE, so a
        // clash throws and io rolls back the whole insert.
        val nomor = "SPK-%05d".format(select("SELECT COALESCE(MAX(id), 0) + 1 FROM spk") { it.getLong(1) }.first())
        // exec returns last_insert_rowid(), which is this new row's id. The items below use it as
        // their spk_id.
        val id = exec(
            "INSERT INTO spk (nomor, tanggal, tipe, rekanan_id, lokasi, status) VALUES (?, ?, ?, ?, ?, 'OPEN')",
            nomor, tanggal, tipe, rekananId, lokasi
        )
        // The items are written in list order within the same transaction, so a failing item also
        // discards the SPK row.
        items.forEach { exec("INSERT INTO spk_item (spk_id, kode_brg, nama_brg, qty) VALUES (?, ?, ?, ?)", id, it.kodeBrg, it.namaBrg, it.qty) }
        // The generated number is returned rather than the id, because the caller shows it in its
        // message.
        nomor
    }

    /**
     * The status is written as given. The caller supplies one of its fixed status codes.
     */
    suspend fun setStatus(id: Long, status: String) = db.io { exec("UPDATE spk SET status = ? WHERE id = ?", status, id) }
}

