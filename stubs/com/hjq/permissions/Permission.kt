// Stand-in for XXPermissions' Permission constants, which no registry here serves: the Android
// permission names the module uses, grouped as it asks for them.
package com.hjq.permissions

import android.Manifest

object Permission {

    object Group {
        @JvmField
        val STORAGE = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }
}
