/*
 * Lets the user enter a unit code, fetches a base URL for that code from a configuration endpoint
 * on a background thread, and stores both values. The code field is prefilled from the delegated
 * oaCode property. Pressing the button shows a non-cancelable progress dialog and requests
 * configureUrl with the code appended. Back on the UI thread it either shows a failure toast, or
 * saves oaCode and baseUrl, sets the shared isRenewed flag and finishes. The dialog is dismissed
 * in onDestroy.
 */
package cn.brilelix.eoa

import android.app.ProgressDialog
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.Html
import android.text.Selection
import android.text.method.LinkMovementMethod
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import java.net.URL

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.toast
import org.jetbrains.anko.uiThread

class ConfiguringActivity :AppCompatActivity() {
    /**
     * Reads and writes go through DelegatesExt.preference under the key OA_CODE with DEFAULT_CODE
     * as the fallback; baseUrl works the same way with BASE_URL.
     */
    var oaCode :String by DelegatesExt.preference(this, OA_CODE, DEFAULT_CODE)
    var baseUrl :String by DelegatesExt.preference(this, BASE_URL, DEFAULT_BASE_URL)

    /** 等待窗口 */
    var progressDialog : ProgressDialog? = null

    companion object {
        val OA_CODE = "oaCode"
        val DEFAULT_CODE = "8666"
        val BASE_URL = "baseUrl"
        val DEFAULT_BASE_URL = ""
        val TAG = "BRILELIX_WEB"
        val configureUrl :String = "http://oa.example/wap/server/ajax_geturl.asp?code="
        /**
         * Companion-level flag that is set only after a successful fetch, so other classes can
         * read it without an instance.
         */
        var isRenewed = false
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_configuring)

        val copyright = resources.getString(R.string.copyright, DelegatesExt.currentYear)
        findViewById<TextView>(R.id.copyright).text = copyright

        /** 处理HTML的链接 */
        val brilelix = Html.fromHtml(resources.getString(R.string.brilelix))
        findViewById<TextView>(R.id.brilelix).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.brilelix).text = brilelix


        findViewById<EditText>(R.id.oaCodeText).setText(oaCode)
        // Moves the cursor to the end of the prefilled code, for example to position 4 for the
        // code 8666.
        findViewById<EditText>(R.id.oaCodeText).getEditableText().let {
            Selection.setSelection(it, findViewById<EditText>(R.id.oaCodeText).text.length)
        }


        progressDialog = ProgressDialog(this).apply {
            setTitle("请稍等")
            setMessage("连接服务器中")
            setCancelable(false)
        }

        findViewById<Button>(R.id.getBaseUrlBtn).onClick {
            if (findViewById<EditText>(R.id.oaCodeText).text.isNullOrBlank()) {
                toast("请输入有效的单位编码")
            } else {
                progressDialog?.show()

                doAsync {
                    var baseUrlTemp :String? = null
                    try {
                        // The whole response body, decoded as UTF-8, is taken as the base URL; any
                        // exception leaves baseUrlTemp null.
                        baseUrlTemp = URL(configureUrl + findViewById<EditText>(R.id.oaCodeText).text).readBytes().toString(Charsets.UTF_8)
                    } catch (e :Exception) {
                        Log.e(TAG, "获取单位地址失败")
                        e.printStackTrace()
                    }
                    Log.i(TAG, "baseUrl = ${baseUrlTemp}")

                    uiThread {
                        progressDialog?.hide()
                        // A null response and a blank response both count as failure, so the
                        // stored values stay unchanged.
                        baseUrlTemp.let {
                            if (it.isNullOrBlank()) {
                                toast("获取授权失败")
                            } else {
                                oaCode = findViewById<EditText>(R.id.oaCodeText).text.toString()
                                baseUrl = it
                                isRenewed = true
                                finish()
                            }
                        }
                    }
                }
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        progressDialog?.dismiss()
    }

}
