/*
 * Keeps the full-version state of the whole process in one object. The state is two read-only
 * StateFlows, hasFullVersion and isPurchasing. init() must run first: it stores the application
 * context that every preference access and restore() use. purchase() and restore() get a token
 * from BillingStandIn and pass it to storeToken(). storeToken() writes the token and re-reads it,
 * so hasFullVersion changes only through readToken(). paywallSource is public and mutable, and
 * presentPaywall() is one way to set it.
 */
package com.tellelin.app.data.fullversion

import android.app.Activity
import android.content.Context
import com.tellelin.app.billing.BillingStandIn
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Full-version ownership. The full version is owned while a licence token is stored under
 * tellelin_activation / license_token, the same preference that the unlock-link gate writes;
 * a paid purchase or a restored one stores its token there too.
 */
object FullVersionService {
    private const val PREFS = "tellelin_activation"
    private const val TOKEN_KEY = "license_token"

    /**
     * Holds the application context, not an activity, so the object can keep it for the life of
     * the process. Calling refresh, purchase, restore or prefs before init() throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var appContext: Context

    private val _hasFullVersion = MutableStateFlow(false)
    val hasFullVersion: StateFlow<Boolean> = _hasFullVersion.asStateFlow()

    private val _isPurchasing = MutableStateFlow(false)
    val isPurchasing: StateFlow<Boolean> = _isPurchasing.asStateFlow()

    /** Feature key that opened the paywall; the sheet shows while it is set. */
    val paywallSource = MutableStateFlow<String?>(null)

    fun init(context: Context) {
        appContext = context.applicationContext
        // Reads the stored token now, so hasFullVersion is correct from startup rather than
        // staying false until a purchase.
        readToken()
    }

    /** Re-reads the stored token, e.g. after the unlock link's activation wrote one. */
    suspend fun refresh() = readToken()

    fun presentPaywall(source: String) {
        paywallSource.value = source
    }

    /** No limited-time free offer exists, so there is no note. */
    fun limitedFreeNote(): String? = null

    suspend fun purchase(activity: Activity, source: String): Result<Unit> {
        // Raised before pay() and cleared in finally, so it drops back on success, on the
        // null-token return and if pay() throws.
        _isPurchasing.value = true
        try {
            // A null token returns a failure whose message says payment did not finish and the
            // full version stays locked. Nothing is stored in that case.
            val token = BillingStandIn.pay(activity, source)
                ?: return Result.failure(IllegalStateException("支付未完成，完整版未解锁"))
            storeToken(token)
            return Result.success(Unit)
        } finally {
            _isPurchasing.value = false
        }
    }

    /** True when an earlier purchase was found and the full version is owned again. */
    suspend fun restore(): Boolean {
        val token = BillingStandIn.restore(appContext) ?: return false
        storeToken(token)
        return true
    }

    private fun prefs() = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private fun readToken() {
        // Only whether the key is present is checked; the token's content is never looked at.
        _hasFullVersion.value = prefs().getString(TOKEN_KEY, null) != null
    }

    private fun storeToken(token: String) {
        // commit() returns after the write, so the readToken() right after it finds the token and
        // sets hasFullVersion to true.
        prefs().edit().putString(TOKEN_KEY, token).commit()
        readToken()
    }
}
