/*
 * Checks that the reaction buttons follow track changes. Three 12 s tracks make a 36 s cycle, and
 * 3 600 000 ms is exactly 100 cycles, so the clock starts at the beginning of One. The station
 * then moves to Two and Three while the test waits. Two's summary must be fetched anew. Three
 * cannot be liked, so it hides the buttons and leaves reactionState at its default.
 */
package ro.dortator

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.lifecycle.ViewModelProvider
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StationServer.Track

@RunWith(RobolectricTestRunner::class)
class ReactionsTrackChangeTest {
    // Tracks of 12 s, so that they change while the stream plays on; the clock starts on the first.
    @get:Rule(order = 0)
    val standIns = StandIns(3_600_000, listOf(Track(1, "A", "One", 12, "1980", true),
        Track(2, "B", "Two", 12, "1981", true), Track(3, "C", "Three", 12, "1982", false)))

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun trackChangeLoadsTheNewSummaryAndAnUnlikeableTrackHidesThem() {
        // Reactions are posted only on track 2, so the counts 1 and 2 can appear only after the
        // change to Two.
        react(2, "like", "other-1"); react(2, "dislike", "other-2"); react(2, "dislike", "other-3")
        rule.await("the buttons of the first track") { rule.shows("One") && rule.shows("0") }
        rule.await("the second track's counts", maxMillis = 25_000) {
            rule.shows("Two") && rule.shows("1") && rule.shows("2") && !rule.shows("0")
        }
        rule.await("no buttons on a track that can't be liked", maxMillis = 25_000) {
            rule.shows("Three") && !rule.shows("1") && !rule.shows("2")
        }
        assertEquals(ReactionState(), ViewModelProvider(rule.activity)[PlayerViewModel::class.java].reactionState.value)
    }
}
