/*
 * Starts a Compose Desktop app: one window titled "Kasir" hosts a Voyager Navigator whose first
 * screen is HomeScreen. HomeScreen's two buttons push the SPK and Rekanan screens onto that
 * navigator's back stack.
 */
package snr.keikopos

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.feature.produksi.RekananFullScreenBinding
import snr.keikopos.feature.produksi.SPKFullScreenBinding

/** The root screen: it opens the SPK and Rekanan screens. */
object HomeScreen : Screen {
    @Composable
    override fun Content() {
        // Throws if no Navigator encloses this screen, so HomeScreen must be shown through the
        // Navigator that App sets up.
        val navigator = LocalNavigator.currentOrThrow
        Column(
            Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Each tap pushes a new screen instance, so going back pops to this menu.
            Button(onClick = { navigator.push(SPKFullScreenBinding()) }) { Text("SPK") }
            Button(onClick = { navigator.push(RekananFullScreenBinding()) }) { Text("Rekanan") }
        }
    }
}

@Composable
fun App() {
    // HomeScreen is the root of the back stack, so popping from the first pushed screen returns
    // here.
    MaterialTheme { Navigator(HomeScreen) }
}

/**
 * Closing the window ends the whole application, not just the window.
 */
fun main() = application {
    Window(onCloseRequest = ::exitApplication, title = "Kasir") { App() }
}
