/*
 * Shows SPKScreen as a Voyager Screen inside ResponsiveScaleBox and CommonGradientBackground, with
 * its back action popping this screen.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.ResponsiveScaleBox
import snr.keikopos.global.CommonGradientBackground

class SPKFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        ResponsiveScaleBox {
            CommonGradientBackground {
                // pop() removes this screen from the navigator stack, so back returns to the
                // screen beneath it.
                SPKScreen(onBack = { navigator.pop() })
            }
        }
    }
}
