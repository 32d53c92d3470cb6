// Stand-in for com.marcinmoskala.kotlinpreferences.PreferenceHolder: properties kept in SharedPreferences under their names.
package com.marcinmoskala.kotlinpreferences

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

abstract class PreferenceHolder {

    /**
     * Int, Long, Float, Boolean and String are stored as such; any other value goes through
     * [serializer] as a string and is read back as T (the type is captured here, so a
     * List<SomeClass> comes back with its element class).
     */
    inline fun <reified T : Any> bindToPreferenceField(default: T): ReadWriteProperty<PreferenceHolder, T> =
            bindToPreferenceField(default, object : TypeToken<T>() {}.type)

    fun <T : Any> bindToPreferenceField(default: T, type: Type): ReadWriteProperty<PreferenceHolder, T> =
            PreferenceField(default, type)

    private val preferences: SharedPreferences
        get() = (appContext ?: throw IllegalStateException("PreferenceHolder.setContext was not called"))
                .getSharedPreferences(javaClass.name, Context.MODE_PRIVATE)

    private inner class PreferenceField<T : Any>(private val default: T, private val type: Type) :
            ReadWriteProperty<PreferenceHolder, T> {

        @Suppress("UNCHECKED_CAST")
        override fun getValue(thisRef: PreferenceHolder, property: KProperty<*>): T {
            val prefs = preferences
            val key = property.name
            if (!prefs.contains(key)) return default
            return when (default) {
                is Int -> prefs.getInt(key, default)
                is Long -> prefs.getLong(key, default)
                is Float -> prefs.getFloat(key, default)
                is Boolean -> prefs.getBoolean(key, default)
                is String -> prefs.getString(key, default)
                else -> requireSerializer().deserialize(prefs.getString(key, null)!!, type)
            } as T
        }

        override fun setValue(thisRef: PreferenceHolder, property: KProperty<*>, value: T) {
            val key = property.name
            val editor = preferences.edit()
            when (value) {
                is Int -> editor.putInt(key, value)
                is Long -> editor.putLong(key, value)
                is Float -> editor.putFloat(key, value)
                is Boolean -> editor.putBoolean(key, value)
                is String -> editor.putString(key, value)
                else -> editor.putString(key, requireSerializer().serialize(value))
            }
            editor.apply()
        }

        private fun requireSerializer(): Serializer =
                serializer ?: throw IllegalStateException("PreferenceHolder.serializer is not set")
    }

    companion object {
        private var appContext: Context? = null

        var serializer: Serializer? = null

        fun setContext(context: Context) {
            appContext = context.applicationContext
        }
    }
}
