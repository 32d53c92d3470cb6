package net.idik.utils

import android.content.Context
import android.provider.Settings
import java.util.UUID

/**
 * A UUID derived from the device's ANDROID_ID (random when it has none), kept in preferences so that
 * it stays the same.
 */
class DeviceUuidFactory(context: Context) {

    val deviceUuid: UUID

    init {
        val prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        val stored = prefs.getString(PREFS_DEVICE_ID, null)
        deviceUuid = if (stored != null) {
            UUID.fromString(stored)
        } else {
            val androidId: String? = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            val uuid = if (androidId.isNullOrEmpty()) UUID.randomUUID() else UUID.nameUUIDFromBytes(androidId.toByteArray())
            prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).apply()
            uuid
        }
    }

    companion object {
        private const val PREFS_FILE = "device_id"
        private const val PREFS_DEVICE_ID = "device_id"
    }
}
