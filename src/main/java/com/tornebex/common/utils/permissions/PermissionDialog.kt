package com.tornebex.common.utils.permissions

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.tornebex.common.R

/**
 * 权限被拒绝后的说明弹窗
 */
object PermissionDialog {

    /**
     * Names the denied permissions by their short names (e.g. CAMERA); the confirm button calls
     * [onConfirm], the cancel button only closes the dialog. Nothing shows on a finishing activity.
     */
    fun showPermissionDialog(
        context: FragmentActivity,
        denied: MutableList<String>,
        onConfirm: () -> Unit
    ) {
        if (context.isFinishing || context.isDestroyed) return

        // E.g. android.permission.CAMERA shows as CAMERA; duplicate names appear once.
        val names = denied.map { it.substringAfterLast('.') }.distinct().joinToString(", ")
        // Not cancelable: the back key and taps outside don't close it, only the two buttons do.
        AlertDialog.Builder(context)
            .setTitle(R.string.common_permission_title)
            .setMessage(context.getString(R.string.common_permission_message, names))
            .setCancelable(false)
            .setPositiveButton(R.string.common_permission_confirm) { dialog, _ ->
                dialog.dismiss()
                // Runs after the dialog is dismissed.
                onConfirm()
            }
            .setNegativeButton(R.string.common_permission_cancel) { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }
}
