/*
 * Asks Android for a set of runtime permissions one at a time and reports which were granted and
 * which denied. The constructor sets aside those already granted. requestPermissions asks for one
 * pending permission, and the host activity must pass its result callback to
 * onRequestPermissionsResult, which records the outcome and asks for the next. When none are left,
 * the listener gets both lists.
 */
package com.zalrivia.eac.base

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import com.ts.sdk.ui.base.utils.checkSelfPermissionCompat
import com.ts.sdk.ui.uihandler.DefaultUIHandlerUnsupportedException
import java.lang.ref.SoftReference
import timber.log.Timber

class DefaultUIPermissionManager(
    _context: Activity,
    permissions: Array<String>,
    _listener: ((List<String>, List<String>) -> Unit),
) {

    /**
     * Permissions not yet asked for; each result moves one into grantedPermissions or
     * deniedPermissions.
     */
    private val pendingPermissions: HashSet<String> = HashSet()
    private val grantedPermissions: HashSet<String> = HashSet()
    private val deniedPermissions: HashSet<String> = HashSet()
    /**
     * True while a request is out, so extra calls to requestPermissions do nothing until its
     * result arrives.
     */
    var hasPending: Boolean = false

    /**
     * Soft references let the activity and listener be collected; if either is gone when needed,
     * that is only logged.
     */
    private val context: SoftReference<Activity> = SoftReference(_context)
    private val listener: SoftReference<(List<String>, List<String>) -> Unit> = SoftReference(_listener)

    init {
        if (permissions.isEmpty()) {
            throw DefaultUIHandlerUnsupportedException("no permissions provided.")
        }
        // partition yields (granted, not granted); with three permissions of which one is already
        // granted, two stay pending.
        permissions.partition { permission ->
            _context.checkSelfPermissionCompat(permission) == PackageManager.PERMISSION_GRANTED
        }.let {
            grantedPermissions.addAll(it.first)
            pendingPermissions.addAll(it.second)
        }
    }

    fun requestPermissions() {
        if (hasPending)
            return
        if (pendingPermissions.isEmpty()) {
            Timber.d("requestPermissions: no permissions left to request")
            onSuccess()
            return
        }
        hasPending = true

        // permissions are requested one at a time; results trigger the next request
        val permission = pendingPermissions.first()
        Timber.d("requestPermissions: about to request for $permission")
        context.get()?.let {
            ActivityCompat.requestPermissions(it, arrayOf(permission), PERMISSIONS_CODE)
        } ?: run { Timber.e("requestPermissions: Context with stale reference") }
    }

    private fun onSuccess() {
        listener.get()?.let {
            it(grantedPermissions.toList(), deniedPermissions.toList())
        } ?: run { Timber.e("onSuccess: Context with stale reference") }
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // not for us
        if (requestCode != PERMISSIONS_CODE) {
            Timber.d("onRequestPermissionsResult() for different code $requestCode. results: ${permissions.toMutableList()} and results ${grantResults.toMutableList()}")
            return
        }
        Timber.i(
            "onRequestPermissionsResult() called with results: " +
                "${permissions.toMutableList()} and results ${grantResults.toMutableList()}"
        )

        // Only one-permission results are expected, since each request names a single permission;
        // an empty result records nothing but still moves on.
        when (permissions.size) {
            0 -> Timber.w("onRequestPermissionsResult: permission dismissed?")
            1 -> {
                val permission = permissions.first()
                if (grantResults.first() == PackageManager.PERMISSION_GRANTED) {
                    grantedPermissions.add(permission)
                } else {
                    deniedPermissions.add(permission)
                }
                pendingPermissions.remove(permission)
                Timber.i("onRequestPermissionsResult: permission '$permission' handled")
            }
            else -> throw DefaultUIHandlerUnsupportedException("Not manager API")
        }

        // The flag is cleared first so the call below can send the next request, or call the
        // listener once nothing is pending.
        hasPending = false
        requestPermissions()
    }
}
