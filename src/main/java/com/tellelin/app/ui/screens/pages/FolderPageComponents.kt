/*
 * Provides the shared Compose pieces that the full-screen pages are built from. FolderPage lays
 * out a fixed top bar, a weighted content column and an optional pinned bottom bar, and the other
 * functions are cards, rows, fields and buttons that go into that content. Rows such as FieldRow,
 * FolderToggleRow and FolderTextField carry their own 14dp horizontal padding, so FormCard adds
 * none and FormDivider is indented by the same 14. Colours all come from AeroColors, and dates go
 * through fmtDate so every page prints them the same way.
 */
package com.tellelin.app.ui.screens.pages

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tellelin.app.ui.theme.AeroColors
import java.text.SimpleDateFormat
import java.util.Locale

// Shared building blocks of the full-screen pages (详情 / 添加 / 编辑).

/** 日期统一显示为 yyyy.MM.dd，与记录卡片一致；可写作 fmtDate(millis) 或 millis.fmtDate()。 */
val fmtDate: Long.() -> String = { SimpleDateFormat("yyyy.MM.dd", Locale.US).format(this) }

/** 页面：顶栏（返回、标题、右侧菜单），内容列，可选的表单按钮与固定在底部的按钮栏。 */
@Composable
fun FolderPage(
    title: String,
    onBack: () -> Unit,
    actions: List<MenuAction> = emptyList(),
    scrollable: Boolean = true,
    formActions: (@Composable () -> Unit)? = null,
    bottomBar: (@Composable () -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // fillMaxSize on the outer column lets the content column below take the remaining height
    // through weight(1f), which pins the bottom bar to the bottom of the screen.
    Column(Modifier.fillMaxSize().background(AeroColors.paperBase)) {
        // The bar is a fixed 56dp high. The title's weight(1f) takes the free width, which pushes
        // the menu button to the right edge and cuts long titles to one line.
        Row(Modifier.fillMaxWidth().height(56.dp).padding(horizontal = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回", tint = AeroColors.textHigh) }
            Text(
                title,
                modifier = Modifier.weight(1f),
                color = AeroColors.textHigh,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
            // The overflow button and its open flag exist only while actions is non-empty. Because
            // the remember sits inside this branch, the flag starts closed again if the list
            // empties and then refills.
            if (actions.isNotEmpty()) {
                var open by remember { mutableStateOf(false) }
                Box {
                    IconButton(onClick = { open = true }) { Icon(Icons.Filled.MoreVert, "更多", tint = AeroColors.textHigh) }
                    // Tapping outside only closes the menu, and no action runs.
                    DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
                        // Each item closes the menu before running its callback, so an action that
                        // opens a dialog or leaves the page does not leave the menu expanded.
                        // Destructive actions are drawn in the danger colour.
                        actions.forEach { a ->
                            DropdownMenuItem(
                                text = { Text(a.label, color = if (a.destructive) AeroColors.dangerCrimson else AeroColors.textHigh) },
                                onClick = { open = false; a.onClick() },
                            )
                        }
                    }
                }
            }
        }
        // verticalScroll is applied before padding, so the 16dp/8dp padding sits inside the
        // scrolled area and scrolls with the content. With scrollable false, the content is laid
        // out in the weighted height without scrolling.
        Column(
            Modifier
                .weight(1f)
                .fillMaxWidth()
                .then(if (scrollable) Modifier.verticalScroll(rememberScrollState()) else Modifier)
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // formActions follow the content in the same scrolled column and get the same 12dp
            // spacing, so they scroll away with the form, unlike bottomBar.
            content()
            formActions?.invoke()
        }
        // bottomBar sits outside the weighted column, so it stays at the bottom and never scrolls.
        bottomBar?.invoke()
    }
}

/** 白底圆角卡片；accent 时描边用主色。 */
fun Modifier.aeroCard(accent: Boolean = false): Modifier = this
    .fillMaxWidth()
    .background(AeroColors.paperCard, RoundedCornerShape(14.dp))
    .border(1.dp, if (accent) AeroColors.borderActive else AeroColors.borderSubtle, RoundedCornerShape(14.dp))
    .padding(14.dp)

/**
 * Shows a bold title with an optional muted trailing note, such as a count, placed 6dp after it. A
 * null trailing draws nothing extra.
 */
@Composable
fun SectionTitle(title: String, trailing: String? = null) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(title, color = AeroColors.textHigh, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        trailing?.let { Text(it, modifier = Modifier.padding(start = 6.dp), color = AeroColors.textMuted, fontSize = 12.sp) }
    }
}

/**
 * The label keeps its natural width and the value takes the rest through weight(1f), aligned
 * right. Alignment.Top keeps the label level with the first line when a long value wraps.
 */
@Composable
fun InfoRow(label: String, value: String, color: Color = AeroColors.textHigh) {
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.Top) {
        Text(label, color = AeroColors.textMedium, fontSize = 13.sp)
        Text(
            value,
            modifier = Modifier.weight(1f).padding(start = 12.dp),
            color = color,
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.End,
        )
    }
}

