/*
 * Follows the player card and the Radio tab as the station server moves through its playlist,
 * driven by the StandIns clock rather than real track lengths. setClock moves the server's idea of
 * now, and the app's polling then picks up the new track. The tests read PlayerViewModel for what
 * the screen can't check exactly: time left, progress and the last error.
 */
package ro.dortator

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NowPlayingTest {
    @get:Rule(order = 0)
    val standIns = StandIns()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private val viewModel get() = ViewModelProvider(rule.activity)[PlayerViewModel::class.java]

    @Test
    fun cardAndRadioTabFollowTheStation() {
        rule.await("the current track") { rule.shows("Midnight Cassette") }
        assertTrue(rule.shows("Neon Harbor"))
        assertTrue(rule.shows("The Velvet Signals - Paper Satellites"))
        assertTrue(rule.shows("Neon Harbor - Midnight Cassette"))
        // Ten tracks of history come; five show, newest first.
        val recent = listOf("Cobalt Avenue - Heatwave Radio", "Nova Kids - Walkman Weekend", "Golden Dial - Telephone Skies",
            "Static Parade - Arcade Rain", "Mira Vale - Summer on Channel 9")
        recent.forEach { assertTrue(it, rule.shows(it)) }
        // Only five of the ten history entries show, so the sixth newest must be absent.
        assertTrue(!rule.shows("Laser Tide - Chrome Hearts Club"))

        // Three full cycles of the 1722 s playlist, plus the 214 s first track, plus 5 s lands 5 s
        // into the second track.
        standIns.setClock((3 * 1722 + 214 + 5) * 1000L)
        rule.await("the next track within a poll", maxMillis = 11_000) { rule.shows("Paper Satellites") }
    }

    @Test
    fun playPauseAndResume() {
        rule.await("playback") { rule.showsIcon("Pause") }
        rule.onNodeWithContentDescription("Pause").performClick()
        rule.await("pause") { rule.showsIcon("Play") }
        rule.onNodeWithContentDescription("Play").performClick()
        rule.await("resume") { rule.showsIcon("Pause") }
    }

    @Test
    fun progressFollowsElapsedAndDuration() {
        // Both conditions are awaited because timeLeftText is checked for content before it is
        // read.
        rule.await("playback and the track") { rule.showsIcon("Pause") && viewModel.timeLeftText.value.isNotEmpty() }
        // The first track is 214 s long; the stand-in's clock tells how much of it has played.
        val first = viewModel.timeLeftText.value
        // Seconds played of the first track are the clock minus three full cycles. At the default
        // start of 3 * 1722 * 1000 + 30 000 ms that gives 30 s, leaving about 184 s.
        val played = (standIns.clock() - 3 * 1722 * 1000L) / 1000
        val left = first.split(":").let { (m, s) -> m.toLong() * 60 + s.toLong() }
        // A one-second margin on either side covers rounding and the clock moving between the two
        // reads.
        assertTrue("$first after $played s", left in 214 - played - 1..214 - played + 1)
        assertTrue(rule.shows(first))
        val progress = viewModel.progress.value
        rule.runFor(3000)
        assertTrue(viewModel.progress.value > progress)
        // Comparing the strings works because both are mm:ss with two-digit fields, so "03:01"
        // sorts below "03:04".
        assertTrue(viewModel.timeLeftText.value < first)
    }

    @Test
    fun pollErrorIsRecordedAndPollingGoesOn() {
        rule.await("the current track") { rule.shows("Midnight Cassette") }
        // With the server down, the next poll fails and its message is kept in lastError with the
        // prefix "API Error:".
        standIns.server.stop()
        rule.await("the error", maxMillis = 12_000) { viewModel.lastError.value?.startsWith("API Error:") == true }
        // The clock moves to the second track before the restart, so recovery shows up as the
        // title change. The successful poll must also clear lastError.
        standIns.setClock((3 * 1722 + 214 + 5) * 1000L)
        standIns.server.start()
        rule.await("recovery", maxMillis = 12_000) { rule.shows("Paper Satellites") }
        assertEquals(null, viewModel.lastError.value)
    }
}
