// Stand-in for Pgyer's update service, which no registry serves: it talks to no server, so never finds an update.
package com.pgyersdk.update

import android.app.Activity
import android.util.Log

object PgyUpdateManager {
    var isForced = false
    var activity: Activity? = null

    fun setIsForced(forced: Boolean) {
        isForced = forced
    }

    fun register(activity: Activity, listener: Any?) {
        this.activity = activity
        Log.i("PgyUpdateManager", "no update (forced: $isForced)")
    }

    fun unregister() {
        activity = null
    }
}
