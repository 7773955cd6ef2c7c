/*
 * Draws a tall PNG summary card of a passport-power result on an Android Canvas and offers it
 * through the system share chooser. sharePowerCard calls render, writes the bitmap into the app
 * cache, and sends it by FileProvider URI along with a caption. render works out the total height
 * first, then stacks the header, tier bar, stats row, optional highlight cards, region grid and
 * footer, passing each one its running top y. Every section draws at fixed pixel offsets against
 * the 1170 px width W, through the shared text, pill, paint and withAlpha helpers.
 */
package com.tellelin.app.ui.components

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import androidx.core.content.FileProvider
import com.tellelin.app.data.model.CountryAccessType
import com.tellelin.app.data.model.PassportPowerResult
import com.tellelin.app.data.model.VisaRecord
import com.tellelin.app.data.model.VisaRecordStatus
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs

/**
 * Renders the passport-power share card as a PNG and hands it to the system share sheet.
 */
object FolderShare {
    /**
     * Canvas width in pixels. Every horizontal position is a fixed offset from 0 or from W, so
     * changing it moves right-aligned text but leaves left-anchored layout alone.
     */
    private const val W = 1170

    private const val NAVY_TOP = 0xFF0B1A3E.toInt()
    private const val NAVY_MID = 0xFF162D6B.toInt()
    private const val NAVY_BOTTOM = 0xFF1E3A7A.toInt()
    private const val INK = 0xFF0B1A3E.toInt()
    private const val HERO_GOLD = 0xFFF4D58D.toInt()
    private const val HERO_GREEN = 0xFF34D399.toInt()
    private const val TEXT_MED = 0xFF5B6478.toInt()
    private const val TEXT_MUTED = 0xFF94A3B8.toInt()
    private const val EMERALD = 0xFF10B981.toInt()
    private const val AMBER = 0xFFF59E0B.toInt()
    private const val INDIGO = 0xFF4F46E5.toInt()
    private const val INDIGO_LIGHT = 0xFF6366F1.toInt()
    private const val GOLD = 0xFFB8860B.toInt()
    private const val BORDER = 0x140B1A3E

    private const val LANDING = "share-landing.example/folder"

