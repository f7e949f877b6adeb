package snr.keikopos.db.entities

data class JenisEntity(val kode: String, val nama: String?)

data class LokasiEntity(val kode: String, val nama: String?)

data class UserEntity(val userId: String, val userName: String)

/** A partner that takes production orders; id 0 is one not saved yet. */
data class RekananEntity(val id: Long = 0, val nama: String, val alamat: String, val telepon: String)

data class SpkItemEntity(val kodeBrg: String, val namaBrg: String, val qty: Double)

/** A work order; tipe is IN_HOUSE or TITIP, status OPEN, IN_PROGRESS, COMPLETED or CANCELLED. */
data class SpkEntity(
    val id: Long,
    val nomor: String,
    val tanggal: String,
    val tipe: String,
    val rekananNama: String?,
    val lokasi: String,
    val status: String,
    val items: List<SpkItemEntity>
)
