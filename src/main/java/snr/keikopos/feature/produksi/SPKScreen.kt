/*
 * Lists production orders and creates new ones. SPKScreen loads every SPK, then filters in memory
 * by the search text and by an SpkFilter. The SPK filter button opens ReportFilterDialog on a copy
 * of that filter, pendingFilter, which becomes the active filter only on export, and an EXCEL
 * export also writes the visible orders to a CSV file. The new-order form is SpkForm, which edits
 * an SpkDraft kept by the screen. The screen checks the draft, saves it through SpkDao.insert,
 * then reloads. A row's status dropdown writes the change at once and reloads.
 */
package snr.keikopos.feature.produksi

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import java.io.File
import kotlin.time.Clock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.RekananEntity
import snr.keikopos.db.entities.SpkEntity
import snr.keikopos.db.entities.SpkItemEntity
import snr.keikopos.feature.laporan.ReportFilterDialog
import snr.keikopos.global.CommonCompactButton
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.CommonExposedDropdown
import snr.keikopos.global.CommonInputDate
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.models.v_BarangModel
import snr.keikopos.theme.ErrorSoft

/**
 * Maps each stored tipe code to its label. A code missing from the map is shown as it is stored.
 */
private val tipeLabels = mapOf("IN_HOUSE" to "In House", "TITIP" to "Titip Produksi")
/**
 * The choices of each row's status dropdown, in this order.
 */
private val statusCodes = listOf("OPEN", "IN_PROGRESS", "COMPLETED", "CANCELLED")

/** An SPK being filled in; each item pairs the product with its quantity as typed. */
private data class SpkDraft(
    val tanggal: String,
    val tipe: String = "IN_HOUSE",
    val lokasi: String = "",
    val rekanan: RekananEntity? = null,
    val items: List<Pair<v_BarangModel, String>> = emptyList()
)

/** The report filter's values for this screen; an empty value means all. */
private data class SpkFilter(
    val dari: String = "",
    val sampai: String = "",
    val jenis: String = "",
    val lokasi: String = "",
    val status: String = "",
    val tipe: String = ""
) {
    // Dates are compared as yyyy-MM-dd strings, which sort the same way as the dates, and both
    // bounds are inclusive. A filter from "2024-05-01" up to an empty sampai keeps every SPK dated
    // that day or later. Both jenis and tipe, when set, are tested against the SPK's tipe.
    fun matches(spk: SpkEntity) =
        (dari.isEmpty() || spk.tanggal >= dari.take(10)) && (sampai.isEmpty() || spk.tanggal <= sampai.take(10)) &&
            (jenis.isEmpty() || spk.tipe == jenis) && (tipe.isEmpty() || spk.tipe == tipe) &&
            (lokasi.isEmpty() || spk.lokasi == lokasi) && (status.isEmpty() || spk.status == status)
}

/**
 * Drops a trailing ".0" only, so 2.0 becomes "2" and 2.5 stays "2.5".
 */
private fun Double.qtyText() = toString().removeSuffix(".0")

/** Writes one row per SPK item, with a header, next to the database file. */
private fun writeCsv(db: KeikoDatabase, spks: List<SpkEntity>): File {
    // Every field is quoted and inner quotes are doubled, so a"b is written as "a""b". Commas and
    // line breaks therefore stay inside their field.
    fun csv(vararg fields: String) = fields.joinToString(",") { "\"" + it.replace("\"", "\"\"") + "\"" }
    // The file sits in the database file's folder and has a fixed name, so each export overwrites
    // the last one.
    val file = File(db.file.absoluteFile.parentFile, "spk-export.csv")
    // One header line, then one line per item with its order's fields repeated. An order without
    // items writes no line.
    val lines = listOf(csv("Nomor", "Tanggal", "Tipe", "Rekanan", "Lokasi", "Status", "KodeBrg", "NamaBrg", "Qty")) +
        spks.flatMap { s -> s.items.map { csv(s.nomor, s.tanggal, s.tipe, s.rekananNama.orEmpty(), s.lokasi, s.status, it.kodeBrg, it.namaBrg, it.qty.qtyText()) } }
    // Lines are joined with \n, and the file ends with a newline.
    file.writeText(lines.joinToString("\n", postfix = "\n"))
    return file
}

