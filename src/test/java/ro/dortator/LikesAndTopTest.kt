/*
 * Drives the Likes and Top tabs of MainActivity under Robolectric against the server that StandIns
 * starts with 25 tracks, posting reactions through react() as other devices would. Rule order
 * matters: StandIns (order 0) brings the server up before the activity (order 1) is built. The
 * tests read LikesViewModel and TopViewModel state through ViewModelProvider and use await(),
 * which steps the clocks until a condition holds. One test renders EvolutionBadgeView on its own
 * to check the label each value maps to.
 */
package ro.dortator

import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.lifecycle.ViewModelProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ro.dortator.data.DeviceIdentity
import ro.dortator.ui.EvolutionBadgeView
import stubs.StationServer.Track

/**
 * A fixed phone-sized screen, so which list rows get composed does not depend on the host's
 * defaults.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class LikesAndTopTest {
    @get:Rule(order = 0)
    val standIns = StandIns(tracks = (1..25).map { Track(it, "Artist $it", "Title $it", 200, "1980", true) })

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * These are getters rather than stored values. Each read asks the provider for the activity's
     * view model, which the provider creates on the first read.
     */
    private val likes get() = ViewModelProvider(rule.activity)[LikesViewModel::class.java]
    private val top get() = ViewModelProvider(rule.activity)[TopViewModel::class.java]

    /**
     * Reacts from this device's own id to every track: a dislike for track 1 and likes for tracks
     * 2..25. All 25 therefore belong in this device's Likes list.
     */
    private fun reactOnAllTracks() {
        val me = DeviceIdentity.getId(rule.activity)
        for (track in 1..25) react(track, if (track == 1) "dislike" else "like", me)
    }

    @Test
    fun likesTabReachesEveryPageOfTheDevicesReactions() {
        reactOnAllTracks()
        rule.onNodeWithText("Likes").performClick()
        // Newest reactions come first, so track 25 heads the first page of 20.
        rule.await("the first page") { rule.shows("Artist 25 - Title 25") }
        assertTrue(rule.shows("Like • 1970-01-01"))
        // Scrolling toward the end of the first 20 rows asks for the next page, after which the
        // list holds all 25.
        rule.onNode(hasScrollToIndexAction()).performScrollToIndex(19)
        rule.await("the second page") { likes.uiState.value.items.size == 25 }
        rule.onNode(hasScrollToIndexAction()).performScrollToIndex(24)
        rule.await("the last reaction") { rule.shows("Artist 1 - Title 1") && rule.shows("Dislike • 1970-01-01") }
    }

    @Test
    fun pagingAppendsIgnoresALoadInFlightAndRefreshStartsOver() {
        reactOnAllTracks()
        // The view model alone, as the Likes tab would first build it: no list asks for pages.
        rule.await("the first page") { likes.uiState.value.items.size == 20 && !likes.uiState.value.isLoading }
        // Both calls are made back to back under the server object's lock. The list below holding
        // each id once, from 25 down to 1, shows that the second call appended nothing.
        synchronized(standIns.server) {
            likes.loadLikes(false)
            likes.loadLikes(false)
        }
        rule.await("the second page") { !likes.uiState.value.isLoading }
        assertEquals((25 downTo 1).toList(), likes.uiState.value.items.map { it.trackId })
        // With all 25 loaded, one more append gets an empty page. That ends paging: canLoadMore
        // turns false and the list stays at 25.
        likes.loadLikes(false)
        rule.await("an empty page") { !likes.uiState.value.isLoading }
        assertEquals(25 to false, likes.uiState.value.items.size to likes.uiState.value.canLoadMore)
        // A refresh (true) starts again from the first page, so the list holds 20 and can load
        // more again.
        likes.loadLikes(true)
        rule.await("the refresh") { !likes.uiState.value.isLoading }
        assertEquals(20 to true, likes.uiState.value.items.size to likes.uiState.value.canLoadMore)
    }

    @Test
    fun topTabShowsTheRankingAndPullToRefreshReloadsIt() {
        // Likes come from distinct device ids: track 5 gets 3, track 7 gets 2 and track 9 gets 1.
        // That ranks them first, second and third, all shown as NEW in a first ranking.
        for (device in 1..3) react(5, "like", "d$device")
        for (device in 1..2) react(7, "like", "d$device")
        react(9, "like", "d1")
        rule.onNodeWithText("Top").performClick()
        rule.await("the ranking") { rule.shows("Artist 5 - Title 5") }
        listOf("Top 25 Tracks", "1.", "2.", "3.", "Artist 7 - Title 7", "Artist 9 - Title 9").forEach { assertTrue(it, rule.shows(it)) }
        rule.onAllNodesWithText("NEW").assertCountEquals(3)
        // Three more devices lift track 9 to 4 likes, above track 5 (3) and track 7 (2).
        for (device in 2..4) react(9, "like", "d$device")
        // A downward swipe on the scrollable list is the pull-to-refresh gesture.
        rule.onNode(hasScrollToIndexAction()).performTouchInput { swipeDown() }
        rule.await("the new ranking") { top.uiState.value.items.firstOrNull()?.trackLabel == "Artist 9 - Title 9" }
        // Evolution is the move since the previous ranking. Track 9 goes from third to first (+2),
        // while tracks 5 and 7 each drop one place (-1).
        assertEquals(listOf("+2" to 4, "-1" to 3, "-1" to 2), top.uiState.value.items.map { it.evolution to it.likes })
    }

    @Test
    fun errorsOfferRetryAndEmptyListsSaySo() {
        // While the server is stopped both tabs show their errors. Once it runs again, Retry loads
        // empty lists, because this test posted no reactions.
        standIns.server.stop()
        rule.onNodeWithText("Likes").performClick()
        rule.await("the Likes error") { rule.shows("API not available. Try again!") }
        rule.onNodeWithText("Top").performClick()
        rule.await("the Top error") { rule.shows("No top available, try again!") }
        standIns.server.start()
        rule.onNodeWithText("Retry").performClick()
        rule.await("the empty Top") { rule.shows("Top is not available right now.") }
        rule.onNodeWithText("Likes").performClick()
        rule.onNodeWithText("Retry").performClick()
        rule.await("no reactions") { rule.shows("No reactions yet.") }
    }

    @Test
    fun evolutionBadgeMapsEachValue() {
        // setContent replaces the app's screen with the badges alone, and runs on the UI thread.
        rule.runOnUiThread {
            rule.activity.setContent {
                Column { listOf("+3", "-2", "=", "0", "new", "N/E", "x", null).forEach { EvolutionBadgeView(it) } }
            }
        }
        // Read against the inputs above: "=" and "0" both give S, "new" and "N/E" both give NEW,
        // and "x" and null both give "-". Meanwhile "+3" and "-2" each show their bare digit once.
        mapOf("3" to 1, "2" to 1, "S" to 2, "NEW" to 2, "-" to 2).forEach { (label, count) ->
            rule.onAllNodesWithText(label).assertCountEquals(count)
        }
    }
}
