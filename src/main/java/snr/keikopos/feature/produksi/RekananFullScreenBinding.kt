/*
 * Shows RekananScreen as a Voyager Screen inside ResponsiveScaleBox and CommonGradientBackground,
 * with its back action popping this screen.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.ResponsiveScaleBox
import snr.keikopos.global.CommonGradientBackground

class RekananFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        // currentOrThrow throws when no Navigator is provided, so this screen must be shown from
        // inside a Voyager Navigator.
        val navigator = LocalNavigator.currentOrThrow
        ResponsiveScaleBox {
            CommonGradientBackground {
                RekananScreen(onBack = { navigator.pop() })
            }
        }
    }
}
