package ro.dortator

import android.graphics.Bitmap
import android.os.Looper
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import java.io.File
import java.time.Duration
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start on this host: Robolectric builds MainActivity, the main looper runs for a few
 * seconds, then the screen is written to target/screenshot.png and its texts are printed.
 * Run with the README's start command; the test command leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartApp {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        val seconds = System.getProperty("start.seconds", "6").toLong()
        repeat((seconds * 10).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(100)
        }
        rule.waitForIdle()
        val file = File("target/screenshot.png")
        file.outputStream().use {
            rule.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val nodes = rule.onAllNodes(SemanticsMatcher("any") { true }, useUnmergedTree = true)
            .fetchSemanticsNodes()
        println("Texts on the screen:")
        for (node in nodes) {
            node.config.getOrElse(SemanticsProperties.Text) { emptyList() }.forEach { println("  " + it.text) }
            node.config.getOrElse(SemanticsProperties.ContentDescription) { emptyList() }.forEach { println("  [$it]") }
        }
        println("Screenshot: ${file.absolutePath}")
    }
}