    fun sharePowerCard(
        context: Context,
        result: PassportPowerResult,
        records: List<VisaRecord>,
        showVisaDetails: Boolean = false,
    ) {
        val bitmap = render(result, records, showVisaDetails)
        // Each share writes to the same file name, so a new card overwrites the last one. The
        // FileProvider registered under the authority below must cover this cache subdirectory;
        // otherwise getUriForFile throws IllegalArgumentException.
        val dir = File(context.cacheDir, "share").apply { mkdirs() }
        val file = File(dir, "passport-power.png")
        // Quality 100 is ignored for PNG, which is lossless. The stream is closed by use before
        // the URI is handed out.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "image/png"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(
                Intent.EXTRA_TEXT,
                "我凭现有签证可通行 ${result.totalAccessibleCount} 个国家和地区（${result.tier.displayName}）— 签证夹 https://${LANDING}",
            )
            // Without this grant the receiving app cannot open the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(Intent.createChooser(send, "分享通行力"))
    }

    fun render(result: PassportPowerResult, records: List<VisaRecord>, showVisaDetails: Boolean): Bitmap {
        // Only records that have not expired feed the highlight section.
        val recordsForHighlights = records.filter { it.status() != VisaRecordStatus.EXPIRED }
        val highlights = result.visaHighlights
        // Ceiling division by 4 gives the number of grid rows. For example, 5 regions give (5+3)/4
        // = 2 rows, and 0 regions give 0 rows.
        val regionRows = (result.regionSummaries.size + 3) / 4
        // Height of the highlights section: a 120 px title band plus one card pitch per highlight,
        // which must match cardH in drawHighlights. For example, 3 highlights without details give
        // 120 + 3×170 = 630.
        val visasH = if (highlights.isEmpty()) 0 else 120 + highlights.size * (if (showVisaDetails) 200 else 170)
        val regionsH = 120 + regionRows * 220
        // 1050 is the header, tier bar and stats heights (660+180+210), and 330 is the footer.
        // With the examples above, h = 1050 + 630 + 560 + 330 = 2570.
        val h = 1050 + visasH + regionsH + 330

        // The bitmap is sized once up front. A section drawn taller than its budget is clipped at
        // the bottom or overlaps the next section.
        val bmp = Bitmap.createBitmap(W, h, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        c.drawColor(Color.WHITE)
        var y = 0f

        drawHeader(c, result, y, 660f); y += 660f
        drawTierBar(c, result, y, 180f); y += 180f
        drawStats(c, result, y, 210f); y += 210f
        // The section is skipped, with no height added, when the result has no highlights. The
        // filtered records are used only for the count label and the expiry lookup; the cards
        // themselves come from result.visaHighlights.
        if (highlights.isNotEmpty()) { drawHighlights(c, result, recordsForHighlights, showVisaDetails, y); y += visasH }
        drawRegions(c, result, y); y += regionsH
        drawFooter(c, y, 330f)
        return bmp
    }

    private fun drawHeader(c: Canvas, r: PassportPowerResult, y: Float, h: Float) {
        val bg = Paint().apply {
            shader = LinearGradient(0f, y, W.toFloat(), y + h, intArrayOf(NAVY_TOP, NAVY_MID, NAVY_BOTTOM), null, Shader.TileMode.CLAMP)
        }
        c.drawRect(0f, y, W.toFloat(), y + h, bg)
        drawWorldDots(c, y, h)

        // brand chip (同色卡片，无外圈描边) + wordmark
        c.drawRoundRect(RectF(60f, y + 70f, 108f, y + 118f), 12f, 12f, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = INDIGO })
        text(c, "签", 84f, y + 106f, 30f, Color.WHITE, Typeface.BOLD, Paint.Align.CENTER)
        text(c, "签证夹", 126f, y + 108f, 42f, withAlpha(Color.WHITE, 0.9f), Typeface.BOLD)

        text(c, "我可通行全球", 60f, y + 230f, 42f, withAlpha(Color.WHITE, 0.75f))
        val numPaint = paint(180f, HERO_GOLD, Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD))
        val num = r.totalAccessibleCount.toString()
        c.drawText(num, 60f, y + 400f, numPaint)
        val numW = numPaint.measureText(num)
        text(c, " 个国家和地区", 60f + numW, y + 400f, 50f, withAlpha(Color.WHITE, 0.9f), Typeface.NORMAL)

        val pctPill = "▮ 超 ${r.percentile}% 出境旅客 · 估算"
        val pctW = pill(c, pctPill, 60f, y + 470f, HERO_GREEN, withAlpha(HERO_GREEN, 0.18f))
        pill(c, "▣ ${r.heldVisaCount} 张签证已录入", 60f + pctW + 24f, y + 470f, withAlpha(Color.WHITE, 0.85f), withAlpha(Color.WHITE, 0.12f))
    }

    /**
     * Lays a 24 px grid of dot centres over the header and keeps only those that isLand accepts.
     * For the 660 px header this is 48 columns (1170/24 truncated) by 27 rows.
     */
    private fun drawWorldDots(c: Canvas, y: Float, h: Float) {
        val step = 24f
        val dotW = W.toFloat()
        val cols = (dotW / step).toInt()
        val rows = (h / step).toInt()
        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        for (row in 0 until rows) {
            for (col in 0 until cols) {
                val x = col * step + step / 2
                // Coordinates are normalised by the section height and by W, so the mask keeps its
                // shape whatever height is passed.
                val ny = (row * step + step / 2) / h
                val nx = x / dotW
                if (!isLand(nx, ny)) continue
                // highlight one zone faintly in gold
                val hot = ny > 0.28f && ny < 0.48f && nx > 0.68f && nx < 0.83f
                // withAlpha(…, 0.11f) gives alpha 28 of 255 for ordinary dots, and 0.32f gives 81
                // for the highlighted box.
                p.color = withAlpha(if (hot) HERO_GOLD else Color.WHITE, if (hot) 0.32f else 0.11f)
                c.drawCircle(x, y + row * step + step / 2, 3f, p)
            }
        }
    }

    // Tiny approximate land mask (normalized x,y in [0,1]) — good enough for a decorative dot world.
    private fun isLand(nx: Float, ny: Float): Boolean {
        // Once a point falls inside this outer box, only its sub-boxes can accept it. The early
        // false means the Europe test below never sees points with nx between 0.55 and 0.58.
        if (ny > 0.15f && ny < 0.75f && nx > 0.55f && nx < 0.95f) { // Eurasia
            if (ny > 0.25f && ny < 0.50f && nx > 0.65f && nx < 0.85f) return true
            if (ny > 0.22f && ny < 0.42f && nx > 0.85f && nx < 0.95f) return true
            if (ny > 0.45f && ny < 0.65f && nx > 0.70f && nx < 0.90f) return true
            if (ny > 0.35f && ny < 0.55f && nx > 0.60f && nx < 0.70f) return true
            if (ny > 0.30f && ny < 0.45f && nx > 0.52f && nx < 0.65f) return true
            if (ny > 0.15f && ny < 0.30f && nx > 0.55f && nx < 0.95f) return true
            return false
        }
        if (ny > 0.12f && ny < 0.50f && nx > 0.40f && nx < 0.58f) return true       // Europe
        if (ny > 0.38f && ny < 0.82f && nx > 0.40f && nx < 0.58f) { // Africa
            // The half-width narrows linearly from 0.08 at the top to 0.04 at the bottom. For
            // example, at ny = 0.60, t = 0.5 and the half-width is 0.06, so nx must lie strictly
            // between 0.43 and 0.55. Rows above 0.50 that fall within the Europe box have already
            // returned true.
            val t = (ny - 0.38f) / 0.44f
            return abs(nx - 0.49f) < (1 - t) * 0.08f + t * 0.04f
        }
        if (ny > 0.10f && ny < 0.85f && nx > 0.05f && nx < 0.35f) { // Americas
            if (ny > 0.12f && ny < 0.42f && nx > 0.08f && nx < 0.30f) return true
            if (ny > 0.42f && ny < 0.52f && nx > 0.12f && nx < 0.22f) return true
            // Same taper as the Africa branch, centred on 0.22: the half-width goes from 0.12 down
            // to 0.04 over ny 0.5 to 0.8.
            if (ny > 0.50f && ny < 0.80f && nx > 0.15f && nx < 0.30f) { val t = (ny - 0.5f) / 0.3f; return abs(nx - 0.22f) < (1 - t) * 0.12f + t * 0.04f }
            return false
        }
        if (ny > 0.62f && ny < 0.82f && nx > 0.78f && nx < 0.95f) return true       // Australia
        return false
    }

    private fun drawTierBar(c: Canvas, r: PassportPowerResult, y: Float, h: Float) {
        // Tier colours are hex strings. parseHex accepts them with or without a leading '#', but
        // Color.parseColor throws on any malformed value.
        val tierColor = parseHex(r.tier.colorHex)
        val (gFrom, gTo) = r.tier.gradientColors
        val bg = Paint().apply {
            // A horizontal gradient with alphas of about 6% and 2%, so the tier colours only tint
            // the white background.
            shader = LinearGradient(0f, y, W.toFloat(), y, intArrayOf(withAlpha(parseHex(gFrom), 0.06f), withAlpha(parseHex(gTo), 0.02f)), null, Shader.TileMode.CLAMP)
        }
        c.drawRect(0f, y, W.toFloat(), y + h, bg)

        val cy = y + h / 2
        val medal = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = LinearGradient(60f, cy - 48f, 156f, cy + 48f, parseHex(gFrom), parseHex(gTo), Shader.TileMode.CLAMP)
        }
        c.drawCircle(108f, cy, 48f, medal)
        text(c, "★", 108f, cy + 16f, 44f, Color.WHITE, Typeface.BOLD, Paint.Align.CENTER)

        text(c, "通行力段位", 180f, cy - 14f, 30f, TEXT_MED)
        text(c, r.tier.displayName, 180f, cy + 40f, 44f, tierColor, Typeface.BOLD)

        text(c, "覆盖", W - 60f, cy - 14f, 30f, TEXT_MED, align = Paint.Align.RIGHT)
        text(c, "${r.regionSummaries.size} 大区域", W - 60f, cy + 40f, 44f, INK, Typeface.BOLD, Paint.Align.RIGHT)
    }

    private fun drawStats(c: Canvas, r: PassportPowerResult, y: Float, h: Float) {
        val muted = Paint().apply { color = 0xFFF8FAFC.toInt() }
        c.drawRect(0f, y, W.toFloat(), y + h, muted)
        val stats = listOf(
            Triple(count(r, CountryAccessType.HELD_VISA), "持签通行", INDIGO),
            Triple(count(r, CountryAccessType.VISA_FREE), "免签", EMERALD),
            Triple(count(r, CountryAccessType.VISA_ON_ARRIVAL), "落地签", AMBER),
            Triple(count(r, CountryAccessType.TRANSIT_VISA), "有条件免签", INDIGO_LIGHT),
        )
        // Four equal 292.5 px columns. The list below must keep exactly four entries to fill the
        // width.
        val colW = W / 4f
        val divider = Paint().apply { color = BORDER }
        stats.forEachIndexed { i, (n, label, color) ->
            val cx = i * colW + colW / 2
            text(c, "$n", cx, y + 100f, 60f, color, Typeface.BOLD, Paint.Align.CENTER)
            text(c, label, cx, y + 150f, 30f, TEXT_MED, align = Paint.Align.CENTER)
            // The 2 px divider sits on the left edge of every column after the first, centred
            // vertically with a height of 90 px.
            if (i > 0) c.drawRect(i * colW, y + h / 2 - 45f, i * colW + 2, y + h / 2 + 45f, divider)
        }
    }

    /**
     * Counts every country entry with the given access type. Types not listed in drawStats do not
     * appear in the row.
     */
    private fun count(r: PassportPowerResult, type: CountryAccessType) = r.countries.count { it.accessType == type }

    private fun drawHighlights(c: Canvas, r: PassportPowerResult, records: List<VisaRecord>, showDetails: Boolean, y: Float) {
        text(c, "✦ 签证含金量", 60f, y + 70f, 42f, INK, Typeface.BOLD)
        text(c, "${records.size} 张有效", W - 60f, y + 70f, 33f, TEXT_MED, align = Paint.Align.RIGHT)

        var cardY = y + 110f
        val cardH = if (showDetails) 200f else 170f
        val dateFmt = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        r.visaHighlights.forEach { v ->
            val rect = RectF(60f, cardY, W - 60f, cardY + cardH - 30f)
            c.drawRoundRect(rect, 36f, 36f, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFFFFBEB.toInt() })
            val border = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = withAlpha(AMBER, 0.12f); style = Paint.Style.STROKE; strokeWidth = 3f
            }
            c.drawRoundRect(rect, 36f, 36f, border)

            text(c, v.flag, 108f, cardY + 90f, 64f, INK, Typeface.NORMAL)
            text(c, v.visaName, 210f, cardY + 62f, 40f, INK, Typeface.BOLD)
            // The name is measured with DEFAULT_BOLD, while text() draws it in bold SANS_SERIF.
            // The rarity pill's x position relies on these two widths matching.
            val nameW = paint(40f, INK, Typeface.DEFAULT_BOLD).measureText(v.visaName)
            pill(c, v.rarityNote, 210f + nameW + 18f, cardY + 32f, GOLD, withAlpha(GOLD, 0.12f), textSize = 27f, padH = 28f)
            text(c, v.bonusNote, 210f, cardY + 112f, 32f, TEXT_MED)

            if (showDetails) {
                // Matches a record to a highlight by flag emoji. When nothing matches and the flag
                // is the EU one, it falls back to the record whose countryId is "schengen". If no
                // record is found, the expiry line is simply omitted.
                val rec = records.firstOrNull { it.flagEmoji == v.flag } ?: (if (v.flag == "🇪🇺") records.firstOrNull { it.countryId == "schengen" } else null)
                // The expiry is formatted in the device's default time zone, since
                // SimpleDateFormat is not given one.
                if (rec != null) text(c, "有效期至 ${dateFmt.format(Date(rec.expiryDateMillis))}", 210f, cardY + 156f, 32f, TEXT_MED)
            }
            cardY += cardH
        }
    }

    private fun drawRegions(c: Canvas, r: PassportPowerResult, y: Float) {
        text(c, "可通行区域", 60f, y + 70f, 42f, INK, Typeface.BOLD)
        val gap = 24f
        // Four columns inside 60 px side margins with three 24 px gaps: (1170 − 120 − 72)/4 =
        // 244.5 px each.
        val colW = (W - 120f - 3 * gap) / 4f
        r.regionSummaries.forEachIndexed { i, s ->
            val col = i % 4; val row = i / 4
            val x = 60f + col * (colW + gap)
            // Cards are 196 px tall on a 220 px row pitch, leaving a 24 px vertical gap that
            // matches the horizontal gap. The 220 must stay in step with regionsH in render.
            val top = y + 110f + row * 220f
            val rect = RectF(x, top, x + colW, top + 196f)
            c.drawRoundRect(rect, 30f, 30f, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = withAlpha(INDIGO, 0.05f) })
            text(c, "${s.countries.size}", x + colW / 2, top + 96f, 54f, INDIGO, Typeface.BOLD, Paint.Align.CENTER)
            text(c, s.region.displayName, x + colW / 2, top + 150f, 30f, TEXT_MED, align = Paint.Align.CENTER)
        }
    }

    private fun drawFooter(c: Canvas, y: Float, h: Float) {
        c.drawRect(0f, y, W.toFloat(), y + h, Paint().apply { color = 0xFFFAFBFC.toInt() })
        c.drawRect(0f, y, W.toFloat(), y + 4f, Paint().apply { color = withAlpha(INDIGO, 0.08f) })

        // footer brand chip (同色, 无外圈)
        c.drawRoundRect(RectF(48f, y + 50f, 168f, y + 170f), 30f, 30f, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = INDIGO })
        text(c, "签", 108f, y + 132f, 64f, Color.WHITE, Typeface.BOLD, Paint.Align.CENTER)
        text(c, "签证夹", 198f, y + 90f, 44f, INK, Typeface.BOLD)
        text(c, "护照 · 签证 · 行程 · 出发前先核查一次", 198f, y + 136f, 32f, TEXT_MED)
        text(c, "下载：${LANDING}", 198f, y + 180f, 32f, INDIGO, Typeface.BOLD)

        val disc = RectF(48f, y + 210f, W - 48f, y + 278f)
        c.drawRoundRect(disc, 24f, 24f, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = withAlpha(INDIGO, 0.06f) })
        text(c, "ⓘ 通行力为估算，出行前请以各国官方政策为准", W / 2f, y + 256f, 32f, INDIGO, align = Paint.Align.CENTER)

        // The generation date is taken from the current clock at render time and formatted with
        // Chinese locale conventions.
        val dateLabel = SimpleDateFormat("yyyy年M月d日 生成", Locale.CHINA).format(Date())
        text(c, dateLabel, W / 2f, y + 316f, 28f, TEXT_MUTED, align = Paint.Align.CENTER)
    }

    // --- drawing helpers ---

    private fun paint(size: Float, color: Int, typeface: Typeface = Typeface.DEFAULT, align: Paint.Align = Paint.Align.LEFT) =
        Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color; textSize = size; this.typeface = typeface; textAlign = align }

    /**
     * Creates a new Paint and Typeface for every call. style is a Typeface style constant such as
     * Typeface.BOLD.
     */
    private fun text(c: Canvas, s: String, x: Float, y: Float, size: Float, color: Int, style: Int = Typeface.NORMAL, align: Paint.Align = Paint.Align.LEFT) {
        c.drawText(s, x, y, paint(size, color, Typeface.create(Typeface.SANS_SERIF, style), align))
    }

    /**
     * Draws a fully rounded label and returns its total width, so callers can place the next
     * element after it. For example, 34 px text gives a 70 px tall pill with a 35 px corner
     * radius. The baseline at the middle plus textSize/3 roughly centres the glyphs vertically.
     */
    private fun pill(c: Canvas, s: String, x: Float, y: Float, fg: Int, bg: Int, textSize: Float = 34f, padH: Float = 30f): Float {
        val tp = paint(textSize, fg, Typeface.DEFAULT_BOLD)
        val w = tp.measureText(s) + padH * 2
        val h = textSize + 36f
        val rect = RectF(x, y, x + w, y + h)
        c.drawRoundRect(rect, h / 2, h / 2, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = bg })
        c.drawText(s, x + padH, y + h / 2 + textSize / 3, tp)
        return w
    }

    private fun parseHex(hex: String) = Color.parseColor("#${hex.removePrefix("#")}")

    /**
     * Replaces the top byte of an ARGB int with alpha×255, truncated, and discards the colour's
     * original alpha. For example, 0.12f gives 30. At 1.0f the result is a negative Int, which is
     * still a valid opaque colour.
     */
    private fun withAlpha(color: Int, alpha: Float) = (color and 0x00FFFFFF) or ((alpha * 255).toInt() shl 24)
}
