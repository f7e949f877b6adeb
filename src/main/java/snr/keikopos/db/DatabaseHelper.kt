package snr.keikopos.db

import java.io.File

object DatabaseHelper {
    /** The database file: system property keikopos.db, else variable KEIKOPOS_DB, else ~/keikopos.db. */
    private val shared by lazy {
        val path = System.getProperty("keikopos.db") ?: System.getenv("KEIKOPOS_DB")
        KeikoDatabase(File(path ?: File(System.getProperty("user.home"), "keikopos.db").path))
    }

    fun getDatabase(): KeikoDatabase = shared
}
