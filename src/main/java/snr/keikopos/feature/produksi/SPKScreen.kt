package snr.keikopos.feature.produksi
import androidx.compose.runtime.Composable
@Composable
fun SPKScreen(onBack: () -> Unit) {}
