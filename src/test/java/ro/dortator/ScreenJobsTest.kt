/*
 * Checks screen behaviour that needs no station data: tab highlighting, the settings sub-tabs and
 * zoomed pictures, the links they open, and the background chosen by horizontal swipes. Helpers
 * read a text's resolved style, read the saved background index from preferences, swipe across the
 * root, and take the intent a click started. No StandIns rule runs, so the Likes and Top tabs show
 * their error texts.
 */
package ro.dortator

import android.content.Context
import android.content.Intent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.font.FontWeight
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class ScreenJobsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * GetTextLayoutResult hands the text node's layout to the lambda. Its input style holds the
     * colour and weight Compose resolved. The unmerged tree is searched so the match is the
     * label's own text node.
     */
    private fun style(text: String) = mutableListOf<TextLayoutResult>().also { results ->
        rule.onNodeWithText(text, useUnmergedTree = true)
            .performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(results) }
    }.single().layoutInput.style

    /**
     * Returns -1 when no index has been saved.
     */
    private fun savedBackground() =
        rule.activity.getSharedPreferences("bg_prefs", Context.MODE_PRIVATE).getInt("bg_index", -1)

    /**
     * With no distance the swipe crosses the root from edge to edge. With a distance it starts at
     * the centre and moves that many pixels. runFor lets the result settle before preferences are
     * read.
     */
    private fun swipe(left: Boolean, distancePx: Float? = null) {
        rule.onRoot().performTouchInput {
            val end = if (distancePx == null) (if (left) this.left else right) else centerX + if (left) -distancePx else distancePx
            if (left) swipeLeft(startX = if (distancePx == null) right else centerX, endX = end)
            else swipeRight(startX = if (distancePx == null) this.left else centerX, endX = end)
        }
        rule.runFor(300)
    }

    private fun openedUri(click: () -> Unit): String {
        click()
        // Under Robolectric started activities are recorded rather than launched, and
        // nextStartedActivity returns the one the click fired.
        val intent = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        return intent.dataString!!
    }

    @Test
    fun tabsShowTheirContentAndHighlightTheSelectedOne() {
        // Each text appears only on its own tab, so seeing it confirms the switch.
        val content = mapOf("Likes" to "API not available. Try again!", "Top" to "No top available, try again!",
            "Settings" to "Owner / Developer", "Radio" to "Now Playing")
        for ((tab, text) in content) {
            rule.onNodeWithText(tab).performClick()
            rule.await("the $tab tab") { rule.shows(text) }
            for (other in content.keys) {
                val selected = other == tab
                // The tab name is the assertion message, so a failure names the label with the
                // wrong style. The selected tab must have the accent colour and bold weight, and
                // every other tab white and normal.
                assertEquals(other, if (selected) Color(0xFFC04000) else Color.White, style(other).color)
                assertEquals(other, if (selected) FontWeight.Bold else FontWeight.Normal, style(other).fontWeight)
            }
        }
    }

    @Test
    fun settingsSubTabsAndAZoomedPicture() {
        rule.onNodeWithText("Settings").performClick()
        assertTrue(rule.shows("Owner Radio 80's"))
        // Clicking a profile picture, found by its description, opens a zoomed copy, and clicking
        // that copy closes it.
        rule.onNodeWithContentDescription("Alex Marin").performClick()
        rule.await("the zoomed picture") { rule.showsIcon("Zoomed profile picture") }
        rule.onNodeWithContentDescription("Zoomed profile picture").performClick()
        rule.await("the picture to close") { !rule.showsIcon("Zoomed profile picture") }
        rule.onNodeWithText("Radio Staff").performClick()
        rule.await("the staff") { rule.shows("DJ Vinyl") && rule.shows("Voice-Over (Radio 80's)") && !rule.shows("Owner Radio 80's") }
        rule.onNodeWithContentDescription("Mihai Stan").performScrollTo().performClick()
        rule.await("the zoomed picture") { rule.showsIcon("Zoomed profile picture") }
    }

    @Test
    fun settingsLinksOpenTheirUris() {
        rule.onNodeWithText("Settings").performClick()
        // Each owner link, found by its content description, must open an ACTION_VIEW intent with
        // exactly this URI, including the encoded message text.
        val owner = mapOf("Facebook" to "https://www.facebook.com/example.owner", "LinkedIn" to "https://www.linkedin.com/in/example-owner/",
            "Radio 80s Website" to "https://radio80s.example",
            "WhatsApp" to "https://wa.me/+40700000001/?text=Hi!%20I'd%20like%20to%20chat%20about%20Radio%2080's.")
        owner.forEach { (description, uri) ->
            assertEquals(uri, openedUri { rule.onNodeWithContentDescription(description).performScrollTo().performClick() })
        }
        assertEquals("mailto:alex.marin@mail.example", openedUri { rule.onNodeWithText("alex.marin@mail.example").performClick() })
        rule.onNodeWithText("Radio Staff").performClick()
        assertEquals("mailto:mihai.stan@mail.example", openedUri { rule.onNodeWithText("mihai.stan@mail.example").performScrollTo().performClick() })
        // Several staff entries share the same icons, so the index picks which entry's link is
        // checked.
        assertEquals("https://www.facebook.com/example.dj",
            openedUri { rule.onAllNodesWithContentDescription("Facebook")[0].performScrollTo().performClick() })
        assertEquals("https://wa.me/+40700000003/?text=Hi!%20I'd%20like%20to%20chat%20about%20Radio%2080's.",
            openedUri { rule.onAllNodesWithContentDescription("WhatsApp")[1].performScrollTo().performClick() })
    }

    @Test
    fun mailAddressesWithNoMailAppLeaveTheAppRunning() {
        // With checkActivities(true), starting an activity that nothing resolves throws, as on a
        // device with no mail app. The mail clicks below must not end the app, so the staff page
        // still shows afterwards.
        shadowOf(rule.activity.application).checkActivities(true)
        rule.onNodeWithText("Settings").performClick()
        rule.onNodeWithText("alex.marin@mail.example").performClick()
        rule.onNodeWithText("Radio Staff").performClick()
        rule.onNodeWithText("mihai.stan@mail.example").performScrollTo().performClick()
        assertTrue(rule.shows("DJ Vinyl"))
    }

    @Test
    fun swipesWrapRoundAndTheChoiceIsKeptAcrossARestart() {
        // One left swipe moves from background 0 to 1 and saves it.
        swipe(left = true)
        assertEquals(1, savedBackground())
        // From 1, two right swipes go to 0 and then wrap to 5, the last index.
        swipe(left = false)
        swipe(left = false)
        assertEquals(5, savedBackground())
        // After the activity is recreated, the saved 5 is restored and a left swipe wraps it to 0.
        rule.activityRule.scenario.recreate()
        swipe(left = true)
        assertEquals(0, savedBackground())
    }

    @Test
    fun aShortDragChangesNothingAndASavedIndexPastTheListIsClamped() {
        // Drags of 40 px are too short to change the background, so the saved index stays 0.
        swipe(left = true, distancePx = 40f)
        swipe(left = false, distancePx = 40f)
        assertEquals(0, savedBackground())
        // commit writes at once, so the 9 is stored before the recreated activity reads it.
        rule.activity.getSharedPreferences("bg_prefs", Context.MODE_PRIVATE).edit().putInt("bg_index", 9).commit()
        rule.activityRule.scenario.recreate()
        // The saved 9 is past the last index, 5, and is clamped to 5. A left swipe from there
        // wraps to 0.
        swipe(left = true)
        assertEquals(0, savedBackground())
    }
}
