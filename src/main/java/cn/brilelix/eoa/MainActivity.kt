/*
 * Hosts the web client in a com.tencent.smtt WebView and manages its page loads, uploads and
 * downloads. On creation it registers forced update prompts, configures the view, and loads the
 * stored base URL plus the R.string.url path, or opens ConfiguringActivity when that URL is blank.
 * onResume reads the shared ConfiguringActivity.isRenewed flag to reload after reconfiguration. A
 * file-chooser request opens a system picker, and its result returns through onActivityResult to
 * the stored uploadFile callback. Downloads run on a background thread and then open the saved
 * file on the UI thread.
 */
package cn.brilelix.eoa

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.webkit.URLUtil
import android.widget.ProgressBar

import cn.brilelix.eoa.ConfiguringActivity.Companion.BASE_URL
import cn.brilelix.eoa.ConfiguringActivity.Companion.DEFAULT_BASE_URL
import cn.brilelix.eoa.ConfiguringActivity.Companion.TAG

import com.pgyersdk.update.PgyUpdateManager
import com.tencent.smtt.sdk.CookieSyncManager
import com.tencent.smtt.sdk.DownloadListener
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.tencent.smtt.utils.TbsLog

import java.io.File
import java.net.URLDecoder

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class MainActivity : AppCompatActivity() {

    var mWebView: WebView? = null
    var progressBar: ProgressBar? = null
    /**
     * Pending page callback, set in openFileChooser and answered in onActivityResult; it is
     * cleared after each answer so a later result cannot reach an old callback.
     */
    var uploadFile: ValueCallback<Uri>? = null
    var mDownloadDialog: ProgressDialog? = null
    /**
     * Read and written through DelegatesExt.preference under the key BASE_URL, falling back to
     * DEFAULT_BASE_URL.
     */
    var baseUrl :String by DelegatesExt.preference(this, BASE_URL, DEFAULT_BASE_URL)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        //蒲公英自动更新
        PgyUpdateManager.setIsForced(true) //设置是否强制提示更新
        PgyUpdateManager.register(this, null)
        initWebView()
    }

    fun initWebView() {
        // The bar is looked up before any page load starts, so progress callbacks find it.
        initProgressBar()
        mWebView = findViewById<WebView>(R.id.content)
        mWebView?.let {
            it.webViewClient = EOAWebViewClient()
            it.webChromeClient = EOAWebChromeClient()
            it.setDownloadListener(EOADownloadListener())
        }

        mWebView?.settings?.apply {
            this.setAllowFileAccess(true)
            this.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS)
            this.setSupportZoom(true)
            this.setUseWideViewPort(true)
            this.setSupportMultipleWindows(false)
            this.setAppCacheEnabled(true)

            this.domStorageEnabled = true
            this.javaScriptEnabled = true
            this.setGeolocationEnabled(true)
            this.setAppCacheMaxSize(Long.MAX_VALUE)
            // Each store gets its own app-private directory from getDir.
            this.setAppCachePath(getDir("appcache", MODE_PRIVATE).getPath())
            this.setDatabasePath(getDir("databases", MODE_PRIVATE).getPath())
            this.setGeolocationDatabasePath(getDir("geolocation", MODE_PRIVATE).getPath())
            this.pluginState = WebSettings.PluginState.ON_DEMAND

        }

        // The instance is created before getInstance() is called on it.
        CookieSyncManager.createInstance(this)
        CookieSyncManager.getInstance().sync()
        // The page address is the stored base followed by the R.string.url path. A blank base
        // loads nothing here; once configuration sets isRenewed, onResume loads the page.
        if (baseUrl.isBlank()) startActivity(Intent(this, ConfiguringActivity::class.java)) else mWebView?.loadUrl(baseUrl + getString(R.string.url))
    }

    override fun onResume() {
        super.onResume()
        // The flag is reset before loading, so each change triggers one reload.
        if (ConfiguringActivity.isRenewed) {
            ConfiguringActivity.isRenewed = false
            mWebView?.loadUrl(baseUrl + getString(R.string.url))
        }
    }

    /**
     * Request code 0 matches openFileChooser. RESULT_OK passes the picked Uri, or null without
     * data. RESULT_CANCELED passes null. Any other result code leaves the callback pending.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        TbsLog.d(TAG, "onActivityResult, requestCode:$requestCode,resultCode:$resultCode")
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == 0) {
                if (null != uploadFile) {
                    var result: Uri? = if (data == null || resultCode != Activity.RESULT_OK) null else data.data
                    uploadFile?.onReceiveValue(result)
                    uploadFile = null
                }
            }
        } else if (Activity.RESULT_CANCELED == resultCode) {
            if (null != uploadFile) {
                uploadFile?.onReceiveValue(null)
                uploadFile = null
            }
        }
    }

    inner class EOAWebViewClient : WebViewClient() {
        /**
         * Returning true keeps every link inside this same view instead of handing it to another
         * app.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            mWebView?.loadUrl(url)
            return true
        }
    
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
        }
    }


    inner class EOAWebChromeClient : WebChromeClient() {


        /**
         * The bar shows for progress 0–99 and hides at 100.
         */
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            if (newProgress < 100) {
                progressBar?.visibility = View.VISIBLE
            } else {
                progressBar?.visibility = View.INVISIBLE
            }
            super.onProgressChanged(view, newProgress)
        }

        override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
            Log.i(TAG, "onShowFileChooser")
            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
        }

        /**
         * Any MIME type is allowed, but only openable content is offered.
         */
        override fun openFileChooser(uploadFile: ValueCallback<Uri>, acceptType: String, captureType: String) {
            this@MainActivity.uploadFile = uploadFile
            val i = Intent(Intent.ACTION_GET_CONTENT)
            i.addCategory(Intent.CATEGORY_OPENABLE)
            i.type = "*/*"
            startActivityForResult(Intent.createChooser(i, "选择文件"), 0)
        }
    }

    /**
     * The dialog is created once and reused; later calls only show it again.
     */
    fun showDownloadDialog() {
        if (mDownloadDialog == null) {
            mDownloadDialog = ProgressDialog(this)
            mDownloadDialog?.setTitle("下载中")
        }
        mDownloadDialog?.show()
    }

    inner class EOADownloadListener : DownloadListener {
        override fun onDownloadStart(url: String?, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
            try {
                // Take the last path segment, without the query, as the file name.
                var fileName = url?.let { it.substringBefore('?').substringAfterLast('/') }
                Log.d(TAG, "0EOADownloadListener fileName >>>  url = " + fileName)
                fileName = URLDecoder.decode(fileName)
                // This second cut handles an encoded slash: "dir%2Fc.txt" decodes to "dir/c.txt",
                // which leaves "c.txt".
                fileName = fileName?.substringAfterLast('/')
                // A name that Content-Disposition gives wins; with none and an empty segment,
                // URLUtil names the file "downloadfile" with the MIME type's extension.
                if (!contentDisposition.isNullOrEmpty() || fileName.isNullOrEmpty()) fileName = URLUtil.guessFileName(url, contentDisposition, mimetype)
                // These names would point at a directory, so the download is dropped.
                if (fileName == "." || fileName == "..") {
                    Log.e(TAG, "下载失败")
                    return
                }
                Log.d(TAG, "1EOADownloadListener fileName >>>  url = " + fileName)
                val downloader = HttpDownloader()
                var sdpath = FileUtils().getSDPATH()

                showDownloadDialog()
                // downFile runs off the main thread. The dialog is hidden and the file opened back
                // on the UI thread.
                doAsync{
                    val result = downloader.downFile(url, getString(R.string.fileSavePath), fileName)
                    uiThread{
                        mDownloadDialog?.hide()
                        // Results 0 and 1 count as success. The path is built from FileUtils' SD
                        // path plus the same fileSavePath and fileName given to downFile.
                        if (result==0 || result==1){
                            val file = File(sdpath + getString(R.string.fileSavePath) + fileName)
                            FileUtils.openFile(file, this@MainActivity)
                        } else {
                            Log.e(TAG, "下载失败")
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "下载失败")
                e.printStackTrace()
            }
        }
    }

    /**
     * Back first walks the web history. Only when there is none does the default handling run.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.v(TAG, "canGoBack = " + mWebView?.canGoBack())
            if (mWebView?.canGoBack()==true) {
                mWebView?.goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Unregistering pairs with the register call in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        mWebView?.destroy()
        mDownloadDialog?.dismiss()
        PgyUpdateManager.unregister()
    }

    fun initProgressBar() {
        progressBar = findViewById<ProgressBar>(R.id.progressBar)
    }

}
