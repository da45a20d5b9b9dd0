// Stand-in for XXPermissions' OnPermissionCallback, which no registry here serves: the result of
// an XXPermissions request.
package com.hjq.permissions

interface OnPermissionCallback {

    /**
     * [permissions] were granted; [all] is true when every requested permission was.
     */
    fun onGranted(permissions: MutableList<String>, all: Boolean)

    /**
     * [permissions] were denied; [never] is true when at least one of them was denied with "don't
     * ask again" (Android would no longer show its dialog for it).
     */
    fun onDenied(permissions: MutableList<String>, never: Boolean) {
    }
}
