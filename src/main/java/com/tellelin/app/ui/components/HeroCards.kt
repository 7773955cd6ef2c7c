/*
 * Renders two clickable hero cards that share one navy-gradient shell with a decorative dot map
 * behind their content. WorldMapDots lays a fixed-pitch grid over its canvas and draws a dot only
 * where isLand accepts the cell's normalised centre, tinting a fixed band gold. HeroNavyBackground
 * clips and paints the gradient, then stacks the dots under the caller's content.
 * PassportPowerHeroCard reads counts and the tier from a PassportPowerResult, while
 * NextTripHeroCard uses the trip phase to choose which date its countdown targets and maps an
 * optional verdict to a coloured chip. No state is held, and taps leave only through the
 * callbacks.
 */
package com.tellelin.app.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tellelin.app.data.model.CheckStatus
import com.tellelin.app.data.model.PassportPowerResult
import com.tellelin.app.data.model.TripRecord
import com.tellelin.app.data.model.daysUntil
import com.tellelin.app.ui.theme.AeroColors
import kotlin.math.abs
import kotlin.math.max

// ==========================================================
// Hero cards — dark-navy gradient shells with a decorative dot world map.
// The world map is just deterministic decorative dots on the navy gradient — no real map data.
// ==========================================================

@Composable
fun HeroNavyBackground(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    // The clip comes before the background, so the gradient itself gets the rounded corners. Box
    // children stack in order, so the dots are drawn first and the content sits on top of them.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(18.dp))
            .background(
                Brush.linearGradient(
                    listOf(AeroColors.heroNavyTop, AeroColors.heroNavyMid, AeroColors.heroNavyBottom)
                )
            )
    ) {
        // fillMaxSize makes the dots cover whatever size the content gives the box, so the map
        // grows with the card.
        WorldMapDots(modifier = Modifier.fillMaxSize(), opacity = 0.35f)
        content()
    }
}

/** Faint dot-map built from coarse continent hit-tests, decorative only; a few cells turn gold. */
@Composable
fun WorldMapDots(modifier: Modifier = Modifier, opacity: Float = 0.35f) {
    // The whole grid is redrawn on every draw pass. The dot layout depends only on the canvas
    // size, so a given size always yields the same pattern.
    Canvas(modifier = modifier) {
        // The 8dp pitch and 1dp radius are converted to pixels, so dot density stays the same
        // across screen densities.
        val step = 8.dp.toPx()
        val r = 1.dp.toPx()
        // The division truncates, so any partial cell at the right or bottom edge is left empty.
        // For example, a 300px width with a 24px step gives 12.5, truncated to 12 columns.
        val cols = (size.width / step).toInt()
        val rows = (size.height / step).toInt()
        for (row in 0 until rows) {
            for (col in 0 until cols) {
                // Centres sit half a step into each cell, so with a 24px step column 0 is centred
                // at 12px.
                val cx = col * step + step / 2
                val cy = row * step + step / 2
                // normalised coords
                val nx = cx / size.width
                val ny = cy / size.height
                if (!isLand(nx, ny)) continue
                // cells inside this fixed band are drawn gold
                val gold = (ny > 0.28f && ny < 0.48f && nx > 0.68f && nx < 0.83f)
                // At the default opacity of 0.35, gold dots get alpha 0.315 and white dots get
                // about 0.105, so the gold cluster stands out.
                drawCircle(
                    color = if (gold) AeroColors.heroGold.copy(alpha = opacity * 0.9f) else Color.White.copy(alpha = opacity * 0.3f),
                    radius = r,
                    center = Offset(cx, cy),
                )
            }
        }
    }
}

