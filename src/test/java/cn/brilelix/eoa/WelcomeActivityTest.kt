/*
 * Checks WelcomeActivity's splash: after create alone, its view runs an unfinished alpha fade and
 * nothing has started yet. After the rest of the lifecycle and three simulated seconds, the fade
 * has ended, MainActivity is started and the screen is finishing.
 */
package cn.brilelix.eoa

import android.os.Looper
import android.view.View
import android.view.animation.AlphaAnimation
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WelcomeActivityTest {
    @Test
    fun fadesInThenOpensMainAndFinishes() {
        val controller = Robolectric.buildActivity(WelcomeActivity::class.java).create()
        val welcome = controller.get()
        val fade = welcome.findViewById<View>(R.id.activity_welcome).animation as AlphaAnimation
        assertFalse(fade.hasEnded())
        assertNull(shadowOf(welcome).nextStartedActivity)

        controller.start().postCreate(null).resume().visible()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

        assertTrue(fade.hasEnded())
        assertEquals(MainActivity::class.java.name, shadowOf(welcome).nextStartedActivity.component?.className)
        assertTrue(welcome.isFinishing)
    }
}
