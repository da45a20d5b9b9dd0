/*
 * Receives exposure changes, true on exposure and false when it ends.
 */
package com.tornebex.common.ui.views.exposure

interface IExposureCallback {
    fun invoke(isVisible: Boolean)
}