/**
 * A 999dp corner radius is larger than half the pill's height, so both ends always round fully
 * into a capsule at any text size.
 */
@Composable
fun Pill(text: String) {
    Text(
        text,
        modifier = Modifier
            .background(AeroColors.primary.copy(alpha = 0.1f), RoundedCornerShape(999.dp))
            .padding(horizontal = 8.dp, vertical = 3.dp),
        color = AeroColors.primary,
        fontSize = 11.sp,
        fontWeight = FontWeight.SemiBold,
    )
}

/**
 * Fills an empty section with a centred message and a compact BrandButton inside the standard
 * aeroCard frame.
 */
@Composable
fun EmptyCard(message: String, actionTitle: String, onAction: () -> Unit) {
    Column(
        Modifier.aeroCard(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(message, color = AeroColors.textMedium, fontSize = 13.sp, textAlign = TextAlign.Center)
        BrandButton(actionTitle, onClick = onAction)
    }
}

/** 确认弹窗：确认时先执行 onConfirm，再关闭（onDismiss）。 */
@Composable
fun ConfirmDialog(
    title: String,
    message: String,
    confirmTitle: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Tapping outside or pressing back calls only onDismiss. The confirm label is always drawn in
    // the danger colour.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { onConfirm(); onDismiss() }) {
                Text(confirmTitle, color = AeroColors.dangerCrimson, fontWeight = FontWeight.Bold)
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消", color = AeroColors.textMedium) } },
        title = { Text(title) },
        text = { Text(message, color = AeroColors.textMedium) },
    )
}

/**
 * full switches between a 52dp full-width button with 16sp text and a content-sized button with
 * 14sp text. Only the container colour is overridden, so the disabled look uses the Material
 * defaults.
 */
@Composable
fun BrandButton(text: String, enabled: Boolean = true, full: Boolean = false, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        modifier = if (full) Modifier.fillMaxWidth().height(52.dp) else Modifier,
        enabled = enabled,
        colors = ButtonDefaults.buttonColors(containerColor = AeroColors.primary),
        shape = RoundedCornerShape(14.dp),
    ) { Text(text, fontWeight = FontWeight.Bold, fontSize = if (full) 16.sp else 14.sp) }
}

/** 固定在页面底部的主按钮。 */
@Composable
fun PrimaryBottomButton(text: String, enabled: Boolean = true, onClick: () -> Unit) {
    // The box paints paperBase behind the button to match FolderPage's background. It also adds
    // the same 16dp side margin the content column uses.
    Box(Modifier.fillMaxWidth().background(AeroColors.paperBase).padding(horizontal = 16.dp, vertical = 10.dp)) {
        BrandButton(text, enabled, full = true, onClick = onClick)
    }
}

/** 表单卡片：行自带内边距，行间用 FormDivider / FolderDivider 分隔。 */
@Composable
fun FormCard(content: @Composable ColumnScope.() -> Unit) {
    // Unlike aeroCard, this adds no inner padding, so dividers between rows reach the card edges
    // and each row supplies its own padding.
    Column(
        Modifier
            .fillMaxWidth()
            .background(AeroColors.paperCard, RoundedCornerShape(14.dp))
            .border(1.dp, AeroColors.borderSubtle, RoundedCornerShape(14.dp)),
        content = content,
    )
}

/**
 * start is a plain Float that is turned into dp here; the default 0 gives a full-width line.
 */
@Composable
fun FolderDivider(start: Float = 0f) {
    HorizontalDivider(Modifier.padding(start = start.dp), color = AeroColors.borderSubtle)
}

