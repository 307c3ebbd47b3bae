// Stand-in for Pgyer's crash service, which no registry serves: it talks to no server.
package com.pgyersdk.crash

import android.content.Context
import android.util.Log

object PgyCrashManager {
    fun register(context: Context) {
        Log.i("PgyCrashManager", "registered ${context.packageName}")
    }
}
