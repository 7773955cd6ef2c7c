/*
 * Filters log calls against a mutable severity threshold and passes them to Android's Log. The tag
 * is built from the configured app id, and each message is prefixed with a bracketed category.
 */
package com.valnofen.shared.service

import android.util.Log
import com.valnofen.shared.config.AigoConfig

object AigoLogger {
    enum class Level { DEBUG, INFO, WARNING, ERROR }

    /**
     * The comparisons use the enum's declaration order, so setting WARNING drops d and i calls but
     * keeps w and e.
     */
    var minimumLevel: Level = Level.DEBUG

    /**
     * Recomputed on every call, so a later change to appId shows up in the tag.
     */
    private val tag: String get() = "Aigo-${AigoConfig.appId}"

    fun d(message: String, category: String = "App") {
        if (minimumLevel <= Level.DEBUG) Log.d(tag, "[$category] $message")
    }

    fun i(message: String, category: String = "App") {
        if (minimumLevel <= Level.INFO) Log.i(tag, "[$category] $message")
    }

    fun w(message: String, category: String = "App") {
        if (minimumLevel <= Level.WARNING) Log.w(tag, "[$category] $message")
    }

    fun e(message: String, throwable: Throwable? = null, category: String = "App") {
        if (minimumLevel <= Level.ERROR) Log.e(tag, "[$category] $message", throwable)
    }
}