/**
 * The 14 matches the 14dp horizontal padding of FieldRow and the other form rows, so the line
 * starts under the label text.
 */
@Composable
fun FormDivider() = FolderDivider(start = 14f)

/** 表单行：左侧标签，右侧为值或 trailing；可点击时末尾显示箭头。 */
@Composable
fun FieldRow(label: String, value: String, onClick: (() -> Unit)? = null, trailing: (@Composable () -> Unit)? = null) {
    // clickable comes before padding, so the whole padded row is the tap target. Without onClick
    // the row does not respond to taps and shows no chevron.
    Row(
        Modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, color = AeroColors.textHigh, fontSize = 14.sp)
        // This box takes the width left after the label and aligns its content to the right.
        Box(Modifier.weight(1f).padding(start = 12.dp), contentAlignment = Alignment.CenterEnd) {
            // A trailing slot replaces the value text completely, so value is ignored whenever
            // trailing is given.
            if (trailing != null) trailing() else Text(value, color = AeroColors.textMedium, fontSize = 14.sp)
        }
        if (onClick != null) {
            Icon(Icons.Filled.ChevronRight, null, tint = AeroColors.textMuted, modifier = Modifier.size(18.dp))
        }
    }
}

/**
 * The row always has an onClick, so the chevron always shows. The date text comes from fmtDate.
 */
@Composable
fun FolderDateRow(label: String, millis: Long, onClick: () -> Unit) = FieldRow(label, fmtDate(millis), onClick)

/** FieldRow 内的无边框输入框，右对齐，空时显示 placeholder。 */
@Composable
fun InlineTextField(value: String, onValueChange: (String) -> Unit, placeholder: String) {
    // fillMaxWidth together with end-aligned text keeps the typed text flush with the right edge
    // of its container.
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        singleLine = true,
        textStyle = TextStyle(color = AeroColors.textHigh, fontSize = 14.sp, textAlign = TextAlign.End),
        cursorBrush = SolidColor(AeroColors.primary),
        decorationBox = { inner ->
            Box(contentAlignment = Alignment.CenterEnd) {
                // The placeholder is drawn only while value is empty. It is stacked under inner,
                // so the cursor still shows on top of it.
                if (value.isEmpty()) Text(placeholder, color = AeroColors.textPlaceholder, fontSize = 14.sp)
                inner()
            }
        },
    )
}

@Composable
fun FolderTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    placeholder: String = "",
    mono: Boolean = false,
    singleLine: Boolean = true,
) {
    // minLines is 1 for single-line fields and 3 otherwise, so a multi-line field starts three
    // lines tall. mono switches the text to a monospace font.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 8.dp),
        label = { Text(label) },
        placeholder = { Text(placeholder, color = AeroColors.textPlaceholder) },
        singleLine = singleLine,
        minLines = if (singleLine) 1 else 3,
        textStyle = TextStyle(fontSize = 15.sp, fontFamily = if (mono) FontFamily.Monospace else FontFamily.Default),
        shape = RoundedCornerShape(10.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedBorderColor = AeroColors.primary,
            unfocusedBorderColor = AeroColors.borderSubtle,
            focusedContainerColor = AeroColors.paperCard,
            unfocusedContainerColor = AeroColors.paperCard,
        ),
    )
}

/** 开关行：整行可点，标题下附一行说明。 */
@Composable
fun FolderToggleRow(title: String, subtitle: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // toggleable on the row passes the negated checked value to onCheckedChange, which makes the
    // whole row one toggle target.
    Row(
        Modifier
            .fillMaxWidth()
            .toggleable(value = checked, onValueChange = onCheckedChange)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the text column all the width left after the 8dp spacer and the switch.
        Column(Modifier.weight(1f)) {
            Text(title, color = AeroColors.textHigh, fontSize = 14.sp)
            Text(subtitle, color = AeroColors.textMuted, fontSize = 11.sp)
        }
        Spacer(Modifier.size(8.dp))
        // onCheckedChange is null, so the Switch only displays the state and takes no taps itself.
        // Every toggle goes through the row's toggleable, so there is never a second handler.
        Switch(
            checked = checked,
            onCheckedChange = null,
            colors = SwitchDefaults.colors(checkedTrackColor = AeroColors.primary),
        )
    }
}
