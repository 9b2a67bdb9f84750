/*
 * Requests Android runtime permissions one at a time and reports which were granted and which were
 * denied. On construction, permissions that are already granted are recorded, and the rest become
 * pending. requestPermissions asks the system for one pending permission and sets hasPending, so
 * further calls are ignored until an answer arrives. The activity must forward its
 * onRequestPermissionsResult here; that records the answer, clears the flag and asks for the next
 * pending permission. Once nothing is pending, the listener receives both lists, and a cleared
 * soft reference to the activity or listener only logs an error.
 */
package com.ts.sharedui.arch

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import com.ts.sdk.ui.base.utils.checkSelfPermissionCompat
import com.ts.sdk.ui.uihandler.DefaultUIHandlerUnsupportedException
import java.lang.ref.SoftReference
import timber.log.Timber

/**
 * Inner utility class to handle the permission flow.
 * For Android this also includes a receiver for the permission callback method [onRequestPermissionsResult]
 *
 * Allow to pass a list of permissions and decide on onSuccess().
 */
internal const val PERMISSIONS_CODE = 135
class DefaultUIPermissionManager(_context: Activity,
                                 permissions: Array<String>,
                                 _listener: (grantedPermissions: List<String>, deniedPermissions: List<String>) -> Unit) {
    var hasPending = false
    private val pendingPermissions = HashSet<String>()
    private val grantedPermissions = HashSet<String>()
    private val deniedPermissions = HashSet<String>()
    private val context = SoftReference<Activity>(_context)
    private val listener = SoftReference(_listener)

    /**
     * An empty array throws. Otherwise each permission is sorted by its current self-check into
     * granted or pending, and duplicates collapse because both are sets.
     */
    init {
        if (permissions.isEmpty()) {
            throw DefaultUIHandlerUnsupportedException("no permissions provided.")
        } else {
            permissions
                .partition { _context.checkSelfPermissionCompat(it) == PackageManager.PERMISSION_GRANTED }
                .apply {
                    grantedPermissions.addAll(this.first)
                    pendingPermissions.addAll(this.second)
                }
        }
    }

    fun requestPermissions() {

        if (!hasPending) {
            if (pendingPermissions.isNotEmpty()) {
                hasPending = true
                // Only one permission goes into each system request, because the result handler
                // accepts exactly one entry. HashSet order means which pending permission goes
                // first is not fixed.
                val permission: String = pendingPermissions.first().also {
                    Timber.d("requestPermissions: about to request for $it")
                    context.get()?.let { ctx ->
                        ActivityCompat.requestPermissions(
                                ctx,
                                arrayOf(it),
                                PERMISSIONS_CODE
                        )
                    } ?: Timber.e("requestPermissions: Context with stale reference")
                }

            } else {
                Timber.d("requestPermissions: no permissions left to request")
                // This is also reached on the first call when every permission was already
                // granted, so the listener can fire at once.
                onSuccess()
            }
        } //else ignore since it is still pending
    }

    private fun onSuccess() {
        listener.get()?.invoke(grantedPermissions.toList(), deniedPermissions.toList())
                ?: Timber.e("onSuccess: Context with stale reference")
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {

        if (requestCode == PERMISSIONS_CODE) {
            Timber.i("onRequestPermissionsResult() called with results: ${permissions.toMutableList()} and results ${grantResults.toMutableList()}")
            // With zero entries the permission stays pending, and the call below requests it
            // again. More than one entry throws.
            when (permissions.size) {
                0 -> Timber.w("onRequestPermissionsResult: permission dismissed?")
                1 -> {
                    permissions.first().let { permission -> //should be only one!!
                        if (grantResults.first() == PackageManager.PERMISSION_GRANTED) {
                            grantedPermissions.add(permission)
                        } else {
                            deniedPermissions.add(permission)
                        }
                        pendingPermissions.remove(permission)
                        Timber.i("onRequestPermissionsResult: permission '$permission' handled")
                    }
                }
                else -> throw DefaultUIHandlerUnsupportedException("Not manager API")
            }
            // Clearing the flag before the recursive call lets it move on to the next pending
            // permission or to onSuccess.
            hasPending = false
            requestPermissions()
        } else Timber.d("onRequestPermissionsResult() for different code $requestCode. results: ${permissions.toMutableList()} and results ${grantResults.toMutableList()}")


    }

}
