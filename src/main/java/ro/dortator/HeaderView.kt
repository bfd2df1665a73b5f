/*
 * Draws a header card with a bold title and an orange-gradient italic tagline on one shared
 * baseline, then a faded divider and a small monospace credit line. The colours are local values
 * that several children reuse, and the card look comes from glassCardStyle placed between two
 * paddings.
 */
package ro.dortator

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ro.dortator.ui.AppText
import ro.dortator.ui.glassCardStyle

/**
 * Takes no parameters, so all text, sizes and colours are fixed inside the composable.
 */
@Composable
fun HeaderView() {
    // The accent colour is used for both the title glow and the tagline gradient, and the
    // 85%-alpha white is used only for the credit line.
    val accentOrange   = Color(0xFFFF6A00)
    val textMain       = Color.White
    val textSubtle     = Color.White.copy(alpha = 0.85f)

    // Modifier order matters here: the first padding is a margin outside the glass card and the
    // second insets content inside it, so swapping them changes which area gets the card style.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp)
            .glassCardStyle()
            .padding(horizontal = 24.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Rândul principal: brand + tagline
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // alignByBaseline overrides the row's Top alignment, so the 26sp title and the 14.5sp
            // tagline sit on one shared text baseline.
            Text(
                text = "Radio 80’s",
                modifier = Modifier.alignByBaseline(),
                style = TextStyle(
                    color = textMain,
                    fontSize = 26.sp,
                    fontWeight = FontWeight.ExtraBold,
                    fontFamily = FontFamily.SansSerif,
                    shadow = Shadow(
                        color = accentOrange.copy(alpha = 0.25f),
                        blurRadius = 12f
                    )
                ),
            )

            // Alpha 0.99 forces an offscreen layer. Without it, SrcIn would blend the gradient
            // against whatever lies beneath the card instead of against this text's own pixels.
            Text(
                text = "Oldies but Goldies",
                modifier = Modifier
                    .alignByBaseline()
                    .graphicsLayer(alpha = 0.99f)
                    .drawWithContent {
                        // The text must be drawn first because SrcIn keeps the gradient only where
                        // this content already has pixels, which is how the tagline glyphs take on
                        // the orange fade.
                        drawContent()
                        drawRect(
                            brush = Brush.linearGradient(
                                listOf(
                                    accentOrange,
                                    accentOrange.copy(alpha = 0.75f)
                                )
                            ),
                            blendMode = BlendMode.SrcIn
                        )
                    },
                style = TextStyle(
                    color = Color.Unspecified,
                    fontSize = 14.5.sp,
                    fontWeight = FontWeight.Bold,
                    fontStyle = FontStyle.Italic,
                    shadow = Shadow(
                        color = Color.Black.copy(alpha = 0.6f),
                        blurRadius = 6f
                    )
                ),
            )
        }

        // Linie subțire deasupra creditului
        Divider(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp)
                .background(
                    Brush.linearGradient(
                        listOf(
                            Color.Transparent,
                            textMain.copy(alpha = 0.3f),
                            Color.Transparent
                        )
                    )
                ),
        )

        // Wide letter spacing and the subtle colour make the credit line read as secondary to the
        // title.
        AppText(
            text = "POWERED BY ALEX MORGAN",
            color = textSubtle,
            fontSize = 11.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = FontFamily.Monospace,
            letterSpacing = 1.5.sp
        )

    }
}
