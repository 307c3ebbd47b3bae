/*
 * Drives ConfiguringActivity through its code field and button against a local OaServer that knows
 * only code 1234. A listed code must store its address and code, set isRenewed and close the
 * screen. A blank or unlisted code must toast, keep the screen open and store nothing.
 */
package cn.brilelix.eoa

import android.widget.Button
import android.widget.EditText
import oaserver.OaServer
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ConfiguringActivityTest {
    /**
     * useAsProxy routes the app's HTTP requests through this server, so the code lookup is
     * answered from this map.
     */
    private val server = OaServer(mapOf("1234" to "http://unit.example"), File("target")).apply { useAsProxy() }

    @After
    fun close() = server.close()

    private fun press(code: String) = Robolectric.buildActivity(ConfiguringActivity::class.java).setup().get().apply {
        // isRenewed is reset first because it outlives each activity instance.
        ConfiguringActivity.isRenewed = false
        findViewById<EditText>(R.id.oaCodeText).setText(code)
        findViewById<Button>(R.id.getBaseUrlBtn).performClick()
    }

    @Test
    fun listedCodeStoresItsAddressAndCloses() {
        val configuring = press("1234")
        // The lookup goes on off the main thread, so the looper is pumped until the screen
        // finishes.
        waitFor { configuring.isFinishing }
        assertTrue(ConfiguringActivity.isRenewed)

        val again = Robolectric.buildActivity(ConfiguringActivity::class.java).setup().get()
        assertEquals("http://unit.example", again.baseUrl)
        assertEquals("1234", again.findViewById<EditText>(R.id.oaCodeText).text.toString())
    }

    @Test
    fun blankOrUnlistedCodeToastsAndStays() {
        val blank = press(" ")
        assertEquals("请输入有效的单位编码", ShadowToast.getTextOfLatestToast())
        assertFalse(blank.progressDialog!!.isShowing)

        val unlisted = press("9999")
        waitFor { ShadowToast.getTextOfLatestToast() == "获取授权失败" }
        assertEquals("获取授权失败", ShadowToast.getTextOfLatestToast())
        assertFalse(unlisted.isFinishing || ConfiguringActivity.isRenewed)
        // The server answers an unknown code with an empty body, which must leave baseUrl empty.
        assertEquals("", unlisted.baseUrl)
    }
}
