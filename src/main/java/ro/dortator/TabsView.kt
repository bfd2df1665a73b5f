/*
 * Draws a full-width, glass-styled row of four text buttons, one for each of the tabs Radio,
 * Likes, Top and Settings. The row keeps no state of its own. The caller passes in the selected
 * tab and gets taps through onTabSelected, so the highlight moves only after the caller updates
 * its selection and the row recomposes. Each button is marked selected by checking the given tab
 * against its own case.
 */
package ro.dortator

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import ro.dortator.ui.AppText
import ro.dortator.ui.glassCardStyle

@Composable
fun TabsView(
    selectedTab: MainTab,
    onTabSelected: (MainTab) -> Unit
) {
    // One colour is shared by every button, so whichever tab is selected gets the same highlight.
    val accentColor = Color(0xFFC04000)

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp)
            .glassCardStyle(),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top
    ) {
        TabButton("Radio", selectedTab == MainTab.Radio, accentColor) { onTabSelected(MainTab.Radio) }
        TabButton("Likes", selectedTab == MainTab.Likes, accentColor) { onTabSelected(MainTab.Likes) }
        TabButton("Top", selectedTab == MainTab.Top, accentColor) { onTabSelected(MainTab.Top) }
        TabButton("Settings", selectedTab == MainTab.Settings, accentColor) { onTabSelected(MainTab.Settings) }
    }
}

@Composable
private fun TabButton(
    text: String,
    isSelected: Boolean,
    accentColor: Color,
    onClick: () -> Unit
) {
    TextButton(onClick = onClick) {
        // A selected tab is drawn in the accent colour and bold, while the others stay white and
        // normal weight.
        AppText(
            text = text,
            color = if (isSelected) accentColor else Color.White,
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
        )
    }
}
