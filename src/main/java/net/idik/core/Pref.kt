package net.idik.core

import com.marcinmoskala.kotlinpreferences.PreferenceHolder

object Pref : PreferenceHolder() {
    /**
     * Reads 0 until a value has been stored.
     */
    var launchTime: Int by bindToPreferenceField(0)
}
