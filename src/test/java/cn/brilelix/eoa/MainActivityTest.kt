package cn.brilelix.eoa

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import com.tencent.smtt.sdk.ValueCallback
import oaserver.OaServer
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val site = File("target/site").apply { File(this, "files/x").mkdirs() }
    private val server = OaServer(emptyMap(), site).apply { useAsProxy() }
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val main = controller.get()

    @After
    fun close() = server.close()

    @Test
    fun firstRunConfiguresThenLoadsTheStoredAndRenewedAddress() {
        assertEquals(ConfiguringActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)

        main.baseUrl = "http://renewed.example"
        ConfiguringActivity.isRenewed = true
        controller.pause().resume()
        assertEquals("http://renewed.example/wap/", main.mWebView!!.url)
        assertFalse(ConfiguringActivity.isRenewed)

        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("http://renewed.example/wap/", again.mWebView!!.url)
        assertNull(shadowOf(again).nextStartedActivity)
    }
}
