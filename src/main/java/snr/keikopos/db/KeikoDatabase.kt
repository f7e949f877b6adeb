/*
 * Opens one JDBC connection to a SQLite file, creates any tables that are missing, and hands out
 * DAO objects bound to this database. Every DAO call goes through io, which takes a lock on the
 * connection, switches off autocommit, runs the block, and commits it or rolls it back. Inside
 * that block the select and exec helpers bind their arguments by position and read the results.
 */
package snr.keikopos.db

import java.io.File
import java.sql.Connection
import java.sql.DriverManager
import java.sql.ResultSet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.keikopos.db.entities.JenisEntity
import snr.keikopos.db.entities.LokasiEntity
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.SupplierModel
import snr.keikopos.models.v_BarangModel

/**
 * The text is split on ";" before it runs, so no statement may contain a semicolon of its own. IF
 * NOT EXISTS makes it harmless to run again on an existing file.
 */
private val SCHEMA = """
    CREATE TABLE IF NOT EXISTS jenis (kode TEXT PRIMARY KEY, nama TEXT);
    CREATE TABLE IF NOT EXISTS lokasi (kode TEXT PRIMARY KEY, nama TEXT);
    CREATE TABLE IF NOT EXISTS users (user_id TEXT PRIMARY KEY, user_name TEXT);
    CREATE TABLE IF NOT EXISTS akun (kode TEXT PRIMARY KEY, nama TEXT);
    CREATE TABLE IF NOT EXISTS supplier (kode TEXT PRIMARY KEY, nama TEXT);
    CREATE TABLE IF NOT EXISTS customer (kode TEXT PRIMARY KEY, nama TEXT);
    CREATE TABLE IF NOT EXISTS barang (kode TEXT PRIMARY KEY, nama TEXT);
    CREATE TABLE IF NOT EXISTS rekanan (id INTEGER PRIMARY KEY AUTOINCREMENT, nama TEXT NOT NULL, alamat TEXT NOT NULL, telepon TEXT NOT NULL);
    CREATE TABLE IF NOT EXISTS spk (id INTEGER PRIMARY KEY AUTOINCREMENT, nomor TEXT NOT NULL UNIQUE, tanggal TEXT NOT NULL,
        tipe TEXT NOT NULL, rekanan_id INTEGER REFERENCES rekanan(id), lokasi TEXT NOT NULL, status TEXT NOT NULL);
    CREATE TABLE IF NOT EXISTS spk_item (id INTEGER PRIMARY KEY AUTOINCREMENT, spk_id INTEGER NOT NULL REFERENCES spk(id),
        kode_brg TEXT NOT NULL, nama_brg TEXT NOT NULL, qty REAL NOT NULL)
"""

/** The local SQLite database; every read and write runs on Dispatchers.IO, one at a time. */
class KeikoDatabase(val file: File) {
    /**
     * The connection opens and the schema runs in the constructor, so building a KeikoDatabase
     * touches the file right away. A failure throws from the constructor.
     */
    private val connection: Connection = DriverManager.getConnection("jdbc:sqlite:${file.path}").apply {
        // Runs each piece of SCHEMA as a separate statement on one Statement, which is then
        // closed.
        createStatement().use { st -> SCHEMA.split(";").forEach { st.executeUpdate(it) } }
    }

    fun jenisDao() = JenisDao(this)
    fun lokasiDao() = LokasiDao(this)
    /**
     * A user without a user_name shows its user_id as the name.
     */
    fun userDao() = KodeNamaDao(this, "users", "user_id", "user_name") { id, name -> UserEntity(id, name ?: id) }
    /**
     * Akun rows come back as plain pairs of kode to display name, with the name falling back to
     * kode.
     */
    fun akunDao() = KodeNamaDao(this, "akun") { kode, nama -> kode to (nama ?: kode) }
    fun supplierDao() = KodeNamaDao(this, "supplier") { kode, nama -> SupplierModel(kode, nama ?: kode) }
    fun customerDao() = KodeNamaDao(this, "customer") { kode, nama -> CustomerModel(kode, nama ?: kode) }
    fun barangDao() = KodeNamaDao(this, "barang") { kode, nama -> v_BarangModel(kode, nama ?: kode) }
    fun rekananDao() = RekananDao(this)
    fun spkDao() = SpkDao(this)

    /** Runs [block] on the one connection, off the UI thread, as one transaction. */
    internal suspend fun <T> io(block: Connection.() -> T): T = withContext(Dispatchers.IO) {
        // The lock keeps two coroutines from sharing the transaction state of the one connection.
        // The block is not a suspend function, so it cannot yield while it holds the lock.
        synchronized(connection) {
            // With autocommit off, every statement in the block belongs to one transaction.
            connection.autoCommit = false
            try {
                connection.block().also { connection.commit() }
            } catch (e: Exception) {
                // The rollback discards every write the block made before the failure, and the
                // original exception is thrown again to the caller.
                connection.rollback()
                throw e
            } finally {
                // Autocommit is turned back on whether the block succeeded or failed.
                connection.autoCommit = true
            }
        }
    }
}

/**
 * Binds args to the placeholders in order, starting at JDBC index 1, and maps each result row
 * through row. No rows gives an empty list.
 */
internal fun <T> Connection.select(sql: String, vararg args: Any?, row: (ResultSet) -> T): List<T> =
    prepareStatement(sql).use { st ->
        args.forEachIndexed { i, arg -> st.setObject(i + 1, arg) }
        // The ResultSet and the statement are both closed before the list is returned, so row must
        // copy values out rather than keep rs.
        st.executeQuery().use { rs -> buildList { while (rs.next()) add(row(rs)) } }
    }

/** Runs one write and returns the row id that it inserted, if any. */
internal fun Connection.exec(sql: String, vararg args: Any?): Long {
    // The statement is closed before the row id is read.
    prepareStatement(sql).use { st ->
        args.forEachIndexed { i, arg -> st.setObject(i + 1, arg) }
        st.executeUpdate()
    }
    // last_insert_rowid() reports the latest insert on this connection. After an UPDATE it returns
    // an older id, and callers that update ignore it.
    return select("SELECT last_insert_rowid()") { it.getLong(1) }.first()
}
