/*
 * Holds assistant cards in memory and handles user feedback over HTTP, with files in the app's
 * private storage as a fallback. `loadBundled` fills the shared `store` from a bundled raw
 * resource and then from a cached copy. `refresh` replaces both from the server on a background
 * thread. `submitFeedback` posts a report and saves the returned ticket id for
 * `checkLastTicketStatus`. Any failed post is appended to a pending file, which `flushQueue`
 * empties and resends.
 */
package com.valnofen.shared.assistant

import android.content.Context
import android.os.Build
import com.valnofen.shared.R
import com.valnofen.shared.config.AigoConfig
import com.valnofen.shared.service.AigoTrackingService
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONObject

object AigoAssistantRepository {
    /**
     * Written by `refresh`'s worker thread and read by callers on other threads, so the field is
     * volatile; it is always replaced whole, never mutated.
     */
    @Volatile
    private var store = AssistantStore(0, emptyList())

    fun loadBundled(context: Context) {
        // Runs only once per process: after any non-empty store exists, later calls keep it.
        if (store.cards.isNotEmpty()) return
        runCatching {
            context.resources.openRawResource(R.raw.assistant_cards).bufferedReader().use { it.readText() }
        }.getOrNull()?.let { text ->
            store = JSONObject(text).toAssistantStore()
        }
        // The cache is read after the bundled resource so a copy saved by `refresh` wins; an
        // unreadable cache leaves the bundled cards in place.
        val cacheFile = File(context.filesDir, "assistant-cards.json")
        if (cacheFile.exists()) {
            runCatching { JSONObject(cacheFile.readText()).toAssistantStore() }.getOrNull()?.let { store = it }
        }
    }

    fun cards(appId: String): List<AssistantCard> = store.forApp(appId)

    fun refresh(context: Context) {
        // Runs off the caller's thread; every failure is swallowed by `runCatching`, so a failed
        // refresh keeps the current store.
        Thread {
            runCatching {
                // Sends the current store version, so the server can answer 304 when nothing
                // changed.
                val url = URL("${AigoConfig.effectiveBaseURL.trimEnd('/')}/api/v2/common/assistant/cards?app=${AigoConfig.appId}&version=${store.version}")
                val connection = (url.openConnection() as HttpURLConnection).apply {
                    requestMethod = "GET"
                    setRequestProperty("Accept", "application/json")
                    setRequestProperty("X-App-Id", AigoConfig.appId)
                    connectTimeout = 8000
                    readTimeout = 8000
                }
                try {
                    if (connection.responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) return@runCatching
                    if (connection.responseCode !in 200..299) return@runCatching
                    val text = connection.inputStream.bufferedReader().use { it.readText() }
                    val next = JSONObject(text).toAssistantStore()
                    // A response with no cards never clears the store or overwrites the cache
                    // file.
                    if (next.cards.isNotEmpty()) {
                        store = next
                        // The raw body is cached, not a re-serialised store, so `loadBundled`
                        // parses it the same way next launch.
                        File(context.filesDir, "assistant-cards.json").writeText(text)
                    }
                } finally {
                    connection.disconnect()
                }
            }
        }.start()
    }

