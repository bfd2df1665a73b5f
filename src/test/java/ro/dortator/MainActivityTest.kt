/*
 * Checks that a fresh MainActivity shows its header texts, the player card with its play button,
 * the four tab labels and the Now Playing section. No StandIns rule runs here, so only what
 * appears before any track loads is asserted.
 */
package ro.dortator

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startShowsHeaderPlayerCardAndTabs() {
        rule.onNodeWithText("Oldies but Goldies").assertExists()
        rule.onNodeWithText("Live Stream").assertExists()
        // The button reads Play because nothing is playing when these checks run.
        rule.onNodeWithContentDescription("Play").assertExists()
        for (tab in listOf("Radio", "Likes", "Top", "Settings")) rule.onNodeWithText(tab).assertExists()
        rule.onNodeWithText("Now Playing").assertExists()
    }
}
