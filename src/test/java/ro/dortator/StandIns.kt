package ro.dortator

import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import java.nio.file.Path
import java.time.Duration
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import stubs.DeviceAudio
import stubs.StationServer

/**
 * Starts the station stand-in on the default playlist and installs the device's decoder before
 * each test; the stand-in's clock starts at [startMillis] and runs on with Robolectric's clock.
 */
class StandIns(private val startMillis: Long = START) : ExternalResource() {
    @Volatile private var offset = 0L
    lateinit var server: StationServer

    fun clock() = System.currentTimeMillis() + offset

    fun setClock(millis: Long) {
        offset = millis - System.currentTimeMillis()
    }

    override fun before() {
        DeviceAudio.install()
        setClock(startMillis)
        server = StationServer(
            StationServer.readPlaylist(Path.of("stubs/playlist.tsv")),
            ::clock,
            Path.of("target/stubs"),
        )
        server.start()
    }

    override fun after() = server.stop()

    companion object {
        /** The default playlist lasts 1722 s: this is 30 s into its first track, three cycles in. */
        const val START = (3 * 1722 + 30) * 1000L
    }
}

/**
 * Runs Robolectric's clock and the main looper on for [millis], 100 ms a step, in step with real
 * time: the coroutines' delays on Dispatchers.IO wait real time.
 */
fun ComposeTestRule.runFor(millis: Long) {
    repeat((millis / 100).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(100)
    }
    waitForIdle()
}

/** Runs the clock on until [condition] holds, failing after [maxMillis] of Robolectric time. */
fun ComposeTestRule.await(what: String, maxMillis: Long = 20_000, condition: () -> Boolean) {
    var waited = 0L
    while (!condition()) {
        check(waited < maxMillis) { "Timed out waiting for $what" }
        runFor(100)
        waited += 100
    }
}

fun ComposeTestRule.shows(text: String) = onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

fun ComposeTestRule.showsIcon(description: String) =
    onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty()
