/*
 * Shows the partner list and a form to add or edit a partner. TitleRow is the header shared with
 * the SPK screen. RekananScreen keeps the form, search text, message and loaded rows in local
 * state. The rows load once on entry and again after each save. Search filters the loaded list in
 * memory, and choosing a row's edit button copies that row, with its id, into the form, so the
 * next save updates it instead of inserting.
 */
package snr.keikopos.feature.produksi

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.RekananEntity
import snr.keikopos.global.CommonCompactButton
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.theme.TealDark

/** A screen's title with a back action; [actions] stand at its right end. */
@Composable
internal fun TitleRow(title: String, onBack: () -> Unit, actions: @Composable RowScope.() -> Unit = {}) {
    // The title takes the leftover width, which pushes the actions to the right end.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // The back arrow calls onBack. Navigation itself is up to the caller.
        IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Kembali") }
        // weight(1f) lets a long title shrink instead of pushing the actions out of the row.
        Text(title, style = MaterialTheme.typography.titleLarge, color = TealDark, modifier = Modifier.weight(1f))
        actions()
    }
}

/** The partners that take production orders: a form to add or edit one, and the searchable list. */
@Composable
fun RekananScreen(onBack: () -> Unit) {
    // remember keeps one DAO for as long as the screen stays in composition.
    val dao = remember { DatabaseHelper.getDatabase().rekananDao() }
    val scope = rememberCoroutineScope()
    // A new empty value is built on every recomposition, but a data class compares by value, so it
    // still equals the last one. Its id of 0 makes the next save an insert.
    val empty = RekananEntity(nama = "", alamat = "", telepon = "")
    var rows by remember { mutableStateOf(emptyList<RekananEntity>()) }
    // The form holds the id of the row being edited, or 0 for a new partner. RekananDao.save
    // branches on that id.
    var form by remember { mutableStateOf(empty) }
    var query by remember { mutableStateOf("") }
    var message by remember { mutableStateOf("") }
    // Keyed on Unit, so the list loads once each time the screen enters composition.
    LaunchedEffect(Unit) { rows = dao.getAllSuspend() }

    Column(
        Modifier.fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)
    ) {
        TitleRow("Rekanan", onBack)
        Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm), verticalAlignment = Alignment.CenterVertically) {
            CommonCompactOutlinedInput(form.nama, { form = form.copy(nama = it) }, "Nama", Modifier.weight(1f))
            CommonCompactOutlinedInput(form.alamat, { form = form.copy(alamat = it) }, "Alamat", Modifier.weight(1f))
            CommonCompactOutlinedInput(form.telepon, { form = form.copy(telepon = it) }, "Telepon", Modifier.weight(1f))
            CommonCompactButton("Simpan", {
                // Only the name is required. An empty alamat or telepon is saved as an empty
                // string, which meets the NOT NULL columns.
                if (form.nama.isBlank()) {
                    message = "Nama rekanan wajib diisi"
                } else {
                    // The save runs before the form is cleared and the list reloaded. If save
                    // throws, the steps after it do not run and the form keeps what was typed.
                    scope.launch {
                        dao.save(form)
                        form = empty
                        // The list is reloaded from the table rather than patched in memory, so
                        // its order and its ids match the stored rows.
                        rows = dao.getAllSuspend()
                        message = "Rekanan disimpan"
                    }
                }
            })
            // While a row is being edited, cancel leaves editing without saving.
            if (form.id != 0L) IconButton(onClick = { form = empty }, content = rekananCancelIcon)
        }
        // The message stays on screen until another action replaces it.
        if (message.isNotEmpty()) Text(message, color = MaterialTheme.colorScheme.secondary)
        CommonCompactOutlinedInput(query, { query = it }, "Cari rekanan", Modifier.fillMaxWidth(), trailingIcon = rekananSearchIcon)
        // The search matches nama only, ignoring case, and an empty query shows every row.
        rows.filter { it.nama.contains(query, ignoreCase = true) }.forEach { rekanan ->
            Card(Modifier.fillMaxWidth()) {
                Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(rekanan.nama, fontWeight = FontWeight.Bold)
                        // Address and phone are joined with a middle dot even when either one is
                        // empty.
                        Text("${rekanan.alamat} · ${rekanan.telepon}")
                    }
                    // Editing copies the row, id included, into the form. Typing then changes only
                    // the form, until Simpan writes it back.
                    IconButton(onClick = { form = rekanan }, content = rekananEditIcon)
                }
            }
        }
    }
}
