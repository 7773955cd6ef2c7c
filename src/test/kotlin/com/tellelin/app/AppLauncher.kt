package com.tellelin.app

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.valnofen.shared.config.AigoConfig
import com.valnofen.stub.BackendStandIn
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command, not a test: Robolectric hosts the real TelleLinApplication and
 * MainActivity (with the unlock link given as -Dlink=..., if any), pointed at the backend stand-in
 * on a free port of 127.0.0.1, prints the texts on the screen and writes a picture of the window
 * to target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    /**
     * An empty compose rule owns no activity, so the activity can be launched by hand with a
     * custom intent.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val backend = BackendStandIn.start(0)
        AigoConfig.init("folder", baseURL = backend.baseUrl())
        println("=== backend stand-in at ${backend.baseUrl()} ===")
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
        // A blank or missing property leaves a plain launch intent; otherwise the intent becomes
        // ACTION_VIEW with that URI as data.
        System.getProperty("link")?.takeIf { it.isNotBlank() }?.let {
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(it)
        }
        println("=== MainActivity started with ${intent.data ?: "no link"} ===")
        ActivityScenario.launch<MainActivity>(intent).use { scenario ->
            compose.waitForIdle()
            println("=== screen texts ===")
            // The unmerged tree is used so each Text node is listed on its own instead of being
            // merged into its parent's semantics.
            printTexts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                // The bitmap matches the decor view's measured size; NATIVE graphics mode lets the
                // view draw real pixels into it.
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                val out = File("target/screen.png")
                // PNG is lossless, so the quality value 100 has no effect.
                out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("=== picture: ${out.absolutePath} ===")
            }
        }
        backend.stop()
    }

    private fun printTexts(node: SemanticsNode) {
        // Walks the tree depth-first. Static text is printed as is and editable text in square
        // brackets, so input fields stand apart.
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { println(it.text) }
        node.config.getOrNull(SemanticsProperties.EditableText)?.let { println("[${it.text}]") }
        node.children.forEach { printTexts(it) }
    }
}
