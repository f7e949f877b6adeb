/*
 * Builds the report filter's input fields in Compose: a from/to date pair with an optional
 * compare-mode toggle, dropdowns that show labels but send codes, and a read-only field that
 * reacts to a tap. SalesViewModel loads the jenis and lokasi rows as StateFlows, in the list form
 * that the dropdowns take as options. PeriodPresets turns a period label into a from/to LocalDate
 * pair through the util helpers.
 */
package snr.keikopos.feature.laporan

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.datetime.LocalDate
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.JenisEntity
import snr.keikopos.db.entities.LokasiEntity
import snr.keikopos.global.CommonCompactButton
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.CommonExposedDropdown
import snr.keikopos.global.CommonInputDate
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.util.mapLabelToDateFilter
import snr.keikopos.util.periodDates

/** The jenis and lokasi rows of the database, for the report filter. */
class SalesViewModel(db: KeikoDatabase = DatabaseHelper.getDatabase()) {
    /**
     * SupervisorJob keeps a failure in one of the two flows from cancelling the other, and both
     * queries are collected on the IO dispatcher.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Eagerly starts collecting when the object is built, so value is the empty list until the
     * first query result arrives.
     */
    val jenis: StateFlow<List<JenisEntity>> = db.jenisDao().selectAll().stateIn(scope, SharingStarted.Eagerly, emptyList())
    val lokasi: StateFlow<List<LokasiEntity>> = db.lokasiDao().selectAllRows().stateIn(scope, SharingStarted.Eagerly, emptyList())
}

/** The period presets of the report filter; null for the custom choices. */
internal object PeriodPresets {
    fun getPeriodDates(period: String, today: LocalDate) = periodDates(mapLabelToDateFilter(period), today)
    /**
     * Delegates to getPeriodDates, so both give the same pair or null for the same label and date.
     */
    fun getRegularPeriodDates(period: String, today: LocalDate) = getPeriodDates(period, today)
}

@Composable
fun UnifiedDateRangeFilter(
    dari: String,
    sampai: String,
    onDariChange: (String) -> Unit,
    onSampaiChange: (String) -> Unit,
    label: String,
    showCompareMode: Boolean,
    isCompareMode: Boolean,
    onCompareModeChange: (Boolean) -> Unit
) {
    // Date strings are cut to ten characters, so "2026-11-01 00:00:00" shows as "2026-11-01", and
    // a shorter string is shown whole.
    Column(Modifier.padding(bottom = 12.dp)) {
        Text(label, fontWeight = FontWeight.Bold, fontSize = 13.sp)
        Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
            CommonInputDate(dari.take(10), onDariChange, "Dari", Modifier.weight(1f))
            CommonInputDate(sampai.take(10), onSampaiChange, "Sampai", Modifier.weight(1f))
        }
        if (showCompareMode) {
            Text("Mode Perbandingan", fontWeight = FontWeight.Bold, fontSize = 13.sp)
            Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
                // The entry equal to isCompareMode is drawn in the primary color and the other in
                // surfaceVariant. A tap sends its choice even when that choice is already
                // selected.
                listOf(true to "Ya", false to "Tidak").forEach { (choice, text) ->
                    val color = if (isCompareMode == choice) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant
                    CommonCompactButton(text, { onCompareModeChange(choice) }, color)
                }
            }
        }
    }
}

/** The jenis rows as "kode - nama"; a choice sends its kode. */
@Composable
fun JenisFilterDropdown(options: List<JenisEntity>, selectedKode: String, onKodeChange: (String) -> Unit) {
    // A null nama falls back to the kode, so kode "B" with no name shows as "B - B".
    SimpleDropdown("Jenis", options, selectedKode, onKodeChange, { "${it.kode} - ${it.nama ?: it.kode}" }, { it.kode })
}

/** Shows [displayTransform] of each option and sends [codeTransform] of the chosen one; [placeholder] stands for a blank value. */
@Composable
fun <T> SimpleDropdown(
    label: String,
    options: List<T>,
    selectedValue: String,
    onValueChange: (String) -> Unit,
    displayTransform: (T) -> String,
    codeTransform: (T) -> String = displayTransform,
    placeholder: String = ""
) {
    // With option kode "A" and nama "Alat", selectedValue "A" shows "A - Alat". A code with no
    // matching option shows as the raw code, and a blank value shows the placeholder.
    val shown = options.firstOrNull { codeTransform(it) == selectedValue }?.let(displayTransform) ?: selectedValue.ifBlank { placeholder }
    CommonExposedDropdown(
        shown,
        label,
        listOfNotNull(placeholder.ifEmpty { null }) + options.map(displayTransform),
        { chosen -> onValueChange(options.firstOrNull { displayTransform(it) == chosen }?.let(codeTransform) ?: "") },
        modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp)
    )
}

/** A read-only field; a tap anywhere on it calls [onClick]. */
@Composable
fun FilterTextField(label: String, value: String, placeholder: String, onClick: () -> Unit) {
    Box(Modifier.fillMaxWidth().padding(bottom = 12.dp).clip(RoundedCornerShape(CommonUiDimens.cornerSm))) {
        CommonCompactOutlinedInput(
            value = value.ifEmpty { placeholder },
            onValueChange = {},
            label = label,
            modifier = Modifier.fillMaxWidth(),
            readOnly = true,
            trailingIcon = ReportFilterIcons.searchIcon
        )
        // This box is drawn after the input and fills its size, so it sits on top and takes a tap
        // anywhere on the field, including the icon.
        Box(Modifier.matchParentSize().clickable(onClick = onClick))
    }
}
