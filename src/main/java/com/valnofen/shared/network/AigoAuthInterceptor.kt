/*
 * Adds an app id header to each outgoing OkHttp request, plus a bearer Authorization header when
 * the provider returns a non-blank token.
 */
package com.valnofen.shared.network

import okhttp3.Interceptor
import okhttp3.Response

class AigoAuthInterceptor(
    private val appId: String,
    private val tokenProvider: () -> String?,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder().apply {
            addHeader("X-App-Id", appId)
            // The provider is called on every request, so a new token takes effect on the next
            // call.
            val token = tokenProvider()
            if (!token.isNullOrBlank()) addHeader("Authorization", "Bearer $token")
        }.build()
        return chain.proceed(request)
    }
}
