package snr.keikopos

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.performClick
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.exec

/** This test JVM's database, in a new temporary file (each test class runs in its own JVM). */
val testDatabase: KeikoDatabase by lazy {
    System.setProperty("keikopos.db", File.createTempFile("keikopos", ".db").apply { deleteOnExit() }.path)
    DatabaseHelper.getDatabase()
}

/** A Compose test whose program opens [testDatabase]. */
abstract class DatabaseUiTest {
    @get:Rule
    val rule = createComposeRule()
    val db = testDatabase
}

/** Writes master data as a user would with sqlite3. */
fun KeikoDatabase.insert(sql: String, vararg args: Any?) {
    runBlocking { io { exec(sql, *args) } }
}

/** The text field labelled [label]. */
fun field(label: String) = hasSetTextAction() and hasText(label)

/** The read-only dropdown field labelled [label]. */
fun dropdown(label: String) = hasText(label) and hasClickAction()

fun ComposeContentTestRule.waitFor(matcher: SemanticsMatcher) =
    waitUntil(5_000) { onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

/** Opens the [index]th dropdown that [dropdownField] finds and picks [option] from its menu. */
fun ComposeContentTestRule.choose(dropdownField: SemanticsMatcher, option: String, index: Int = 0) {
    onAllNodes(dropdownField)[index].performClick()
    val item = hasText(option) and hasAnyAncestor(isPopup())
    waitFor(item)
    onNode(item).performClick()
}