    /**
     * Blocks on network I/O, so it must not run on the main thread. It returns the ticket id, or
     * null when the post failed and was queued.
     */
    fun submitFeedback(
        context: Context,
        type: String,
        content: String,
        contact: String?,
        page: String?,
        destination: String?,
        refCardId: String?
    ): String? {
        val payload = JSONObject().apply {
            put("app", AigoConfig.appId)
            put("type", type)
            put("content", content)
            put("contact", contact ?: "")
            put("page", page ?: "")
            put("destination", destination ?: "")
            // Package lookups that fail become empty strings rather than aborting the report.
            put("appVersion", runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull() ?: "")
            put("build", runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionCode.toString() }.getOrNull() ?: "")
            put("platform", "android")
            put("osVersion", Build.VERSION.RELEASE ?: "")
            put("deviceModel", Build.MODEL ?: "")
            put("visitorId", AigoTrackingService.currentVisitorId())
            put("refCardId", refCardId ?: "")
        }
        return runCatching {
            val url = URL("${AigoConfig.effectiveBaseURL.trimEnd('/')}/api/v2/common/feedback/submit")
            val connection = (url.openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                setRequestProperty("Content-Type", "application/json")
                setRequestProperty("Accept", "application/json")
                setRequestProperty("X-App-Id", AigoConfig.appId)
                doOutput = true
                connectTimeout = 8000
                readTimeout = 8000
            }
            try {
                connection.outputStream.use { it.write(payload.toString().toByteArray()) }
                // A non-2xx answer queues the full payload for `flushQueue`.
                if (connection.responseCode !in 200..299) {
                    queue(context, payload)
                    return@runCatching null
                }
                val text = connection.inputStream.bufferedReader().use { it.readText() }
                // The server has the feedback once it answers 2xx, so an unreadable body is not
                // queued again.
                val ticketId = runCatching { JSONObject(text) }.getOrNull()?.optJSONObject("data")?.optString("ticketId")
                // When `data` lacks `ticketId`, `optString` gives "" and nothing is saved. The
                // method then returns "" rather than null.
                if (!ticketId.isNullOrBlank()) {
                    context.getSharedPreferences("aigo_assistant_tickets", Context.MODE_PRIVATE)
                        .edit()
                        .putString("last_ticket_id", ticketId)
                        .apply()
                }
                ticketId
            } finally {
                connection.disconnect()
            }
        }.getOrElse {
            // Exceptions from connecting or writing also queue the payload, so it is never lost on
            // a network error.
            queue(context, payload)
            null
        }
    }

    fun checkLastTicketStatus(context: Context, english: Boolean): String? {
        val prefs = context.getSharedPreferences("aigo_assistant_tickets", Context.MODE_PRIVATE)
        // Only the most recent ticket saved by `submitFeedback` is tracked.
        val ticketId = prefs.getString("last_ticket_id", null).orEmpty()
        if (ticketId.isBlank()) return null
        return runCatching {
            // The id is URL-encoded because it comes from server data.
            val url = URL("${AigoConfig.effectiveBaseURL.trimEnd('/')}/api/v2/common/feedback/status?ticketId=${URLEncoder.encode(ticketId, "UTF-8")}")
            val connection = (url.openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                setRequestProperty("Accept", "application/json")
                setRequestProperty("X-App-Id", AigoConfig.appId)
                connectTimeout = 8000
                readTimeout = 8000
            }
            try {
                if (connection.responseCode !in 200..299) return@runCatching null
                val text = connection.inputStream.bufferedReader().use { it.readText() }
                val data = JSONObject(text).optJSONObject("data")
                val status = data?.optString("status").orEmpty()
                val adminNote = data?.optString("adminNote").orEmpty()
                // Maps the server status to a label; an unknown status falls back to showing the
                // ticket id.
                when (status) {
                    "processing" -> if (english) "In progress" else ""
                    "closed", "resolved" -> (if (english) "Resolved" else "") + if (adminNote.isNotBlank()) adminNote else ""
                    else -> if (english) "Ticket $ticketId" else ticketId
                }
            } finally {
                connection.disconnect()
            }
        }.getOrNull()
    }

    fun flushQueue(context: Context) {
        val file = File(context.filesDir, "assistant_pending_feedback.json")
        if (!file.exists()) return
        // An unparseable queue file is left untouched and nothing is sent.
        val pending = runCatching { JSONArray(file.readText()) }.getOrNull() ?: return
        // Clear the queue first; failed submissions re-queue themselves.
        file.writeText("[]")
        // Items are resent one at a time on the caller's thread. Only the user fields are read
        // back, so version, device and visitor fields are taken fresh at resend time.
        for (index in 0 until pending.length()) {
            val item = pending.optJSONObject(index) ?: continue
            submitFeedback(
                context = context,
                type = item.optString("type"),
                content = item.optString("content"),
                contact = item.optString("contact").ifBlank { null },
                page = item.optString("page"),
                destination = item.optString("destination"),
                refCardId = item.optString("refCardId").ifBlank { null }
            )
        }
    }

    private fun queue(context: Context, payload: JSONObject) {
        val file = File(context.filesDir, "assistant_pending_feedback.json")
        // Read-modify-write of the whole file. If the file is corrupt, it is replaced by an array
        // holding only this payload.
        val pending = if (file.exists()) runCatching { JSONArray(file.readText()) }.getOrNull() ?: JSONArray() else JSONArray()
        pending.put(payload)
        file.writeText(pending.toString())
    }
}
