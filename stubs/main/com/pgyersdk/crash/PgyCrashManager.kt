// Stand-in for Pgyer's crash service, which no registry serves: it logs crashes and talks to no server.
package com.pgyersdk.crash

import android.content.Context
import android.util.Log

object PgyCrashManager {
    fun register(context: Context) {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            Log.e("PgyCrashManager", "crash in ${context.packageName}", e)
            previous?.uncaughtException(thread, e)
        }
    }
}
