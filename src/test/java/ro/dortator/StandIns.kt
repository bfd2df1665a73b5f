package ro.dortator

import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import java.nio.file.Path
import java.time.Duration
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import ro.dortator.data.DeviceIdentity
import stubs.DeviceAudio
import stubs.StationServer

/**
 * Starts the station stand-in on [tracks] (the default playlist) and installs the device's decoder
 * before each test; the stand-in's clock starts at [startMillis] and runs on with Robolectric's.
 */
class StandIns(
    private val startMillis: Long = START,
    private val tracks: List<StationServer.Track> = StationServer.readPlaylist(Path.of("stubs/playlist.tsv")),
) : ExternalResource() {
    @Volatile private var offset = 0L
    lateinit var server: StationServer

    fun clock() = System.currentTimeMillis() + offset

    fun setClock(millis: Long) {
        offset = millis - System.currentTimeMillis()
    }

    override fun before() {
        // Robolectric clears the preferences before each test, as on a new install: so is the
        // process's cached device id.
        DeviceIdentity::class.java.getDeclaredField("deviceId").apply { isAccessible = true }.set(DeviceIdentity, null)
        DeviceAudio.install()
        setClock(startMillis)
        server = StationServer(tracks, ::clock, Path.of("target/stubs"))
        server.start()
    }

    override fun after() = server.stop()

    companion object {
        /** The default playlist lasts 1722 s: this is 30 s into its first track, three cycles in. */
        const val START = (3 * 1722 + 30) * 1000L
    }
}

/**
 * Runs Robolectric's clock and the main looper on for [millis] in 10 ms steps (the player's thread
 * works every 10 ms), in step with real time, as the coroutines' delays on Dispatchers.IO wait
 * real time; Compose's clock follows every 100 ms.
 */
fun ComposeTestRule.runFor(millis: Long) {
    repeat((millis / 100).toInt()) {
        repeat(10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
        mainClock.advanceTimeBy(100, ignoreFrameDuration = true)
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

private val http = OkHttpClient()

/** Calls the reactions stand-in at its host name, as another device would. */
fun api(path: String, body: String? = null): String {
    val request = Request.Builder().url("https://radio80s-api.example/$path")
    body?.let { request.post(it.toRequestBody("application/json".toMediaType())) }
    return http.newCall(request.build()).execute().use { it.body.string() }
}

fun react(track: Int, reaction: String, device: String) =
    api("api/reaction", """{"track_id":$track,"reaction":"$reaction","device_id":"$device","source":"test"}""")
