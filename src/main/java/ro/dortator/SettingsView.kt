/*
 * Renders a two-tab contact screen inside a card, where a tab bar chooses which section appears in
 * a scrolling list below it. SettingsView keeps the selected tab index in remembered state and
 * maps it, through the tab's title string, to OwnerContentView or RadioStaffContentView. Both
 * sections show a framed portrait, a name, a role, contact rows and icon buttons, and the staff
 * section repeats the private StaffMember layout once per person. Picture taps are not handled
 * here: the drawable resource id is passed to the onImageClick callback given to SettingsView.
 * Email and web taps go through the composition's UriHandler, while WhatsApp taps start an
 * ACTION_VIEW intent from the current Context.
 */
package ro.dortator

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ro.dortator.ui.AppText
import ro.dortator.ui.glassCardStyle

@Composable
fun SettingsView(modifier: Modifier = Modifier, onImageClick: (Int) -> Unit) {
    // The list of staff tabs
    val tabs = listOf("Owner / Developer", "Radio Staff")
    // Starts at 0, so the first entry of tabs is shown first; remember keeps the index across
    // recompositions but not across a configuration change, which resets it to 0.
    var selectedTabIndex by remember { mutableIntStateOf(0) }
    // The portrait borders below repeat this same literal on their own, so changing the accent
    // here does not change those borders.
    val accentColor = Color(0xFFC04000) // Accent color for indicators

    // Modifier order matters here: the 24dp horizontal padding sits outside whatever
    // glassCardStyle draws, and the 16dp top padding is applied after fillMaxSize, so it falls
    // inside the card.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp)
            .glassCardStyle()
            .fillMaxSize()
            .padding(top = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // --- Tab Bar ---
        TabRow(
            selectedTabIndex = selectedTabIndex,
            containerColor = Color.Transparent,
            contentColor = Color.White,
            indicator = { tabPositions ->
                // Only draw the indicator if the position is valid
                if (selectedTabIndex < tabPositions.size) {
                    // tabIndicatorOffset moves and sizes the indicator to the left edge and width
                    // of the selected tab's TabPosition, so the indicator follows the tab when
                    // selectedTabIndex changes.
                    TabRowDefaults.PrimaryIndicator(
                        modifier = Modifier.tabIndicatorOffset(tabPositions[selectedTabIndex]),
                        color = accentColor
                    )
                }
            },
            divider = {}
        ) {
            // The list index serves as both the tab's position and its selection key, so
            // reordering tabs changes which index selects which content.
            tabs.forEachIndexed { index, title ->
                Tab(
                    selected = selectedTabIndex == index,
                    onClick = { selectedTabIndex = index },
                    text = {
                        AppText(
                            text = title,
                            fontWeight = if (selectedTabIndex == index) FontWeight.Bold else FontWeight.Normal
                        )
                    },
                    selectedContentColor = accentColor,
                    unselectedContentColor = Color.White
                )
            }
        }

        // This spacer separates the tab bar from the content, and the content area below takes the
        // rest of the card's height.
        Spacer(modifier = Modifier.height(16.dp))

        // --- Content Area (LazyColumn for easy scrolling) ---
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp)
        ) {
            // The whole section is one lazy item: the list scrolls it as a block but does not
            // recycle its parts. The when matches on the title text, so the strings there must
            // equal the entries in tabs. For example, index 1 gives "Radio Staff" and selects the
            // staff view, while an unmatched title would render nothing.
            item {
                // Use a 'when' statement to switch content based on the selected tab
                when (tabs[selectedTabIndex]) {
                    "Owner / Developer" -> OwnerContentView(onImageClick)
                    "Radio Staff" -> RadioStaffContentView(onImageClick)
                }
            }
        }
    }
}

// --- OWNER / DEVELOPER View ---

