/*
 * A UI test that starts the whole App and checks that its root menu opens both the SPK and Rekanan
 * screens. Each screen is recognised by its own search field. The test also checks that the back
 * button returns to a menu still offering both entries.
 */
package snr.keikopos

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Test

class AppTest : DatabaseUiTest() {
    @Test
    fun rootReachesBothScreensAndBack() {
        rule.setContent { App() }
        rule.onNodeWithText("SPK").performClick()
        rule.onNode(field("Cari nomor atau rekanan")).assertExists()
        rule.onNodeWithContentDescription("Kembali").performClick()
        rule.onNodeWithText("Rekanan").performClick()
        rule.onNode(field("Cari rekanan")).assertExists()
        rule.onNodeWithContentDescription("Kembali").performClick()
        rule.onNodeWithText("SPK").assertExists()
        rule.onNodeWithText("Rekanan").assertExists()
    }
}
