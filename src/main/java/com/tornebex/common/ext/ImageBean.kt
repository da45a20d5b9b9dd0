/*
 * Result holder pairing a loaded drawable with whether saving it succeeded.
 */
package com.tornebex.common.ext

import android.graphics.drawable.Drawable

class ImageBean(
    // 图片对象
    val drawable: Drawable? = null,
    // 是否保存成功
    val isSave: Boolean = false,
)
