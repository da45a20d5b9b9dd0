/*
 * Shows short or long toasts through the utilcode ToastUtils. It skips null or blank messages and
 * swallows any exception the toast call throws.
 */
package com.tornebex.common.utils

object ToastUtils {

    fun showShort(msg: String?) {
        showToast(msg)
    }

    fun showLong(msg: String?) {
        showToast(msg, false)
    }

    private fun showToast(msg: String?, isShort: Boolean = true) {
        if (msg.isNullOrBlank()) {
            return
        }

        try {
            if (isShort) {
                com.blankj.utilcode.util.ToastUtils.showShort(msg)
            } else {
                com.blankj.utilcode.util.ToastUtils.showLong(msg)
            }
        } catch (e: Exception) {
        }
    }
}
