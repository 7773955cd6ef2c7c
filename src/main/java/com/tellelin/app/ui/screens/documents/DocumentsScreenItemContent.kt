/*
 * Renders a header row for a lazy list: a small badge icon and bold title on the left, and a round
 * plus button pushed to the far right. Tapping the button sets the shared plusMenu flag to true,
 * which expands a dropdown anchored in the same Box, and dismissing the dropdown sets the flag
 * back to false. The dropdown's items come from DocumentsScreenMenuContent, which gets the same
 * plusMenu, hasFull, isEmpty and route so that its items can close the menu and set the route.
 */
package com.tellelin.app.ui.screens.documents

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.tellelin.app.ui.theme.ink
import com.tellelin.app.ui.theme.textPrimary

/**
 * plusMenu and route are MutableState objects held by the caller, so writes made here and in the
 * menu are seen by whoever reads them, and the open state survives recomposition of this row.
 */
internal class DocumentsScreenItemContent(private val plusMenu: MutableState<Boolean>, private val hasFull: State<Boolean>, private val isEmpty: Boolean, private val route: MutableState<Pair<String, String?>?>) {
    @Composable
    fun LazyItemScope.Content() {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                Icons.Filled.Badge,
                contentDescription = null,
                tint = ink,
                modifier = Modifier.size(16.dp),
            )
            Spacer(Modifier.size(4.dp))
            Text(
                "签证夹",
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
                color = textPrimary,
            )
            // The weight-1 spacer takes all the leftover width, so the plus button stays at the
            // row's end however long the title is.
            Spacer(Modifier.weight(1f))

            // The Box is the anchor for the DropdownMenu, so the menu opens from the button's
            // position.
            Box(contentAlignment = Alignment.TopStart) {
                IconButton(onClick = { plusMenu.value = true }) {
                    // 加号带圆形背景 + 白色加号
                    val c = MaterialTheme.colorScheme.primary
                    // IconButton centres its content, so the 28dp filled circle and the 16dp white
                    // plus are stacked with the plus on top.
                    Canvas(Modifier.size(28.dp)) {
                        drawCircle(c)
                    }
                    Icon(Icons.Filled.Add, contentDescription = "添加", tint = Color.White, modifier = Modifier.size(16.dp))
                }
                DropdownMenu(expanded = plusMenu.value, onDismissRequest = { plusMenu.value = false }) {
                    // A new menu-content object is built on each recomposition of the menu, but it
                    // only holds references, so no state is lost.
                    with(DocumentsScreenMenuContent(hasFull, isEmpty, plusMenu, route)) {
                        Content()
                    }
                }
            }
        }
    }
}
