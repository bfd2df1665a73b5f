/*
 * Tests liking and disliking from the player card against the reactions API of the StandIns
 * server, where other devices' reactions are posted directly with react(). The count buttons are
 * found by their text, so a visible 0 means the buttons are up on a track with no reactions yet.
 * api() reads the server's records to check what the app posted under this device's id. The test
 * reads that id back from the same preferences the app uses.
 */
package ro.dortator

import android.app.Application
import android.content.Context
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ro.dortator.data.DeviceIdentity
import ro.dortator.data.ReactionType

@RunWith(RobolectricTestRunner::class)
class ReactionsTest {
    @get:Rule(order = 0)
    val standIns = StandIns()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private val viewModel get() = ViewModelProvider(rule.activity)[PlayerViewModel::class.java]
    // The view model's application: the one the app's code reads its preferences from.
    private fun deviceId() = viewModel.getApplication<Application>()
        .getSharedPreferences("Radio80sPrefs", Context.MODE_PRIVATE).getString("persistent_device_id", null)!!

    @Test
    fun likeIsPostedCountedAndHighlighted() {
        // Both counts show 0 for the current track, 101, once its summary has loaded.
        rule.await("the reaction buttons") { rule.shows("0") }
        react(101, "like", "other-1"); react(101, "like", "other-2"); react(101, "dislike", "other-3")
        // Other devices' reactions show at the next summary fetch, 20 s on.
        rule.await("the other devices' reactions", maxMillis = 25_000) { rule.shows("2") && rule.shows("1") }
        // The like button shows the like count, so it is found by its text, 2.
        rule.onNodeWithText("2").performClick()
        rule.await("the new count") { rule.shows("3") && !rule.shows("1") }
        assertEquals(ReactionType.LIKE, viewModel.reactionState.value.myReaction)
        // The server's by_device list for this device holds the posted like with the current
        // track's id and label.
        assertTrue(api("api/reaction/by_device?device_id=${deviceId()}&limit=20&offset=0")
            .contains(""""track_id":101,"track_label":"Neon Harbor - Midnight Cassette","reaction":"like""""))
    }

    @Test
    fun aSendInFlightBlocksASecondOne() {
        rule.await("the summary") { rule.shows("0") }
        // Both sends run under the server object's lock. The first is seen in flight before the
        // second is tried. The summary afterwards holds one like and no dislike, so the second
        // send was dropped.
        synchronized(standIns.server) {
            viewModel.sendReaction(ReactionType.LIKE)
            rule.await("the send to start") { viewModel.reactionState.value.isSendingReaction }
            viewModel.sendReaction(ReactionType.DISLIKE)
        }
        rule.await("the send to end") { !viewModel.reactionState.value.isSendingReaction && rule.shows("1") }
        assertTrue(api("api/reaction/summary/101?device_id=${deviceId()}").contains(""""likes":1,"dislikes":0"""))
    }

    @Test
    fun failedPostIsRecordedHidesTheButtonsAndUnblocksSending() {
        rule.await("the summary") { rule.shows("0") }
        // With the server down the post fails. Its message lands in lastError, the count buttons
        // disappear, and the sending flag is cleared so later sends are not blocked.
        standIns.server.stop()
        viewModel.sendReaction(ReactionType.LIKE)
        rule.await("the error") { viewModel.lastError.value?.startsWith("Reaction Error:") == true }
        rule.await("the buttons to hide") { !rule.shows("0") }
        assertFalse(viewModel.reactionState.value.isSendingReaction)
    }

    @Test
    fun deviceIdIsKeptAcrossARestart() {
        val context = viewModel.getApplication<Application>()
        val id = DeviceIdentity.getId(context)
        assertEquals(id, deviceId())
        // 36 characters of lowercase hex digits and dashes, the length and alphabet of a UUID
        // string.
        assertTrue(id.matches(Regex("[0-9a-f-]{36}")))
        // A new process starts with no cached id: the stored one is read back.
        DeviceIdentity::class.java.getDeclaredField("deviceId").apply { isAccessible = true }.set(DeviceIdentity, null)
        assertEquals(id, DeviceIdentity.getId(context))
    }
}
