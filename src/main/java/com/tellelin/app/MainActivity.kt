/*
 * Hosts the app's one Compose tree and chooses among three screens. Onboarding shows until storage
 * records it as done. An activation gate shows while a deep-link unlock code is pending and no
 * license token is stored. Otherwise the folder root shows. The pending code is Compose state, so
 * onCreate, onNewIntent, the back handler and the gate's content can all change it and trigger a
 * new choice.
 */
package com.tellelin.app

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.tellelin.app.data.fullversion.FullVersionService
import com.tellelin.app.data.storage.StorageService
import com.tellelin.app.ui.fullversion.ZhenggaiReviewPrompt
import com.tellelin.app.ui.license.ActivationGate
import com.tellelin.app.ui.screens.onboarding.OnboardingScreen
import com.tellelin.app.ui.screens.root.FolderRootScreen
import com.tellelin.app.ui.theme.AppTheme
import com.tellelin.app.ui.theme.bg
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {
    @Inject
    lateinit var storage: StorageService

    /**
     * Held as Compose state so that assigning it from onNewIntent or a back press recomposes the
     * screen choice; null means no unlock request is pending.
     */
    private var pendingActivationCode by mutableStateOf<String?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FullVersionService.init(this)
        ZhenggaiReviewPrompt.noteLaunch(this)
        // Set before setContent so the first composition already sees a code carried by the
        // launching deep link.
        pendingActivationCode = extractActivationCode(intent)
        enableEdgeToEdge()
        setContent {
            AppTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = bg,
                ) {
                    // remember reads storage only when this composable first enters composition,
                    // so the flag flips only through onFinished, which persists it first.
                    val showOnboarding = remember { mutableStateOf(!storage.hasCompletedOnboarding) }
                    if (showOnboarding.value) {
                        OnboardingScreen(
                            onFinished = {
                                storage.hasCompletedOnboarding = true
                                showOnboarding.value = false
                            },
                        )
                    } else if (pendingActivationCode != null && !hasLicenseToken()) {
                        // Back dismisses the gate by dropping the code, so the next recomposition
                        // falls through to the folder root.
                        BackHandler(onBack = { pendingActivationCode = null })
                        ActivationGate(
                            pendingCode = pendingActivationCode.orEmpty(),
                            content = {
                                LaunchedEffect(Unit) {
                                    // Runs once when the gate shows its content; clearing the code
                                    // afterwards leaves the gate branch.
                                    FullVersionService.refresh()
                                    pendingActivationCode = null
                                }
                            },
                        )
                    } else {
                        // A code that arrives while a license token already exists is discarded
                        // here, so it cannot reopen the gate later.
                        if (pendingActivationCode != null) pendingActivationCode = null
                        FolderRootScreen(storage = storage)
                    }
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later reads of intent return this new one instead of the launch intent.
        setIntent(intent)
        pendingActivationCode = extractActivationCode(intent)
    }

    /**
     * Only the presence of a stored token string counts; its value is not checked.
     */
    private fun hasLicenseToken(): Boolean =
        getSharedPreferences("tellelin_activation", MODE_PRIVATE)
            .getString("license_token", null) != null

    // Accepts deep links of the form tellelin://app/unlock?code=...
    private fun extractActivationCode(intent: Intent?): String? {
        val data = intent?.data ?: return null
        if (!data.scheme.equals("tellelin", ignoreCase = true)) return null
        if (!data.host.equals("app", ignoreCase = true)) return null
        // Trimming slashes makes "/unlock" and "/unlock/" match.
        if (data.path?.trim('/')?.lowercase() != "unlock") return null
        val code = data.getQueryParameter("code")
        // A missing or blank code returns null, so no gate opens.
        return if (code.isNullOrBlank()) null else code
    }
}
