/*
 * Shows a three-page swipeable intro and hands control back through onFinished when the user
 * leaves it. The pager state drives both the page content and the controls below it. Before the
 * last page, the main button animates one page forward and a skip link is offered. On the last
 * page, the main button calls onFinished instead and the skip link disappears.
 */
package com.tellelin.app.ui.screens.onboarding

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CropPortrait
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.Verified
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.tellelin.app.ui.components.FolioBlankPage
import com.tellelin.app.ui.theme.bg
import com.tellelin.app.ui.theme.ink
import com.tellelin.app.ui.theme.textDisabled
import com.tellelin.app.ui.theme.textPrimary
import com.tellelin.app.ui.theme.textSecondary

import kotlinx.coroutines.launch

@Composable
fun OnboardingScreen(onFinished: () -> Unit) {
    // The page list is rebuilt on each recomposition. Its size sets the pager count and its
    // lastIndex decides the last-page behaviour, so adding a page needs no other change here.
    val pages = listOf(
        Page(
            Icons.Outlined.CropPortrait,
            "把护照和签证放进来",
            "护照到期日、签证有效期、剩余次数集中在一处，到期前分级提醒。数据只存这台手机。",
        ),
        Page(
            Icons.Outlined.Notifications,
            "出发前先核查一次",
            "护照有效期、签证次数、停留上限、申根 90/180，一次给出能不能走、差什么。",
        ),
        Page(
            Icons.Outlined.Verified,
            "看看手里的签还能去哪",
            "根据中国护照和已录入的有效签证，估算大约能去多少国家和地区，一键生成分享海报。",
        ),
    )
    // pageCount is passed as a lambda that the pager reads. With three pages, lastIndex is 2.
    val pagerState = rememberPagerState(pageCount = { pages.size })
    // A scope tied to this composition is needed because animateScrollToPage is a suspend function
    // and the click handler is not.
    val scope = rememberCoroutineScope()

    Column(
        modifier = Modifier.fillMaxSize().background(bg).padding(horizontal = 24.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // weight(1f) gives the pager whatever height is left after the notice, the button and the
        // skip link are laid out.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.weight(1f).fillMaxWidth(),
        ) { index ->
            val page = pages[index]
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
            ) {
                Icon(page.icon, null, modifier = Modifier.height(28.dp), tint = ink)
                Spacer(modifier = Modifier.height(20.dp))
                Text(page.title, color = textPrimary, fontSize = 26.sp, fontWeight = FontWeight.SemiBold)
                Spacer(modifier = Modifier.height(16.dp))
                Text(page.body, color = textSecondary, fontSize = 15.sp, lineHeight = 22.sp)
                // Only the first page adds FolioBlankPage below its body text.
                if (index == 0) {
                    Spacer(modifier = Modifier.height(20.dp))
                    FolioBlankPage()
                }
            }
        }

        // The notice sits outside the pager, so it stays fixed while the pages swipe.
        Text(
            text = "记录仅保存在本机。通行力数据仅供参考，出入境以各国官方政策为准。",
            color = textDisabled,
            fontSize = 11.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
        )

        Button(
            onClick = {
                if (pagerState.currentPage < pages.lastIndex) {
                    scope.launch { pagerState.animateScrollToPage(pagerState.currentPage + 1) }
                } else {
                    onFinished()
                }
            },
            modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = ink),
            shape = RoundedCornerShape(12.dp),
        ) {
            // The label uses the same test as onClick, so the text and the action stay in step.
            Text(
                if (pagerState.currentPage < pages.lastIndex) "下一步" else "开始使用",
                fontWeight = FontWeight.SemiBold,
            )
        }

        // The skip link appears only before the last page, where it calls onFinished directly
        // without moving through the remaining pages.
        if (pagerState.currentPage < pages.lastIndex) {
            TextButton(onClick = onFinished, modifier = Modifier.align(Alignment.CenterHorizontally)) {
                Text("跳过")
            }
        }
        // Fixed bottom gap below the controls.
        Spacer(modifier = Modifier.height(24.dp))
    }
}
