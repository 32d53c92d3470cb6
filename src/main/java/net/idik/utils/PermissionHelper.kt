/*
 * Builder-style permission flow. check and the three on* setters store state on the instance. run
 * either calls onSuccess at once or requests only the missing permissions. The host's permission
 * result callback must pass its arguments to onRequestPermissionsResult on the same instance,
 * which then runs one action. With a fragment, the request goes through the fragment, so the
 * fragment's callback receives the result.
 */
package net.idik.utils

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat

/**
 * Checks runtime permissions for an activity or a support fragment and runs the success, denied or
 * never-ask-again action. Results must be forwarded to onRequestPermissionsResult.
 */
class PermissionHelper private constructor(private val activity: Activity?, private val fragment: Fragment?) {

    constructor(activity: Activity) : this(activity, null)

    constructor(fragment: Fragment) : this(null, fragment)

    private var permissions: Array<out String> = emptyArray()
    private var onSuccess: Runnable? = null
    private var onDenied: Runnable? = null
    private var onNeverAskAgain: Runnable? = null

    private val host: Activity
        get() = activity ?: fragment!!.activity!!

    fun check(vararg permissions: String): PermissionHelper {
        this.permissions = permissions
        return this
    }

    fun onSuccess(action: Runnable): PermissionHelper {
        onSuccess = action
        return this
    }

    fun onDenied(action: Runnable): PermissionHelper {
        onDenied = action
        return this
    }

    fun onNeverAskAgain(action: Runnable): PermissionHelper {
        onNeverAskAgain = action
        return this
    }

    /**
     * Runs the success action at once when every permission is granted; otherwise asks for them.
     */
    fun run() {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(host, it) != PackageManager.PERMISSION_GRANTED
        }.toTypedArray()
        when {
            // With no permissions passed to check, the list is empty and onSuccess runs straight
            // away.
            missing.isEmpty() -> onSuccess?.run()
            fragment != null -> fragment.requestPermissions(missing, REQUEST_CODE)
            else -> ActivityCompat.requestPermissions(host, missing, REQUEST_CODE)
        }
    }

    /**
     * A refusal for which the system shows no rationale any more was made with "never ask again".
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != REQUEST_CODE) return
        // A missing grant result for an index counts as denied. An empty result, which the system
        // delivers when the request is interrupted, leads to onDenied.
        val denied = permissions.filterIndexed { i, _ -> grantResults.getOrNull(i) != PackageManager.PERMISSION_GRANTED }
        when {
            permissions.isNotEmpty() && denied.isEmpty() -> onSuccess?.run()
            // Example: a camera permission denied with no rationale shown runs onNeverAskAgain.
            // When that action is not set, a permanent refusal falls through to onDenied.
            denied.any { !shouldShowRationale(it) } && onNeverAskAgain != null -> onNeverAskAgain?.run()
            else -> onDenied?.run()
        }
    }

    private fun shouldShowRationale(permission: String): Boolean =
            fragment?.shouldShowRequestPermissionRationale(permission)
                    ?: ActivityCompat.shouldShowRequestPermissionRationale(host, permission)

    fun startApplicationSettingsActivity() {
        // Opens this app's details page in the system settings, where a permission refused for
        // good can be granted by hand.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", host.packageName, null))
        host.startActivity(intent)
    }

    companion object {
        private const val REQUEST_CODE = 0x7e1
    }
}
