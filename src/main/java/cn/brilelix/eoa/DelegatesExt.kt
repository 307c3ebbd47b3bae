/*
 * Supplies two helpers: a String property delegate kept in the default SharedPreferences under a
 * key, and the current calendar year.
 */
package cn.brilelix.eoa

import android.content.Context
import android.preference.PreferenceManager
import java.util.Calendar
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

object DelegatesExt {
    /** A String kept in the app's SharedPreferences under [name]; reached only when read or written. */
    fun preference(context: Context, name: String, default: String): ReadWriteProperty<Any?, String> =
        object : ReadWriteProperty<Any?, String> {
            val prefs by lazy { PreferenceManager.getDefaultSharedPreferences(context) }

            // Falls back to default both when the key is absent and when getString yields null.
            override fun getValue(thisRef: Any?, property: KProperty<*>): String = prefs.getString(name, default) ?: default

            override fun setValue(thisRef: Any?, property: KProperty<*>, value: String) {
                prefs.edit().putString(name, value).apply()
            }
        }

    /**
     * Read anew on each access, so it is never cached.
     */
    val currentYear: Int
        get() = Calendar.getInstance().get(Calendar.YEAR)
}
