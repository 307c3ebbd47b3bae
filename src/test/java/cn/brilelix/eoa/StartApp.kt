/*
 * Walks the app from its launcher intent. Each screen is built with the intent that reached it,
 * its name printed, and the main looper run for three seconds. The next started activity then
 * becomes the next screen, until none is started. The server maps DEFAULT_CODE to a unit address,
 * so configuring can succeed.
 */
package cn.brilelix.eoa

import android.app.Activity
import android.os.Looper
import oaserver.OaServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** The README's start: the app from its launcher, with the OA servers' stand-in, printing each screen it reaches. */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        OaServer(mapOf(ConfiguringActivity.DEFAULT_CODE to "http://oa.unit.example"), File("target")).useAsProxy()
        val app = RuntimeEnvironment.getApplication()
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val screen = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(screen, intent).setup().get()
            println("Screen reached: ${screen.simpleName}")
            // Lets posted and delayed work run, so that the next start gets recorded.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            intent = shadowOf(activity).nextStartedActivity
        }
    }
}
