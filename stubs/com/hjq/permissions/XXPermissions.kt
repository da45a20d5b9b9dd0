// Stand-in for XXPermissions, which no registry here serves. It checks permissions with
// ContextCompat, asks Android for them at run time through a headless fragment, and opens the
// app's system settings page.
package com.hjq.permissions

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ActivityUtils

class XXPermissions private constructor(private val context: Context) {

    private val permissions = mutableListOf<String>()

    fun permission(permissions: List<String>): XXPermissions {
        this.permissions.addAll(permissions)
        return this
    }

    /**
     * Reports onGranted(list, true) at once when everything is already granted. Otherwise asks
     * Android (from the FragmentActivity behind the context, or the top activity), then reports
     * onGranted with the granted ones (if any) and onDenied with the denied ones (if any). Without
     * a usable activity nothing is asked and the missing permissions are reported denied.
     */
    fun request(callback: OnPermissionCallback) {
        val requested = permissions.toMutableList()
        if (isGranted(context, requested.toTypedArray())) {
            callback.onGranted(requested, true)
            return
        }
        val activity = context.findFragmentActivity()
            ?: ActivityUtils.getTopActivity() as? FragmentActivity
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            val granted = requested.filter { isGranted(context, arrayOf(it)) }.toMutableList()
            if (granted.isNotEmpty()) callback.onGranted(granted, false)
            callback.onDenied(requested.filterNot { it in granted }.toMutableList(), false)
            return
        }
        val fragment = PermissionRequestFragment()
        fragment.permissions = requested
        fragment.callback = callback
        activity.supportFragmentManager.beginTransaction()
            .add(fragment, PermissionRequestFragment.TAG)
            .commitAllowingStateLoss()
    }

    companion object {

        fun with(context: Context): XXPermissions = XXPermissions(context)

        /**
         * True when every one of [permissions] is granted to the app.
         */
        fun isGranted(context: Context, permissions: Array<out String>): Boolean {
            return permissions.all {
                ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
            }
        }

        /**
         * Opens the app's details page in the system settings, where permissions can be granted.
         */
        fun startPermissionActivity(activity: Activity, permissions: List<String>) {
            // This stub ignores [permissions] and always opens the app details page, while
            // XXPermissions picks the settings page that suits the permissions given.
            activity.startActivity(settingsIntent(activity))
        }

        fun startPermissionActivity(fragment: Fragment, permissions: List<String>) {
            fragment.startActivity(settingsIntent(fragment.requireContext()))
        }

        private fun settingsIntent(context: Context): Intent {
            return Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", context.packageName, null))
        }

        private fun Context.findFragmentActivity(): FragmentActivity? {
            var current: Context? = this
            while (current is ContextWrapper) {
                if (current is FragmentActivity) return current
                current = current.baseContext
            }
            return null
        }
    }
}

/**
 * Added without a view to the requesting activity: asks for [permissions] when created, reports
 * the result to [callback] and removes itself. One recreated by the system (its request lost)
 * removes itself at once.
 */
internal class PermissionRequestFragment : Fragment() {

    var permissions: List<String> = emptyList()
    var callback: OnPermissionCallback? = null

    private val launcher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { result -> onResult(result) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (callback == null || savedInstanceState != null) {
            removeSelf()
            return
        }
        launcher.launch(permissions.distinct().toTypedArray())
    }

    private fun onResult(result: Map<String, Boolean>) {
        val callback = callback ?: return removeSelf()
        val activity = requireActivity()
        val isGranted = { permission: String ->
            result[permission] == true || ContextCompat.checkSelfPermission(
                activity,
                permission
            ) == PackageManager.PERMISSION_GRANTED
        }
        val granted = permissions.filter(isGranted).toMutableList()
        val denied = permissions.filterNot(isGranted).toMutableList()
        this.callback = null
        removeSelf()
        if (granted.isNotEmpty()) {
            callback.onGranted(granted, denied.isEmpty())
        }
        if (denied.isNotEmpty()) {
            val never = denied.any { !ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }
            callback.onDenied(denied, never)
        }
    }

    private fun removeSelf() {
        if (isAdded) {
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }

    companion object {
        const val TAG = "com.hjq.permissions.PermissionRequestFragment"
    }
}
