/*
 * Initializes the X5 web environment through QbSdk and registers PgyCrashManager when the
 * application starts.
 */
package cn.brilelix.eoa

import android.app.Application

import com.pgyersdk.crash.PgyCrashManager
import com.tencent.smtt.sdk.QbSdk

class App :Application(){
    override fun onCreate() {
        super.onCreate()
        QbSdk.initX5Environment(this, null)
        PgyCrashManager.register(this)
    }
}
