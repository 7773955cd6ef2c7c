/*
 * Gates the app's content behind a license token kept in private shared preferences, tied to this
 * device's ANDROID_ID. On first composition a stored token is re-checked with the license server
 * through Retrofit. A rejection clears the token, while a network failure keeps it. Without a
 * token, a screen offers a purchase link and a code field. Pressing activate, or receiving a
 * pending code of at least eight characters, sets the activating flag. That flag drives a keyed
 * effect that redeems the code for a token, and content renders only while accessReady is true.
 */
package com.tellelin.app.ui.license

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

private const val PREFS = "tellelin_activation"
private const val TOKEN_KEY = "license_token"
// 支付页面地址，点击购买按钮时在浏览器中打开。
private const val PAY_URL = "https://shop.example/pay/folder-unlock"

@Composable
fun ActivationGate(
    pendingCode: String?,
    content: @Composable () -> Unit
) {
    val context = LocalContext.current
    val preferences = remember { context.getSharedPreferences(PREFS, Context.MODE_PRIVATE) }
    // Falls back to a fixed id when ANDROID_ID is null or blank, so requests always carry a
    // non-empty deviceId.
    val deviceId = remember {
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            ?.takeIf { it.isNotBlank() }
            ?: "tellelin-unknown-device"
    }
    val api = remember {
        Retrofit.Builder()
            .baseUrl("https://license.example/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(FolderLicenseApi::class.java)
    }
    // Any stored token counts as access at once, so content shows before the background check
    // below finishes.
    var accessReady by remember { mutableStateOf<Boolean>(preferences.getString(TOKEN_KEY, null) != null) }
    // Starting as true when there is no token keeps the activate button disabled until the startup
    // effect decides whether to auto-redeem.
    var activating by remember { mutableStateOf<Boolean>(!accessReady) }
    var inputCode by remember { mutableStateOf<String>("") }
    var errorText by remember { mutableStateOf<String?>(null) }

    // 外部传入解锁码时自动填入输入框。
    LaunchedEffect(pendingCode) {
        if (!pendingCode.isNullOrBlank()) {
            inputCode = pendingCode.trim().uppercase(Locale.ROOT)
        }
    }

    // Runs once per composition entry; it re-checks any saved token and then settles the initial
    // activating flag.
    LaunchedEffect(Unit) {
        val savedToken = preferences.getString(TOKEN_KEY, null)
        if (savedToken != null) {
            // runCatching turns network or parsing exceptions into null, which is handled
            // differently from a server answer.
            val oldResponse = runCatching {
                withContext(Dispatchers.IO) {
                    api.verify(
                        VerifyRequest(
                            licenseToken = savedToken,
                            deviceId = deviceId,
                            appVersionCode = 9
                        )
                    )
                }
            }.getOrNull()

            if (oldResponse?.isSuccessful == true && oldResponse.body()?.ok == true) {
                accessReady = true
            } else if (oldResponse != null) {
                preferences.edit().remove(TOKEN_KEY).apply()
                accessReady = false
            }
        }
        // Auto-redeems only when a pending code with at least 8 trimmed characters came in and
        // access is still missing; otherwise the flag drops so the button becomes usable.
        activating = !accessReady && (pendingCode?.trim()?.length ?: 0) >= 8
    }

    // Restarts whenever activating or inputCode changes, so setting activating from the button or
    // the startup effect triggers a redeem.
    LaunchedEffect(activating, inputCode) {
        if (activating && inputCode.length >= 8 && !accessReady) {
            val response = runCatching {
                withContext(Dispatchers.IO) {
                    api.redeem(
                        RedeemRequest(
                            code = inputCode.trim().uppercase(Locale.ROOT),
                            deviceId = deviceId,
                            appVersionCode = 9
                        )
                    )
                }
            }.getOrNull()

            // For non-2xx responses Retrofit returns a null body, so both the token and the reason
            // below are null in that case.
            val redeemedToken = response?.body()?.licenseToken
            if (response?.isSuccessful == true && !redeemedToken.isNullOrBlank()) {
                preferences.edit().putString(TOKEN_KEY, redeemedToken).apply()
                accessReady = true
            } else {
                // Specific messages appear only for a successful response that carries one of
                // these reasons; exceptions and HTTP errors fall through to the generic network
                // message.
                errorText = when (response?.body()?.reason) {
                    "not_found" -> "解锁码不存在，请检查后重试。"
                    "already_bound" -> "该解锁码已绑定其他设备。"
                    else -> "激活失败，请检查网络或联系管理员。"
                }
            }
            // Clearing the flag restarts this effect, but the guard then skips the call, so redeem
            // is never repeated automatically.
            activating = false
        }
    }

    if (accessReady) {
        content()
    } else {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 28.dp, vertical = 48.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("签证夹需要激活", fontSize = 24.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(10.dp))
            Text("一次支付 ¥18，解锁全部数字功能与后续更新。", textAlign = TextAlign.Center)
            Spacer(Modifier.height(24.dp))
            Button(
                onClick = {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(PAY_URL)))
                },
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("RM 18购买")
            }
            Spacer(Modifier.height(24.dp))
            OutlinedTextField(
                value = inputCode,
                onValueChange = { value ->
                    inputCode = value.uppercase(Locale.ROOT).filter { it.isLetterOrDigit() }.take(12)
                },
                modifier = Modifier.fillMaxWidth(),
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Characters,
                    keyboardType = KeyboardType.Ascii
                ),
                label = { Text("解锁码") },
                singleLine = true
            )
            errorText?.let { Spacer(Modifier.height(8.dp)); Text(it, textAlign = TextAlign.Center) }
            Spacer(Modifier.height(12.dp))
            // Requires the same 8-character minimum the redeem effect checks, and blocks repeat
            // taps while a request is in flight.
            val canActivate = inputCode.length >= 8 && !activating
            Button(
                onClick = {
                    activating = true
                    errorText = null
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = canActivate
            ) {
                if (activating) CircularProgressIndicator() else Text("激活")
            }
        }
    }
}
