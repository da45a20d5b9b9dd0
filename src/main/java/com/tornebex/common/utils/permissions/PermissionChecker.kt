package com.tornebex.common.utils.permissions

import android.Manifest
import android.os.Build

/**
 * 权限检查
 */
object PermissionChecker {

    /**
     * Replaces, in place, the permissions deprecated on the running SDK by their successors:
     * - from Android 13 (33) READ_EXTERNAL_STORAGE becomes READ_MEDIA_IMAGES, READ_MEDIA_VIDEO and
     *   READ_MEDIA_AUDIO;
     * - from Android 11 (30) WRITE_EXTERNAL_STORAGE grants nothing and is dropped.
     * A successor already in the list is not added twice.
     */
    fun optimizeDeprecatedPermission(permissions: MutableList<String>) {
        val sdk = Build.VERSION.SDK_INT
        // Because of &&, remove runs only on 33 and above; the media permissions are added only
        // when READ_EXTERNAL_STORAGE was in the list.
        if (sdk >= Build.VERSION_CODES.TIRAMISU &&
            permissions.remove(Manifest.permission.READ_EXTERNAL_STORAGE)
        ) {
            listOf(
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO
            ).forEach {
                // Appended at the end; the other entries keep their order.
                if (it !in permissions) permissions.add(it)
            }
        }
        if (sdk >= Build.VERSION_CODES.R) {
            // removeAll drops every copy of the permission, not just the first.
            permissions.removeAll { it == Manifest.permission.WRITE_EXTERNAL_STORAGE }
        }
    }
}
