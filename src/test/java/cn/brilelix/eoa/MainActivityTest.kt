/*
 * Exercises MainActivity with a local OaServer serving files from target/site. It covers first-run
 * configuration, reloading a renewed address, downloads and their file names, upload through the
 * chooser, the progress bar, in-view links and back navigation. Each test gets a fresh activity
 * from the controller fields. Downloads are awaited until the download dialog stops showing, and
 * the started viewer intent is read back from the shadow.
 */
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
    /**
     * files/x is made so that an encoded slash can later resolve to files/x/y.txt.
     */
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
        // Pausing and resuming with isRenewed set must load baseUrl plus /wap/ and clear the flag.
        controller.pause().resume()
        assertEquals("http://renewed.example/wap/", main.mWebView!!.url)
        assertFalse(ConfiguringActivity.isRenewed)

        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("http://renewed.example/wap/", again.mWebView!!.url)
        assertNull(shadowOf(again).nextStartedActivity)
    }

    /** Downloads [url] as the page would; the viewer it opens, if any. */
    private fun download(url: String, disposition: String = ""): Intent? {
        // Cleared so that a null result below means this download opened nothing.
        shadowOf(main).clearNextStartedActivities()
        main.EOADownloadListener().onDownloadStart(url, "", disposition, "", 0)
        waitFor { main.mDownloadDialog?.isShowing != true }
        return shadowOf(main).nextStartedActivity
    }

    private fun saved(name: String) = File(FileUtils().getSDPATH() + main.getString(R.string.fileSavePath) + name)

    @Test
    fun downloadSavesAndOpensTheFile() {
        File(site, "files/a b.pdf").writeText("pdf")
        // %20 is decoded, so the file is saved as "a b.pdf" and opened as application/pdf.
        val viewer = download("http://unit.example/files/a%20b.pdf")!!
        assertEquals("pdf", saved("a b.pdf").readText())
        assertEquals(Intent.ACTION_VIEW, viewer.action)
        assertEquals(Uri.fromFile(saved("a b.pdf")), viewer.data)
        assertEquals("application/pdf", viewer.type)

        File(site, "files/a b.pdf").delete()
        // With the server copy gone, the saved file is still opened, since HttpDownloader skips a
        // file that already exists.
        assertEquals(Uri.fromFile(saved("a b.pdf")), download("http://unit.example/files/a%20b.pdf")!!.data)

        // A 404 opens nothing and leaves no partial file behind.
        assertNull(download("http://unit.example/files/none.pdf"))
        assertFalse(saved("none.pdf").exists())
    }

    @Test
    fun downloadNameRules() {
        // A name of .. and an undecodable %zz are both refused before any dialog appears, each
        // logging 下载失败 once.
        assertNull(download("http://unit.example/files/.."))
        assertNull(download("http://unit.example/files/%zz"))
        assertNull(main.mDownloadDialog)
        assertEquals(2, ShadowLog.getLogsForTag(ConfiguringActivity.TAG).count { it.msg == "下载失败" })

        File(site, "files/x/y.txt").writeText("y")
        // x%2Fy.txt is saved under its last segment y.txt, without the query.
        assertEquals(Uri.fromFile(saved("y.txt")), download("http://unit.example/files/x%2Fy.txt?v=2")!!.data)
        assertNull(download("http://unit.example/files/"))
        File(site, "files/get.asp").writeText("r")
        // The filename in Content-Disposition wins over get.asp from the URL.
        assertEquals(Uri.fromFile(saved("r.pdf")), download("http://unit.example/files/get.asp?id=3", "attachment; filename=\"r.pdf\"")!!.data)
    }

    @Test
    fun uploadHandsThePickedFileToThePageOnce() {
        val picked = mutableListOf<Uri?>()
        val page = ValueCallback<Uri> { picked.add(it) }
        val shadow = shadowOf(main)
        main.mWebView!!.webChromeClient.openFileChooser(page, "", "")
        val chooser = shadow.nextStartedActivityForResult
        assertEquals(0, chooser.requestCode)
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)

        val uri = Uri.parse("content://files/1")
        // Two deliveries reach the page once; a second, cancelled pick hands null, giving [uri,
        // null].
        repeat(2) { shadow.receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(uri)) }
        main.mWebView!!.webChromeClient.openFileChooser(page, "", "")
        shadow.receiveResult(chooser.intent, Activity.RESULT_CANCELED, null)
        assertEquals(listOf(uri, null), picked)
    }

    @Test
    fun progressBarShowsWhileLoading() {
        val page = main.mWebView!!.webChromeClient
        page.onProgressChanged(main.mWebView, 50)
        assertEquals(View.VISIBLE, main.progressBar!!.visibility)
        page.onProgressChanged(main.mWebView, 100)
        assertEquals(View.INVISIBLE, main.progressBar!!.visibility)
    }

    @Test
    fun linksLoadInTheSameWebView() {
        // Returning true means the WebView loads the URL itself, in place.
        assertTrue(main.mWebView!!.webViewClient.shouldOverrideUrlLoading(main.mWebView, "http://unit.example/next"))
        assertEquals("http://unit.example/next", main.mWebView!!.url)
    }

    private fun back() = listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { main.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) }

    @Test
    fun backStepsThroughHistoryThenLeaves() {
        val web = shadowOf(main.mWebView!!.view as android.webkit.WebView)
        web.pushEntryToHistory("http://unit.example/1")
        web.pushEntryToHistory("http://unit.example/2")
        back()
        // With history, back calls goBack once and the activity stays.
        assertEquals(1, web.goBackInvocations)
        assertFalse(main.isFinishing)

        // Without history, back finishes the activity.
        web.setCanGoBack(false)
        back()
        assertTrue(main.isFinishing)
    }
}
