package cn.brilelix.eoa

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [done], while the app's background work goes on; 5 s at most. */
fun waitFor(done: () -> Boolean) {
    repeat(100) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(50)
    }
}
