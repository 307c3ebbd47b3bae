// Stand-in for Pgyer's update service, which no registry serves: it talks to no server, so finds no update.
package com.pgyersdk.update

import android.app.Activity
import android.util.Log

object PgyUpdateManager {
    private var forced = false

    fun setIsForced(isForced: Boolean) {
        forced = isForced
    }

    fun register(activity: Activity, listener: Any?) {
        Log.i("PgyUpdateManager", "${activity.localClassName}: no update (forced: $forced)")
    }

    fun unregister() {}
}
