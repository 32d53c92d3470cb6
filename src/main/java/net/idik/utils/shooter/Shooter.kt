package net.idik.utils.shooter

import android.content.Context
import net.idik.core.Core

/**
 * Counts calls per key across starts.
 */
object Shooter {

    private val preferences get() = Core.instance.getSharedPreferences("Shooter", Context.MODE_PRIVATE)

    /**
     * The block runs once, on the call that brings the key's count to times, and never again.
     */
    fun once(key: String, times: Int, block: () -> Unit) {
        val count = preferences.getInt(key, 0)
        if (count >= times) return
        preferences.edit().putInt(key, count + 1).apply()
        if (count + 1 == times) block()
    }
}
