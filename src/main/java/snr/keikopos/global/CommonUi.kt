/*
 * Compose building blocks for the screens: dimension constants, full-size wrappers, a
 * height-capped modal bottom sheet, and thin wrappers over Material 3 rows, radio buttons,
 * buttons, text fields and an exposed dropdown. The wrappers fix a few defaults, such as
 * single-line fields, compact button padding and a text colour chosen for contrast, and pass the
 * rest straight to Material. The dropdown keeps only its open or closed flag. The caller owns the
 * chosen value and receives each choice through onValueChange. The date input is a plain text
 * field whose label names the format; it parses nothing.
 */
package snr.keikopos.global

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.unit.dp

object CommonUiDimens {
    val spacingSm = 8.dp
    val cornerSm = 4.dp
}

/**
 * Fills all available space and places content in a Box at its top-start; no scaling is applied
 * here.
 */
@Composable
fun ResponsiveScaleBox(content: @Composable () -> Unit) {
    Box(Modifier.fillMaxSize()) { content() }
}

@Composable
fun CommonGradientBackground(content: @Composable () -> Unit) {
    // The gradient runs from the current scheme's surface colour at the top to primaryContainer at
    // the bottom, so it follows whichever MaterialTheme colours are in effect.
    val top = MaterialTheme.colorScheme.surface
    val bottom = MaterialTheme.colorScheme.primaryContainer
    Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(top, bottom)))) { content() }
}

/** A bottom sheet shown while [show] is true; its content is at most [heightRatio] of the window. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommonResponsiveSheet(
    show: Boolean = true,
    onDismiss: () -> Unit,
    sheetState: SheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    heightRatio: Float = 0.9f,
    content: @Composable ColumnScope.() -> Unit
) {
    // When show is false nothing is composed, so the sheet vanishes without its hide animation.
    // skipPartiallyExpanded in the default state opens it straight to full height.
    if (!show) return
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState) {
        BoxWithConstraints {
            // BoxWithConstraints exposes the height the sheet offers. With the default ratio 0.9
            // and 800 dp available, the column is capped at 720 dp and scrolls past that.
            Column(Modifier.heightIn(max = maxHeight * heightRatio).verticalScroll(rememberScrollState())) { content() }
        }
    }
}

@Composable
fun MsRow(
    modifier: Modifier = Modifier,
    verticalAlignment: Alignment.Vertical = Alignment.Top,
    content: @Composable RowScope.() -> Unit
) {
    Row(modifier = modifier, verticalAlignment = verticalAlignment, content = content)
}

@Composable
fun MsRadioButton(selected: Boolean, onClick: () -> Unit) {
    RadioButton(selected = selected, onClick = onClick)
}

/**
 * The fill defaults to the theme's primary colour. The text colour comes from the fill's
 * luminance: 0.8 gives black, 0.3 gives white, and exactly 0.5 gives white because the test is
 * strictly greater.
 */
@Composable
fun CommonCompactButton(text: String, onClick: () -> Unit, backgroundColor: Color = MaterialTheme.colorScheme.primary) {
    // Dark text on light fills, white text on dark ones.
    val textColor = if (backgroundColor.luminance() > 0.5f) Color.Black else Color.White
    // Content padding of 12 by 4 dp is smaller than Button's default, which keeps the button
    // compact.
    Button(
        onClick = onClick,
        colors = ButtonDefaults.buttonColors(containerColor = backgroundColor, contentColor = textColor),
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp)
    ) { Text(text) }
}

@Composable
fun CommonCompactOutlinedInput(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    readOnly: Boolean = false,
    trailingIcon: (@Composable () -> Unit)? = null
) {
    // Always single-line, so the field keeps one row's height; label is shown as the floating
    // label.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        modifier = modifier,
        readOnly = readOnly,
        trailingIcon = trailingIcon,
        singleLine = true
    )
}

/** Shows [value]; choosing an option sends its text to [onValueChange] and closes the menu. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommonExposedDropdown(
    value: String,
    label: String,
    options: List<String>,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // Only whether the menu is open lives here. The shown text comes from value, so a choice
    // appears only once the caller passes it back.
    var expanded by remember { mutableStateOf(false) }
    ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = { expanded = it }, modifier = modifier) {
        // The no-op onValueChange plus readOnly means typing cannot change the text. The
        // PrimaryNotEditable anchor makes a tap on the field toggle the menu.
        OutlinedTextField(
            value = value,
            onValueChange = {},
            readOnly = true,
            singleLine = true,
            label = { Text(label) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
            modifier = Modifier.menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable).fillMaxWidth()
        )
        // Tapping outside the menu closes it without calling onValueChange.
        ExposedDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // An empty option is drawn as a single space, but onValueChange still receives the
            // option itself, empty string included.
            options.forEach { option ->
                DropdownMenuItem(
                    text = { Text(option.ifEmpty { " " }) },
                    onClick = {
                        onValueChange(option)
                        expanded = false
                    }
                )
            }
        }
    }
}

/** A date typed as yyyy-MM-dd text. */
@Composable
fun CommonInputDate(value: String, onValueChange: (String) -> Unit, label: String, modifier: Modifier = Modifier) {
    // Only the label changes: label "Dari" shows "Dari (yyyy-MM-dd)". The text is never parsed or
    // checked, so any typed string reaches onValueChange.
    CommonCompactOutlinedInput(value = value, onValueChange = onValueChange, label = "$label (yyyy-MM-dd)", modifier = modifier)
}
