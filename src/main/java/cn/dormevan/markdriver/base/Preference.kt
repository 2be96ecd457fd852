package cn.dormevan.markdriver.base

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Property delegate that saves simple data to SharePreference
 *
 * @param name Name of the SharePreference file, also used as the key of the value
 * @param default Default value returned if no data is found in name
 *
 */
class Preference<T : Any>(val name: String, private val default: T) : ReadWriteProperty<Any?, T> {
    /**
     * Read on each access, so App.instance is read on first use, not when the delegate is created,
     * and always from the running application. name is both the file name and the key.
     */
    private val prefs: SharedPreferences get() = App.instance.applicationContext.getSharedPreferences(name, Context.MODE_PRIVATE)
    private val gson = Gson()

    /**
     * Get saved data
     *
     */
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = getSharePreferences(name, default)

    /**
     * Save data
     *
     */
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = putSharePreferences(name, value)

    /**
     * After removal, reads return default again.
     */
    fun remove() {
        prefs.edit().remove(name).apply()
    }


    /**
     * Put data to SharePreference
     *
     * @param name Key of the data
     * @param value Value of data
     */
    @SuppressLint("CommitPrefEdits")
    private fun putSharePreferences(name: String, value: T) {
        with(prefs.edit()) {
            // Picks the storage type from the runtime value. Any other type is stored as a JSON
            // string.
            when (value) {
                is Long -> putLong(name, value)
                is String -> putString(name, value)
                is Int -> putInt(name, value)
                is Boolean -> putBoolean(name, value)
                is Float -> putFloat(name, value)
                else -> putString(name, gson.toJson(value))
            }
        }.apply()
    }

    /**
     * Get data from SharePreference
     *
     * @param name Key of the data
     * @param o Default value, other types are stored as JSON
     * @Return Data was get from SharePreference
     */
    private fun getSharePreferences(name: String, o: T): T {

        // Picks the read type from default, so a key stored as Int and read with a Long default
        // throws ClassCastException.
        val res: Any = when (o) {
            is Long -> prefs.getLong(name, o)
            is String -> prefs.getString(name, o)
            is Int -> prefs.getInt(name, o)
            is Boolean -> prefs.getBoolean(name, o)
            is Float -> prefs.getFloat(name, o)
            else -> gson.fromJson(
                    prefs.getString(name, gson.toJson(o)),
                    o::class.java
            )
        }
        // Each branch returns the default's own type, so this cast matches T.
        @Suppress("UNCHECKED_CAST")
        return res as T
    }

}