/** Crude land mask (Eurasia / Africa / Americas / Australia blobs) in normalised coords. */
private fun isLand(nx: Float, ny: Float): Boolean {
    // Eurasia
    if (ny > 0.15f && ny < 0.75f && nx > 0.55f && nx < 0.95f) {
        // Once a point is inside the outer Eurasia box, this block always returns. Points there
        // with nx between 0.55 and 0.58 are therefore never seen by the Europe or Africa tests
        // below.
        if (ny > 0.25f && ny < 0.5f && nx > 0.65f && nx < 0.85f) return true
        if (ny > 0.22f && ny < 0.42f && nx > 0.85f && nx < 0.95f) return true
        if (ny > 0.45f && ny < 0.65f && nx > 0.7f && nx < 0.9f) return true
        if (ny > 0.35f && ny < 0.55f && nx > 0.6f && nx < 0.7f) return true
        if (ny > 0.3f && ny < 0.45f && nx > 0.52f && nx < 0.65f) return true
        // This fallback strip covers the northern band across the whole outer box, so ny 0.15 to
        // 0.3 is land anywhere in that range of nx.
        return ny > 0.15f && ny < 0.3f && nx > 0.55f && nx < 0.95f
    }
    // Europe, then Africa
    if (ny > 0.12f && ny < 0.5f && nx > 0.4f && nx < 0.58f) return true
    // The Africa box overlaps Europe's between ny 0.38 and 0.5, but Europe has already returned
    // true there, so the taper below only affects points south of 0.5.
    if (ny > 0.38f && ny < 0.82f && nx > 0.4f && nx < 0.58f) {
        // half-width narrows from 0.08 to 0.04 towards the south
        val t = (ny - 0.38f) / 0.44f
        // t runs from 0 at ny 0.38 to 1 at ny 0.82. At ny 0.6, t is 0.5 and the half-width is
        // 0.06, so land spans nx 0.43 to 0.55.
        return abs(nx - 0.49f) < (1 - t) * 0.08f + t * 0.04f
    }
    // Americas
    if (ny > 0.1f && ny < 0.85f && nx > 0.05f && nx < 0.35f) {
        if (ny > 0.12f && ny < 0.42f && nx > 0.08f && nx < 0.30f) return true // north america
        if (ny > 0.42f && ny < 0.52f && nx > 0.12f && nx < 0.22f) return true // central america
        if (ny > 0.5f && ny < 0.8f && nx > 0.15f && nx < 0.30f) { // south america
            // At ny 0.8, t is 1 and the half-width is 0.04, so land narrows to nx 0.18 to 0.26.
            val t = (ny - 0.5f) / 0.30f
            // Half-width narrows from 0.12 to 0.04 around nx 0.22. The outer nx limits clip both
            // edges, so at ny 0.5 land runs nx 0.15–0.30.
            return abs(nx - 0.22f) < (1 - t) * 0.12f + t * 0.04f
        }
        // Points inside the Americas box that match no sub-region count as sea. Australia's range
        // cannot overlap this box, so returning early here skips nothing.
        return false
    }
    // Australia
    if (ny > 0.62f && ny < 0.82f && nx > 0.78f && nx < 0.95f) return true
    // Anything outside every box counts as sea, so no dot is drawn there.
    return false
}

// ----------------------------------------------------------
// Passport-power hero card
// ----------------------------------------------------------