/** The work orders: the list with its search, status and report filter, and the form for a new one. */
@Composable
fun SPKScreen(onBack: () -> Unit) {
    val navigator = LocalNavigator.currentOrThrow
    // The one shared database, fetched once and kept for as long as the screen stays in
    // composition.
    val db = remember { DatabaseHelper.getDatabase() }
    val scope = rememberCoroutineScope()
    var rows by remember { mutableStateOf(emptyList<SpkEntity>()) }
    // The search text survives recreation of the screen's state, along with the filter below.
    var query by rememberSaveable { mutableStateOf("") }
    var filter by rememberSaveable { mutableStateOf(SpkFilter()) }
    // Null means the filter dialog is closed. While it is open, the dialog edits this copy, and
    // the active filter is left alone until export.
    var pendingFilter by remember { mutableStateOf<SpkFilter?>(null) }
    // Saveable, so the form outlives a trip to the Rekanan screen.
    var draft by rememberSaveable { mutableStateOf<SpkDraft?>(null) }
    var message by remember { mutableStateOf("") }
    // Replaces the list with a fresh read. Saving a new SPK and changing a status both call it so
    // the list matches the table.
    suspend fun reload() {
        rows = db.spkDao().getAllSuspend()
    }
    LaunchedEffect(Unit) { reload() }
    // An SPK is shown when it passes the filter and its nomor or rekanan name contains the query,
    // ignoring case. An empty query matches every order, since every string contains "".
    fun visible(f: SpkFilter) = rows.filter {
        f.matches(it) && (it.nomor.contains(query, true) || it.rekananNama.orEmpty().contains(query, true))
    }

    Column(
        Modifier.fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)
    ) {
        TitleRow("SPK", onBack) {
            // The dialog opens from the filter in force, so its fields start from the current
            // choices.
            IconButton(onClick = { pendingFilter = filter }) { Icon(Icons.Default.FilterList, "Filter") }
            // Starts a draft dated today in the system time zone, formatted as yyyy-MM-dd. This
            // replaces any draft already open.
            IconButton(onClick = {
                draft = SpkDraft(Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date.toString())
            }, content = spkCreateIcon)
        }
        if (message.isNotEmpty()) Text(message, color = MaterialTheme.colorScheme.secondary)
        // The form is shown only while a draft exists. Cancelling or saving sets the draft to
        // null, which hides it.
        draft?.let { current ->
            SpkForm(
                db = db,
                draft = current,
                onChange = { draft = it },
                onAddRekanan = { navigator.push(RekananFullScreenBinding()) },
                onCancel = { draft = null },
                onSave = {
                    val items = current.items.map { (barang, qty) -> SpkItemEntity(barang.KodeBrg, barang.NamaBrg, qty.toDoubleOrNull() ?: 0.0) }
                    when {
                        // The checks run in order and only the first failure is reported. An empty
                        // item list is caught before the quantity check.
                        items.isEmpty() -> message = "SPK harus berisi minimal satu barang"
                        // Quantity text that does not parse becomes 0.0 and fails here, and so do
                        // "0" and "-1". The test is written as !(qty > 0) so that "NaN", which
                        // parses to NaN, also fails.
                        items.any { !(it.qty > 0) } -> message = "Jumlah barang harus angka lebih dari 0"
                        // An in-house order needs no partner. A titip order is rejected until a
                        // rekanan is picked.
                        current.tipe == "TITIP" && current.rekanan == null -> message = "Titip Produksi harus memilih rekanan"
                        else -> scope.launch {
                            // Only a titip order stores a rekanan id. An in-house order saves null
                            // even if a partner was picked before the tipe changed.
                            val rekananId = current.rekanan?.id.takeIf { current.tipe == "TITIP" }
                            // The draft is cleared only after the insert returns, so a failed
                            // insert leaves the form open with what was entered.
                            val nomor = db.spkDao().insert(current.tanggal, current.tipe, rekananId, current.lokasi, items)
                            draft = null
                            reload()
                            message = "SPK $nomor disimpan"
                        }
                    }
                }
            )
        }
        // The search field changes only what is shown and never triggers a new read.
        CommonCompactOutlinedInput(query, { query = it }, "Cari nomor atau rekanan", Modifier.fillMaxWidth(), trailingIcon = spkSearchIcon)
        visible(filter).forEach { spk ->
            Card(Modifier.fillMaxWidth()) {
                Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        // The header line falls back to the raw tipe code when the map has no
                        // label for it.
                        Text("${spk.nomor} · ${spk.tanggal} · ${tipeLabels[spk.tipe] ?: spk.tipe}", fontWeight = FontWeight.Bold)
                        // Missing rekanan and an empty lokasi are both shown as "-".
                        Text("Rekanan: ${spk.rekananNama ?: "-"} · Lokasi: ${spk.lokasi.ifEmpty { "-" }}")
                        // Items are joined with ", " and quantities go through qtyText, so 3.0 is
                        // shown as "3".
                        Text(spk.items.joinToString { "${it.namaBrg} × ${it.qty.qtyText()}" })
                    }
                    // A status change is written at once, with no confirmation, and the list is
                    // then reloaded to show it.
                    CommonExposedDropdown(spk.status, "Status", statusCodes, { status ->
                        scope.launch {
                            db.spkDao().setStatus(spk.id, status)
                            reload()
                        }
                    }, Modifier.width(200.dp))
                }
            }
        }
    }

    // The dialog lives outside the scrolling column and is composed only while pendingFilter is
    // non-null.
    pendingFilter?.let { f ->
        ReportFilterDialog(
            reportName = "SPK",
            db = db,
            onDismiss = { pendingFilter = null },
            onExport = { tipe ->
                filter = f
                pendingFilter = null
                if (tipe == "EXCEL") {
                    // The export rows are taken before the coroutine starts, using the filter
                    // being applied and the search text at that moment.
                    val spks = visible(f)
                    // The CSV is written on the IO dispatcher, and the message then shows the full
                    // path of the file.
                    scope.launch { message = "Excel (CSV) ditulis ke " + withContext(Dispatchers.IO) { writeCsv(db, spks) }.path }
                }
            },
            dari = f.dari,
            sampai = f.sampai,
            selectedJenis = f.jenis,
            selectedLokasi = f.lokasi,
            selectedStatus = f.status,
            selectedTipeProduksi = f.tipe,
            onDariChange = { pendingFilter = pendingFilter?.copy(dari = it) },
            onSampaiChange = { pendingFilter = pendingFilter?.copy(sampai = it) },
            onJenisChange = { pendingFilter = pendingFilter?.copy(jenis = it) },
            onLokasiChange = { pendingFilter = pendingFilter?.copy(lokasi = it) },
            onSortChange = {},
            onStatusChange = { pendingFilter = pendingFilter?.copy(status = it) },
            onTipeProduksiChange = { pendingFilter = pendingFilter?.copy(tipe = it) }
        )
    }
}

