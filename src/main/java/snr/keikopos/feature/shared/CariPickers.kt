/*
 * Three search pickers, for suppliers, customers and goods, share one generic list: each passes a
 * title, the matching DAO from the database and a function that turns a row into its label.
 * CariList keeps the typed query and the rows found in remembered state. It reruns the DAO's
 * search whenever the query changes and shows the results in a scrolling column, where a tap hands
 * the row to the caller. The close button only calls onDismiss. Picking a row never dismisses by
 * itself, so the caller decides whether the picker stays open.
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.KodeNamaDao
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.SupplierModel
import snr.keikopos.models.v_BarangModel

@Composable
fun CariSupplier(onDismissRequest: () -> Unit, onSupplierPicked: (SupplierModel) -> Unit) {
    CariList("Cari Supplier", DatabaseHelper.getDatabase().supplierDao(), { "${it.kode} - ${it.nama}" }, onDismissRequest, onSupplierPicked)
}

@Composable
fun CariCustomer(onDismiss: () -> Unit, onCustomerSelected: (CustomerModel) -> Unit) {
    CariList("Cari Customer", DatabaseHelper.getDatabase().customerDao(), { "${it.kode} - ${it.nama}" }, onDismiss, onCustomerSelected)
}

@Composable
fun CariBarang(onDismiss: () -> Unit, onBarangSelected: (v_BarangModel) -> Unit) {
    // Goods are labelled from KodeBrg and NamaBrg, the field names of v_BarangModel; suppliers and
    // customers use kode and nama, all as "code - name".
    CariList("Cari Barang", DatabaseHelper.getDatabase().barangDao(), { "${it.KodeBrg} - ${it.NamaBrg}" }, onDismiss, onBarangSelected)
}

/** A search over [dao]'s rows by code or name; a tap on a row hands it to [onPick]. */
@Composable
private fun <T> CariList(title: String, dao: KodeNamaDao<T>, label: (T) -> String, onDismiss: () -> Unit, onPick: (T) -> Unit) {
    var query by remember { mutableStateOf("") }
    var rows by remember { mutableStateOf(emptyList<T>()) }
    // LaunchedEffect keyed on query cancels a running search and starts a new one on each change,
    // so only the latest query's result is assigned to rows. Until that search returns, rows still
    // holds the previous result.
    LaunchedEffect(query) { rows = dao.search(query) }
    Column(Modifier.fillMaxWidth().padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(title, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            TextButton(onClick = onDismiss) { Text("Tutup") }
        }
        CommonCompactOutlinedInput(query, { query = it }, "Kode atau nama", Modifier.fillMaxWidth())
        // The message sits above the list whenever rows is empty, including the moment before the
        // first search returns.
        if (rows.isEmpty()) Text("Tidak ditemukan", Modifier.padding(8.dp))
        // The height cap gives the LazyColumn a bounded height, which Compose requires if it is
        // placed inside a vertically scrolling parent.
        LazyColumn(Modifier.heightIn(max = 360.dp)) {
            // clickable comes before padding, so the whole padded, full-width row responds to a
            // tap and not just its text.
            items(rows) { row -> Text(label(row), Modifier.fillMaxWidth().clickable { onPick(row) }.padding(8.dp)) }
        }
    }
}
