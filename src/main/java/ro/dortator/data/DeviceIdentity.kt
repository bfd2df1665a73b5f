/*
 * Gives the app one stable random identifier. It is cached in memory after the first lookup,
 * otherwise read from private preferences, and created and saved there when absent.
 */
package ro.dortator.data

import android.content.Context
import android.content.SharedPreferences
import java.util.UUID

object DeviceIdentity {
    private const val KEY_DEVICE_ID = "persistent_device_id"
    private const val PREFS_NAME = "Radio80sPrefs"
    private var deviceId: String? = null

    fun getId(context: Context): String {
        deviceId?.let { return it }

        val sharedPrefs: SharedPreferences =
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        var id = sharedPrefs.getString(KEY_DEVICE_ID, null)
        if (id == null) {
            // apply updates the preferences in memory at once and writes to disk in the
            // background, so later launches read the same id.
            id = UUID.randomUUID().toString()
            sharedPrefs.edit().putString(KEY_DEVICE_ID, id).apply()
        }
        deviceId = id
        return id
    }
}
