/*
 * Process-wide settings that any code can read but only init can write. effectiveBaseURL is worked
 * out again on every read from isDevelopment. SharedNetworkModule reads these values once, when it
 * builds its singletons, so init must run before the first injection or the defaults are used.
 */
package com.valnofen.shared.config

import com.valnofen.shared.model.AppId

object AigoConfig {
    var appId: String = "visa"
        private set

    var baseURL: String = "https://backend.example"
        private set

    var devBaseURL: String = "http://10.0.2.2:3000"
        private set

    var isDevelopment: Boolean = false
        private set

    val effectiveBaseURL: String
        get() = if (isDevelopment) devBaseURL else baseURL

    fun init(
        appId: String,
        baseURL: String = "https://backend.example",
        devBaseURL: String = "http://10.0.2.2:3000",
        isDevelopment: Boolean = false
    ) {
        this.appId = appId
        this.baseURL = baseURL
        this.devBaseURL = devBaseURL
        this.isDevelopment = isDevelopment
    }

    fun appIdEnum(): AppId? = AppId.fromValue(appId)
}
