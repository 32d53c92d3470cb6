package net.idik.artemis

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import net.idik.stubs.imagesearch.ImageSearchServer
import java.io.File

/**
 * "Run the app": creates the Application (Core), starts the manifest's launcher activity, follows the
 * activities it starts, prints each one's name and saves a PNG of each screen.
 *   mvn -q test -Dtest=Launcher [-Dscreens=target/screens]
 * Not matched by surefire's default includes (*Test), so plain `mvn test` skips it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
class Launcher {
    @Test
    fun launch() {
        // The online image search goes to the stand-in server on this machine, over a few pictures.
        val pictures = File(System.getProperty("java.io.tmpdir"), "artemis-pictures").apply { mkdirs() }
        listOf("artemis-green" to Color.GREEN, "artemis-blue" to Color.BLUE).forEach { (name, color) ->
            val bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
            File(pictures, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val server = ImageSearchServer(pictures)
        server.start()
        System.setProperty("artemis.image.search.url", server.baseUrl)

        val app = RuntimeEnvironment.getApplication()
        val dir = File(System.getProperty("screens") ?: "target/screens").apply { mkdirs() }
        val pending = ArrayDeque<Intent>()
        pending += app.packageManager.getLaunchIntentForPackage(app.packageName) ?: error("no launcher activity")
        var count = 0
        while (pending.isNotEmpty() && count < 10) {
            val intent = pending.removeFirst()
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<out Activity>
            val activity = Robolectric.buildActivity(cls, intent).setup().visible().get()
            shadowOf(Looper.getMainLooper()).idle()
            count++
            println("Started ${cls.name}${if (activity.isFinishing) " (finished)" else ""}")
            if (!activity.isFinishing) {
                val root = activity.window.decorView
                val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                root.draw(Canvas(bitmap))
                val out = File(dir, "$count-${cls.simpleName}.png")
                out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("  screenshot: ${out.absolutePath}")
            }
            // Kept in the order they were started: a first launch starts MainActivity, then WelcomeActivity over it.
            val started = generateSequence { shadowOf(activity).nextStartedActivity }.toList()
            pending += started.reversed()
        }
        server.stop()
    }
}