@Composable
fun OwnerContentView(onImageClick: (Int) -> Unit) {
    // The UriHandler opens mailto and web links, and the Context is needed only to start the
    // WhatsApp intent directly.
    val uriHandler = LocalUriHandler.current
    val context = LocalContext.current

    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Cropped to a fixed 120x160dp frame, and clip runs before border, so the border
            // follows the same 18dp rounded outline. A tap passes this drawable's id to
            // onImageClick.
            Image(
                painter = painterResource(id = R.drawable.cl_picture),
                contentDescription = "Alex Marin",
                modifier = Modifier
                    .width(120.dp)
                    .height(160.dp)
                    .clip(RoundedCornerShape(18.dp))
                    .border(1.dp, Color(0xFFC04000), RoundedCornerShape(18.dp))
                    .clickable { onImageClick(R.drawable.cl_picture) },
                contentScale = ContentScale.Crop
            )

            // This info column sits to the right of the portrait, and its 8dp spacing is tighter
            // than the 16dp spacing used between the outer blocks.
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                AppText("Alex Marin", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                // The 14.5sp size and SemiBold weight match the role line in StaffMember, so the
                // two layouts look the same.
                AppText("Owner Radio 80's", color = Color.Gray, fontSize = 14.5.sp, fontWeight = FontWeight.SemiBold)

                Divider(color = Color.White.copy(alpha = 0.2f))
                AppText("Contact", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Icon(Icons.Default.Email, contentDescription = "Email", tint = Color.Gray)
                    // The shown address and the mailto target are separate literals and must be
                    // changed together.
                    // With no mail app, openUri throws IllegalArgumentException; the tap then does nothing.
                    AppText("alex.marin@mail.example", modifier = Modifier.clickable { try { uriHandler.openUri("mailto:alex.marin@mail.example") } catch (e: IllegalArgumentException) { } }, color = Color(0xFFFF9840))
                }
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Icon(Icons.Default.Phone, contentDescription = "Phone", tint = Color.Gray)
                    // The phone number is shown as plain text with no click handler, unlike the
                    // email row above.
                    AppText("+40 700 000 001", color = Color.White)
                }
            }
        }

        // From here on, content spans the full width under the portrait row instead of sitting in
        // the info column.
        Divider(color = Color.White.copy(alpha = 0.2f))
        AppText("Short Vita", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        // The two newline characters make a blank line between the two paragraphs of this text.
        AppText(
            text = "Radio 80’s is a passion project crafted by Alex Marin — CIO by day, radio tinkerer by night. This app streams hand-picked oldies and is built with Android Studio, Kotlin, and a lot of coffee.\n\nEnjoying it? I’d love your feedback or ideas for the next release.",
            color = Color.White.copy(alpha = 0.95f),
            fontSize = 14.sp
        )

        Divider(color = Color.White.copy(alpha = 0.2f))
        // SpaceEvenly spreads the four 54dp icons across the full width, whereas the staff icons
        // use fixed 16dp gaps at 44dp.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Unlike the email link, this open and the ones below have no try/catch, so any error
            // from openUri is passed on to the caller.
            Image(
                painter = painterResource(id = R.drawable.fb_icon),
                contentDescription = "Facebook",
                modifier = Modifier
                    .size(54.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .clickable { uriHandler.openUri("https://www.facebook.com/example.owner") }
            )
            Image(
                painter = painterResource(id = R.drawable.linkin_icon),
                contentDescription = "LinkedIn",
                modifier = Modifier
                    .size(54.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .clickable { uriHandler.openUri("https://www.linkedin.com/in/example-owner/") }
            )
            // The app's own icon drawable is used as the button for the website link.
            Image(painter = painterResource(id = R.drawable.app_icon),
                contentDescription = "Radio 80s Website",
                modifier = Modifier
                    .size(54.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .clickable { uriHandler.openUri("https://radio80s.example")}
            )

            Image(
                painter = painterResource(id = R.drawable.wa_icon),
                contentDescription = "WhatsApp",
                modifier = Modifier
                    .size(54.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .clickable {
                        // This is the same number as the displayed one but without spaces, because
                        // it goes into the link path as it is. The two literals must be kept in
                        // step by hand.
                        val phone = "+40700000001"
                        val message = "Hi! I'd like to chat about Radio 80's."
                        val intent = Intent(Intent.ACTION_VIEW).apply {
                            // Only the message is encoded, so spaces in it become %20 in the text
                            // query parameter. The phone number is not encoded.
                            data = Uri.parse("https://wa.me/$phone/?text=${Uri.encode(message)}")
                        }
                        // The intent is started with the composition's Context rather than the
                        // UriHandler.
                        context.startActivity(intent)
                    }
            )


        }

        // Leaves 16dp of room below the icon row at the end of the scrolling item.
        Spacer(modifier = Modifier.height(16.dp))
    }
}

// --- RADIO STAFF View ---

@Composable
fun RadioStaffContentView(onImageClick: (Int) -> Unit) {
    // 24dp separates the staff entries, which is more than the 16dp spacing inside each entry. The
    // divider between them takes this gap on both sides.
    Column(verticalArrangement = Arrangement.spacedBy(24.dp)) {
        // Each entry passes the same onImageClick along, so a tap on any portrait reports its own
        // drawable id to the caller of SettingsView.
        StaffMember(
            name = "Dan Ionescu",
            role = "DJ Vinyl",
            imageResId = R.drawable.gt_picture,
            email = "dan.ionescu@mail.example",
            phone = "+40 700 000 002",
            facebookUrl = "https://www.facebook.com/example.dj",
            whatsappPhone = "+40700000002",
            onImageClick = onImageClick
        )

        // At 2dp and 0.3 alpha, this divider is heavier than the 0.2 alpha dividers inside each
        // entry, which marks the boundary between people.
        Divider(thickness = 2.dp, color = Color.White.copy(alpha = 0.3f))

        // Each entry gives phone twice: the spaced form is shown on screen and the compact form
        // builds the WhatsApp link. Both calls here follow that split.
        StaffMember(
            name = "Mihai Stan",
            role = "Voice-Over (Radio 80's)",
            imageResId = R.drawable.nb_picture,
            email = "mihai.stan@mail.example",
            phone = "+40 700 000 003",
            facebookUrl = "https://www.facebook.com/example.voice",
            whatsappPhone = "+40700000003",
            onImageClick = onImageClick
        )

        // As in the owner view, this spacer leaves room at the end of the scrolling item.
        Spacer(modifier = Modifier.height(16.dp))
    }
}

// --- Component for Staff ---

@Composable
private fun StaffMember(
    name: String,
    role: String,
    imageResId: Int,
    email: String,
    phone: String,
    facebookUrl: String,
    whatsappPhone: String,
    onImageClick: (Int) -> Unit
) {
    // Both locals are read during composition and then captured by the click lambdas below.
    val uriHandler = LocalUriHandler.current
    val context = LocalContext.current

    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {

        // The portrait is 120dp wide with 16dp spacing. The icon row's 136dp start padding depends
        // on both numbers, so changing either one here means changing that padding too.
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Picture (Left)
            Image(
                painter = painterResource(id = imageResId),
                contentDescription = name,
                modifier = Modifier
                    .width(120.dp)
                    .height(160.dp)
                    .clip(RoundedCornerShape(18.dp))
                    .border(1.dp, Color(0xFFC04000), RoundedCornerShape(18.dp))
                    .clickable { onImageClick(imageResId) },
                contentScale = ContentScale.Crop
            )

            // Info (Right)
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // name is also used as the portrait's contentDescription, so the same string is
                // shown and read aloud.
                AppText(name, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                AppText(role, color = Color.Gray, fontSize = 14.5.sp, fontWeight = FontWeight.SemiBold)

                Divider(color = Color.White.copy(alpha = 0.2f))

                AppText("Contact", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)

                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Icon(Icons.Default.Email, contentDescription = "Email", tint = Color.Gray)
                    // The mailto target is built from the email parameter, so the shown address
                    // and the link can't drift apart the way the owner's two literals can.
                    AppText(
                        text = email,
                        // As for the owner: with no mail app the tap does nothing.
                        modifier = Modifier.clickable { try { uriHandler.openUri("mailto:$email") } catch (e: IllegalArgumentException) { } },
                        color = Color(0xFFFF9840)
                    )
                }

                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Icon(Icons.Default.Phone, contentDescription = "Phone", tint = Color.Gray)
                    // As for the owner, the phone number is display-only.
                    AppText(phone, color = Color.White)
                }
            }
        }

        // Next row, aligned under info block (start padding = picture width + space)
        Row(
            modifier = Modifier.padding(start = 120.dp + 16.dp), // align with info column
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Facebook icon
            Image(
                painter = painterResource(id = R.drawable.fb_icon),
                contentDescription = "Facebook",
                modifier = Modifier
                    .size(44.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .clickable { uriHandler.openUri(facebookUrl) }
            )

            // WhatsApp icon
            Image(
                painter = painterResource(id = R.drawable.wa_icon),
                contentDescription = "WhatsApp",
                modifier = Modifier
                    .size(44.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .clickable {
                        // This is the same fixed greeting as the owner's button, kept as a
                        // separate literal.
                        val message = "Hi! I'd like to chat about Radio 80's."
                        val intent = Intent(Intent.ACTION_VIEW).apply {
                            // whatsappPhone goes into the link path without encoding, so callers
                            // pass it with no spaces. Only the message is encoded.
                            data = Uri.parse("https://wa.me/$whatsappPhone/?text=${Uri.encode(message)}")
                        }
                        // This starts the chat link through the Context, the same way the owner
                        // view does.
                        context.startActivity(intent)
                    }
            )
        }
    }
}
