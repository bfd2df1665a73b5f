package ro.dortator

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start on this host: the station stand-in and the device's decoder stand-in come up,
 * Robolectric builds MainActivity, the main looper runs for a few seconds, then the screen is written to target/screenshot.png and its texts are printed.
 * Run with the README's start command; the test command leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartApp {
    @get:Rule(order = 0)
    val standIns = StandIns(System.currentTimeMillis())

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        val seconds = System.getProperty("start.seconds", "6").toLong()
        rule.runFor(seconds * 1000)
        // -Dstart.tap=Settings,Radio Staff taps those texts in turn, as a person would.
        System.getProperty("start.tap")?.split(",")?.forEach {
            rule.onNodeWithText(it).performClick()
            rule.runFor(2000)
        }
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