@Composable
fun PassportPowerHeroCard(
    result: PassportPowerResult,
    onOpen: () -> Unit,
    onShare: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The whole card opens on tap. The share pill has its own clickable, which takes the taps that
    // land on it.
    HeroNavyBackground(modifier = modifier.fillMaxWidth().clickable(onClick = onOpen)) {
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Row 1 — eyebrow + share button
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The eyebrow is a fixed label and does not depend on the result.
                Text(
                    "凭现有签证可通行",
                    color = Color.White.copy(alpha = 0.75f),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // The weighted spacer takes all the leftover width, which pushes the share pill to
                // the right edge.
                Spacer(Modifier.weight(1f))
                Row(
                    modifier = Modifier
                        .clip(CircleShape)
                        .background(Color.White.copy(alpha = 0.92f))
                        .clickable(onClick = onShare)
                        .padding(horizontal = 12.dp, vertical = 7.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // The icon has no content description because the text label beside it names
                    // the action.
                    Icon(Icons.Default.Share, contentDescription = null, tint = AeroColors.heroNavyTop, modifier = Modifier.height(13.dp))
                    Text("分享", color = AeroColors.heroNavyTop, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
            }

            // Row 2 — hero number
            Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // A line height equal to the font size keeps the big number tight. Together with
                // the bottom alignment, this lets the unit text sit near its baseline.
                Text(
                    result.totalAccessibleCount.toString(),
                    color = AeroColors.heroGold,
                    fontSize = 48.sp,
                    fontWeight = FontWeight.Black,
                    lineHeight = 48.sp,
                )
                // The 8dp bottom padding lifts the unit text so it lines up with the foot of the
                // large digits.
                Text("个国家和地区", color = Color.White.copy(alpha = 0.9f), fontSize = 15.sp, modifier = Modifier.padding(bottom = 8.dp))
            }

            // Row 3 — tier pill + visa count chip + drill-in hint
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The tier pill's tint comes from the gold colour at low alpha, so it matches the
                // gold dots and the number.
                Row(
                    modifier = Modifier
                        .clip(CircleShape)
                        .background(AeroColors.heroGold.copy(alpha = 0.16f))
                        .padding(horizontal = 10.dp, vertical = 5.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    Icon(Icons.Default.Star, contentDescription = null, tint = AeroColors.heroGold, modifier = Modifier.height(11.dp))
                    // The tier's displayName string is shown as the pill label as-is.
                    Text(result.tier.displayName, color = AeroColors.heroGold, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
                // The chip shows heldVisaCount exactly as stored, with no clamping or formatting.
                Text(
                    "${result.heldVisaCount} 张签证已录入",
                    color = Color.White.copy(alpha = 0.8f),
                    fontSize = 12.sp,
                    modifier = Modifier
                        .clip(CircleShape)
                        .background(Color.White.copy(alpha = 0.12f))
                        .padding(horizontal = 10.dp, vertical = 5.dp),
                )
                // The spacer pushes the drill-in hint to the far right. Tapping the hint falls
                // through to the card-wide onOpen.
                Spacer(Modifier.weight(1f))
                Text("查看明细 ›", color = Color.White.copy(alpha = 0.75f), fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

// ----------------------------------------------------------
// Next-trip hero card
// ----------------------------------------------------------

@Composable
fun NextTripHeroCard(
    trip: TripRecord,
    verdict: CheckStatus?,
    onOpen: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The phase is read once and decides both the eyebrow text and which date the countdown uses.
    val ongoing = trip.phase() == TripRecord.Phase.ONGOING
    HeroNavyBackground(modifier = modifier.fillMaxWidth().clickable(onClick = onOpen)) {
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Row 1 — phase eyebrow + verdict chip
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    if (ongoing) "进行中" else "下一程",
                    color = Color.White.copy(alpha = 0.75f),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                Spacer(Modifier.weight(1f))
                // A null verdict hides the chip entirely, and the spacer then leaves the row's
                // right side empty.
                if (verdict != null) {
                    // Only FAIL and WARN get their own colours. Every other status, now or added
                    // later, falls through to the green chip.
                    val (chipColor, chipLabel) = when (verdict) {
                        CheckStatus.FAIL -> Color(0xFFFCA5A5) to "暂不可出行"
                        CheckStatus.WARN -> Color(0xFFFCD34D) to "有注意事项"
                        else -> AeroColors.heroGreen to "可以出行"
                    }
                    Row(
                        modifier = Modifier
                            .clip(CircleShape)
                            .background(chipColor.copy(alpha = 0.18f))
                            .padding(horizontal = 8.dp, vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        // The 6dp dot uses the full chip colour, while the background uses only
                        // 18% of it.
                        Box(Modifier.width(6.dp).height(6.dp).clip(CircleShape).background(chipColor))
                        Text(chipLabel, color = chipColor, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }

            // Row 2 — flag + destination + countdown
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(trip.flagEmoji, fontSize = 40.sp)
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(trip.destinationName, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Black)
                    // A null plannedDays makes the let return null and orEmpty drop the suffix. A
                    // value of 7 appends " · 7 天".
                    Text(
                        "${trip.printedEntryDate} → ${trip.printedExitDate}" +
                            (trip.plannedDays?.let { " · $it 天" }.orEmpty()),
                        color = Color.White.copy(alpha = 0.75f),
                        fontSize = 12.sp,
                    )
                }
                Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.Top) {
                    // An ongoing trip without an exit date falls through to the entry-date
                    // countdown in the else branch.
                    if (ongoing && trip.exitDateMillis != null) {
                        // d goes negative once the exit date has passed. max clamps the shown
                        // number to 0, and d ≤ 3 (negatives included) turns it red. For example, d
                        // = −2 shows a red 0 with the second label.
                        val d = daysUntil(trip.exitDateMillis)
                        Text(max(0, d).toString(), color = if (d <= 3) Color(0xFFFCA5A5) else AeroColors.heroGold, fontSize = 34.sp, fontWeight = FontWeight.Black, lineHeight = 34.sp)
                        Text(if (d >= 0) "天内须离境" else "已超期", color = Color.White.copy(alpha = 0.7f), fontSize = 10.sp)
                    } else {
                        // For an upcoming trip, d of 0 or less shows 0 with the first label, and d
                        // = 5 shows 5 with the second.
                        val d = daysUntil(trip.entryDateMillis)
                        Text(max(0, d).toString(), color = AeroColors.heroGold, fontSize = 34.sp, fontWeight = FontWeight.Black, lineHeight = 34.sp)
                        Text(if (d <= 0) "今天出发" else "天后出发", color = Color.White.copy(alpha = 0.7f), fontSize = 10.sp)
                    }
                }
            }
        }
    }
}