/**
 * Only the product search text and the option lists are kept inside the form. Every draft change
 * goes up through onChange, and save and cancel are left to the caller. The rekanan options load
 * each time the form enters composition.
 */
@Composable
private fun SpkForm(
    db: KeikoDatabase,
    draft: SpkDraft,
    onChange: (SpkDraft) -> Unit,
    onAddRekanan: () -> Unit,
    onCancel: () -> Unit,
    onSave: () -> Unit
) {
    // The names come from LokasiDao.selectAll, each lokasi's nama or else its kode, and are read
    // once when collection starts.
    val lokasiOptions by remember { db.lokasiDao().selectAll() }.collectAsState(emptyList())
    var rekananOptions by remember { mutableStateOf(emptyList<RekananEntity>()) }
    var productQuery by remember { mutableStateOf("") }
    var products by remember { mutableStateOf(emptyList<v_BarangModel>()) }
    LaunchedEffect(Unit) { rekananOptions = db.rekananDao().getAllSuspend() }
    // Keyed on the query, so each keystroke cancels the search that is running and starts a new
    // one. A blank query clears the results without reading.
    LaunchedEffect(productQuery) { products = if (productQuery.isBlank()) emptyList() else db.barangDao().search(productQuery) }

    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
            Text("SPK Baru", fontWeight = FontWeight.Bold)
            Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
                CommonInputDate(draft.tanggal, { onChange(draft.copy(tanggal = it)) }, "Tanggal", Modifier.weight(1f))
                // The dropdown works on labels and maps the chosen one back to its code. getValue
                // needs draft.tipe to be a key of tipeLabels, and the draft only ever takes tipe
                // values from those keys.
                CommonExposedDropdown(tipeLabels.getValue(draft.tipe), "Tipe Produksi", tipeLabels.values.toList(), { label ->
                    onChange(draft.copy(tipe = tipeLabels.entries.first { it.value == label }.key))
                }, Modifier.weight(1f))
                // The leading "" option lets the lokasi be set back to empty.
                CommonExposedDropdown(draft.lokasi, "Lokasi", listOf("") + lokasiOptions, { onChange(draft.copy(lokasi = it)) }, Modifier.weight(1f))
            }
            // Switching away from TITIP hides this row but keeps draft.rekanan. The save then
            // ignores that partner for in-house orders.
            if (draft.tipe == "TITIP") {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    val chosen = draft.rekanan
                    if (chosen != null) {
                        Text("Rekanan: ${chosen.nama}", Modifier.weight(1f))
                        IconButton(onClick = { onChange(draft.copy(rekanan = null)) }, content = spkRemoveIcon)
                    } else {
                        // A chosen name is matched back to the first rekanan with that name, so
                        // partners with the same name resolve to the first one listed.
                        CommonExposedDropdown("", "Pilih Rekanan", rekananOptions.map { it.nama }, { nama ->
                            onChange(draft.copy(rekanan = rekananOptions.first { it.nama == nama }))
                        }, Modifier.weight(1f))
                    }
                    // Opens the Rekanan screen. The draft is saveable, so it survives the round
                    // trip.
                    IconButton(onClick = onAddRekanan, content = spkAddRekananIcon)
                }
            }
            CommonCompactOutlinedInput(productQuery, { productQuery = it }, "Cari produk", Modifier.fillMaxWidth(), trailingIcon = spkProductSearchIcon)
            // At most ten matches are listed.
            products.take(10).forEach { barang ->
                Text("${barang.KodeBrg} - ${barang.NamaBrg}", Modifier.fillMaxWidth().clickable {
                    // Adds the product with quantity "1". Picking the same product again adds a
                    // second, separate item.
                    onChange(draft.copy(items = draft.items + (barang to "1")))
                    // Clearing the query also empties the result list, through the effect keyed on
                    // productQuery.
                    productQuery = ""
                }.padding(8.dp))
            }
            // Items are addressed by their position, so editing or removing one leaves the others
            // untouched.
            draft.items.forEachIndexed { index, (barang, qty) ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("${barang.KodeBrg} - ${barang.NamaBrg}", Modifier.weight(1f))
                    // The typed text is stored as is. It is parsed only on save, so partial input
                    // such as "1." is kept while typing.
                    CommonCompactOutlinedInput(qty, { value ->
                        onChange(draft.copy(items = draft.items.mapIndexed { i, item -> if (i == index) barang to value else item }))
                    }, "Jumlah", Modifier.width(120.dp))
                    // Removes only the item at this position, so an identical product added twice
                    // loses just one entry.
                    IconButton(onClick = { onChange(draft.copy(items = draft.items.filterIndexed { i, _ -> i != index })) }, content = spkRemoveItemIcon)
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
                // Cancel discards the draft without asking for confirmation.
                CommonCompactButton("Batal", onCancel, ErrorSoft)
                CommonCompactButton("Simpan", onSave)
            }
        }
    }
}
