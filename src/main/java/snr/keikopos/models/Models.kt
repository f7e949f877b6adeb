/*
 * Plain code-and-name holders, compared by value as data classes.
 */
package snr.keikopos.models

data class SupplierModel(val kode: String, val nama: String)

data class CustomerModel(val kode: String, val nama: String)

@Suppress("ClassName")
data class v_BarangModel(val KodeBrg: String, val NamaBrg: String)
