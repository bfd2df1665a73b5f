/*
 * Renders a small pill-shaped badge for a ranking-change string. The input is parsed into an
 * EvolutionData holding a label, icon and color, which then drives a tinted, bordered row with a
 * white icon and bold white text.
 */
package ro.dortator.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.DragHandle
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun EvolutionBadgeView(evolution: String?) {
    // Keyed on evolution, so parsing reruns only when the string changes, not on every
    // recomposition.
    val data = remember(evolution) {
        // Trimming and uppercasing lets " new " match "NEW". A null input stays null, every branch
        // test fails, and it falls to the gray "-" default.
        val clean = evolution?.trim()?.uppercase()
        when {
            // Sign checks run first and strip the sign, so "+3" shows "3" with a green up arrow
            // and "-2" shows "2" with a red down arrow.
            clean?.startsWith("+") == true -> EvolutionData(clean.drop(1), Icons.Filled.ArrowUpward, Color(0xFF4CAF50))
            clean?.startsWith("-") == true -> EvolutionData(clean.drop(1), Icons.Filled.ArrowDownward, Color(0xFFF44336))
            // "0" has no sign and reaches this branch, showing "S" in orange.
            clean in listOf("=", "0") -> EvolutionData("S", Icons.Filled.DragHandle, Color(0xFFFF9800))
            clean in listOf("NE", "NEW", "N/E") -> EvolutionData("NEW", Icons.Filled.Star, Color(0xFF00BCD4))
            else -> EvolutionData("-", Icons.Filled.DragHandle, Color.Gray)
        }
    }

    // Background and border use the same color at 0.4 and 0.5 alpha, and the 50dp minimum width
    // keeps short labels the same size.
    Row(
        modifier = Modifier
            .widthIn(min = 50.dp)
            .clip(CircleShape)
            .background(data.color.copy(alpha = 0.4f))
            .border(1.dp, data.color.copy(alpha = 0.5f), CircleShape)
            .padding(horizontal = 8.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = data.icon,
            contentDescription = "Evolution",
            modifier = Modifier.height(12.dp),
            tint = Color.White
        )
        AppText(
            text = data.label,
            color = Color.White,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

private data class EvolutionData(
    val label: String,
    val icon: ImageVector,
    val color: Color
)
