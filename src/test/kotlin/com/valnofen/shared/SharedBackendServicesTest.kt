package com.valnofen.shared

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.valnofen.shared.config.AigoConfig
import com.valnofen.shared.di.SharedNetworkModule
import com.valnofen.shared.network.AigoAuthInterceptor
import com.valnofen.shared.service.AigoTrackingService
import com.valnofen.shared.service.AigoUpdateService
import com.valnofen.stub.BackendStandIn
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The shared library's calls to its backend, answered by the backend stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class SharedBackendServicesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var backend: BackendStandIn

    @Before
    fun startBackend() {
        backend = BackendStandIn.start(0)
        AigoConfig.init("folder", baseURL = backend.baseUrl())
    }

    @After
    fun stopBackend() {
        backend.stop()
        AigoConfig.init("folder")
    }

    @Test
    fun checkForUpdateReadsTheBackendsVersion() {
        val info = runBlocking { AigoUpdateService.checkForUpdate("1.0.0") }

        assertNotNull(info)
        assertEquals("1.1.0", info!!.latestVersion)
        assertEquals("1.0.0", info.minVersion)
        assertFalse(info.forceUpdate)
    }

    @Test
    fun checkForUpdateReturnsNullOnHttpErrorOrNoServer() {
        // With the extra path segment every request hits an unknown route, so the error status
        // must yield null.
        AigoConfig.init("folder", baseURL = backend.baseUrl() + "/missing")
        assertNull(runBlocking { AigoUpdateService.checkForUpdate("1.0.0") })

        AigoConfig.init("folder", baseURL = backend.baseUrl())
        // The URL is right again but nothing listens, so the connection failure must yield null
        // too.
        backend.stop()
        assertNull(runBlocking { AigoUpdateService.checkForUpdate("1.0.0") })
    }

    @Test
    fun trackSendsTheEventToTheBackend() {
        AigoTrackingService.init(context)
        val properties = mapOf("page" to "documents", "tab" to "visa")

        AigoTrackingService.track("visa_added", properties)

        val body = JSONObject(awaitEvents(1).single())
        assertEquals("visa_added", body.getString("event"))
        assertEquals(AigoTrackingService.currentVisitorId(), body.getString("visitorId"))
        assertEquals("android", body.getString("platform"))
        // The page property is copied to the top level twice, as page and as screen_name. It is
        // also kept inside data with the other properties, where the configured app id "folder" is
        // added.
        assertEquals("documents", body.getString("page"))
        assertEquals("documents", body.getString("screen_name"))
        val data = body.getJSONObject("data")
        assertEquals("folder", data.getString("appId"))
        assertEquals("visa", data.getString("tab"))
        assertEquals("documents", data.getString("page"))
    }

    @Test
    fun trackKeepsCallersAppIdAndOmitsBlankPage() {
        AigoTrackingService.init(context)
        val visitor = AigoTrackingService.currentVisitorId()
        AigoTrackingService.init(context)
        // The visitor id is stored, so a second init keeps it.
        assertEquals(visitor, AigoTrackingService.currentVisitorId())

        // The caller's appId overrides the configured one, and a page of only whitespace counts as
        // blank.
        AigoTrackingService.track("opened", mapOf("appId" to "visa", "page" to " "))

        val body = JSONObject(awaitEvents(1).single())
        assertEquals("visa", body.getJSONObject("data").getString("appId"))
        assertFalse(body.has("page"))
        assertFalse(body.has("screen_name"))
    }

    @Test
    fun sharedClientSendsAppIdHeaderToTheBackend() {
        val logging = SharedNetworkModule.provideLoggingInterceptor()
        // Outside development, no request or body is written to the log.
        assertEquals(HttpLoggingInterceptor.Level.NONE, logging.level)
        // Built while the config from startBackend is in effect, so the interceptor holds
        // "folder".
        val client = SharedNetworkModule.provideOkHttpClient(
            logging,
            SharedNetworkModule.provideAuthInterceptor(),
        )
        // The app id is copied when the interceptor is built; a later init does not change it.
        AigoConfig.init("visa", baseURL = backend.baseUrl())
        val cardsUrl = backend.baseUrl() + "/api/v2/common/assistant/cards"

        // The request names no app, so the backend answers for the X-App-Id header.
        val cards = client.newCall(Request.Builder().url(cardsUrl).build()).execute().use {
            assertEquals(200, it.code)
            JSONObject(it.body!!.string()).getJSONObject("data").getJSONArray("cards")
        }
        assertTrue(cards.length() > 0)
        // Every card belongs to "folder", even though the config now names "visa".
        for (i in 0 until cards.length()) assertEquals("folder", cards.getJSONObject(i).getString("app"))
    }

    @Test
    fun authInterceptorAddsBearerOnlyForNonBlankToken() {
        // The lambda reads this on every request, so the change to "abc" below applies to the
        // second call without rebuilding the client.
        var token: String? = " "
        val seen = mutableListOf<Pair<String?, String?>>()
        val client = OkHttpClient.Builder()
            .addInterceptor(AigoAuthInterceptor("folder") { token })
            .addInterceptor(Interceptor { chain ->
                seen += chain.request().header("X-App-Id") to chain.request().header("Authorization")
                chain.proceed(chain.request())
            })
            .build()
        val url = backend.baseUrl() + "/api/v2/common/android/version"

        client.newCall(Request.Builder().url(url).build()).execute().close()
        token = "abc"
        client.newCall(Request.Builder().url(url).build()).execute().close()

        // A blank token leaves Authorization unset, while the app id is sent both times.
        assertEquals(listOf("folder" to null, "folder" to "Bearer abc"), seen)
    }

    private fun awaitEvents(count: Int): List<String> {
        // Polls every 50 ms for up to 10 s. On timeout it returns whatever was recorded, and the
        // caller's single() then fails.
        val deadline = System.currentTimeMillis() + 10_000
        while (backend.trackedEvents().size < count && System.currentTimeMillis() < deadline) Thread.sleep(50)
        return backend.trackedEvents()
    }
}
