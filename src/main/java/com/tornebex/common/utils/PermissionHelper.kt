/*
 * Wraps XXPermissions so a caller can chain permissions and optional handlers, then receive one
 * merged result per request. with() creates a Builder bound to a LifecycleOwner. permission(),
 * onExplainRequestReason() and onForwardToSettings() only record state, and request() does the
 * work: it copies the list, passes it through PermissionChecker, starts the XXPermissions request
 * and merges its granted and denied callbacks into one call to the caller. After that result, a
 * denied request may show PermissionDialog and then either call request() again or open the system
 * permission page. PermissionCallback is a separate holder for three handler lambdas set through
 * its setter functions.
 */
package com.tornebex.common.utils

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner

import com.tornebex.common.ext.context
import com.tornebex.common.utils.permissions.PermissionChecker
import com.tornebex.common.utils.permissions.PermissionDialog
import com.blankj.utilcode.util.Utils
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.google.gson.reflect.TypeToken
import com.tiamosu.fly.integration.gson.GsonFactory

import android.app.Activity

/**
 * 权限申请帮助类
 */
class PermissionHelper {

    companion object {
        const val REQUEST_CODE = 1025

        /**
         * 外部单次通用入口
         *
         * eg: PermissionHelper.with(this)
         *       .permission(Permission.READ_EXTERNAL_STORAGE, Permission.WRITE_EXTERNAL_STORAGE)
         *       .onExplainRequestReason {
         *           // true 拒绝后会弹窗提示，并再次申请权限， false 不会提示
         *           true
         *       }
         *       .onForwardToSettings {
         *           // true 当权限被永久拒绝后，跳转系统权限页面
         *           true
         *       }
         *       .request { grantedList, deniedList, isGrantedAll, isDeniedNever ->
         *           // isGrantedAll: Boolean 代表所有权限是否已全部授权
         *           // isDeniedNever: Boolean 权限永久拒绝
         *       }
         *
         * @param owner 生命周期管理对象（AppCompatActivity | Fragment）
         */
        fun with(owner: LifecycleOwner): Builder = Builder(owner)

        /**
         * 全局判断某个权限是否有授权
         * eg: PermissionHelper.isGranted(Permission.CAMERA)
         */
        fun isGranted(vararg permission: String): Boolean {
            // Uses the application context from Utils rather than a page, so the check needs no
            // LifecycleOwner.
            return XXPermissions.isGranted(Utils.getApp(), permission)
        }
    }

    /**
     * 权限申请构建类
     *
     * @param owner 生命周期管理对象
     */
    class Builder(private val owner: LifecycleOwner) {
        /**
         * Collects every permission passed to permission() across calls, in order and with
         * duplicates kept. request() reads it each time it runs, including the repeat request
         * started after the dialog.
         */
        private val permissionList: MutableList<String> by lazy { mutableListOf() }

        /**
         * Asked only after a result that is not fully granted. True leads to PermissionDialog,
         * while null or false ends the flow after requestCallback.
         */
        private var onExplainRequestReason: (() -> Boolean)? = null
        /**
         * Consulted only when the dialog is confirmed after a permanent denial. True opens the
         * system permission page for the denied permissions.
         */
        private var onForwardToSettings: (() -> Boolean)? = null

        /**
         * 添加需要申请的权限
         */
        fun permission(vararg permission: String): Builder {
            permissionList.addAll(permission)
            return this
        }

        fun onExplainRequestReason(onExplainRequestReason: () -> Boolean): Builder {
            this.onExplainRequestReason = onExplainRequestReason
            return this
        }

        fun onForwardToSettings(onForwardToSettings: () -> Boolean): Builder {
            this.onForwardToSettings = onForwardToSettings
            return this
        }

        /**
         * 发起权限申请，结果通过 requestCallback 回调
         */
        fun request(requestCallback: (grantedList: MutableList<String>, deniedList: MutableList<String>, isGrantedAll: Boolean, isDeniedNever: Boolean) -> Unit) {
            // 全部已授权的权限
            val grantedList = mutableListOf<String>()
            // 全部已拒绝的权限
            val deniedList = mutableListOf<String>()
            var isGrantedAll = false
            var isDeniedNever = false
            // Stays true until the first partial callback arrives, so at most one callback is
            // skipped before the merged result is delivered.
            var isResultWait = true

            // An owner with no context ends the call silently: nothing is requested and
            // requestCallback is never invoked.
            val context = owner.context ?: return

            // 当前传入的权限（深拷贝）
            val requestedPermissions =
                GsonFactory.toJson(permissionList)?.let {
                    try {
                        // The Gson round trip builds a new list, so the deprecated-permission step
                        // works on a copy. If serialising gives null or parsing throws,
                        // permissionList itself is used instead.
                        GsonFactory.gson.fromJson<MutableList<String>>(
                            it,
                            object : TypeToken<MutableList<String>>() {}.type
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                } ?: permissionList
            // 转换已废弃的权限
            PermissionChecker.optimizeDeprecatedPermission(requestedPermissions)

            // Example: three permissions are requested and only A is granted. onGranted passes
            // [A]; since 1 differs from 3, this call only clears isResultWait. onDenied then
            // passes [B, C] and reaches the else branch, so the caller gets granted [A] and denied
            // [B, C]. If all three are granted in one callback, the sizes match and the result
            // fires at once.
            val onPermissionResult = { permissions: MutableList<String> ->
                when {
                    // 部分授权、部分拒绝时会分两次回调，等待另一次回调
                    isResultWait && permissions.size != requestedPermissions.size -> {
                        isResultWait = false
                    }

                    else -> {
                        // Receives the same mutable lists that the callbacks fill. It runs before
                        // the dialog, so the caller is told even when a retry follows.
                        requestCallback(grantedList, deniedList, isGrantedAll, isDeniedNever)
                        val isExplainRequestReason = onExplainRequestReason?.invoke() ?: false
                        if (!isGrantedAll && isExplainRequestReason) {
                            PermissionDialog.showPermissionDialog(context, deniedList) {
                                if (!isDeniedNever) { // 权限被拒绝，被拒绝时要继续申请
                                    // Starts a fresh request with new local lists but the same
                                    // permissionList and handlers. Each retry that is denied again
                                    // can show the dialog again.
                                    request(requestCallback)
                                } else {
                                    if (onForwardToSettings?.invoke() == true) {
                                        // Only Activity and Fragment owners open the settings
                                        // page; any other LifecycleOwner does nothing here.
                                        when (owner) {
                                            is Activity -> {
                                                XXPermissions.startPermissionActivity(
                                                    owner,
                                                    deniedList
                                                )
                                            }

                                            is Fragment -> {
                                                XXPermissions.startPermissionActivity(
                                                    owner,
                                                    deniedList
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Both overrides record their half into the shared locals before calling
            // onPermissionResult. This lets the merged call see the data from both callbacks.
            XXPermissions.with(context)
                .permission(requestedPermissions)
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                        grantedList.addAll(permissions)
                        isGrantedAll = all
                        onPermissionResult(permissions)
                    }

                    override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                        deniedList.addAll(permissions)
                        isDeniedNever = never
                        onPermissionResult(permissions)
                    }
                })
        }
    }

    /**
     * Stores up to three handlers: a result handler returning Boolean, and confirm and cancel
     * handlers for the ask-after-denial dialog. Each setter replaces any handler set before it.
     */
    class PermissionCallback {
        /**
         * 权限申请结果回调
         */
        internal var onResult: ((grantedList: MutableList<String>, deniedList: MutableList<String>, isGrantedAll: Boolean, isDeniedNever: Boolean) -> Boolean)? =
            null

        /**
         * 拒绝后询问对话框的确定回调
         */
        internal var onDeniedAskPositive: ((permissionList: MutableList<String>, isDeniedNever: Boolean) -> Boolean)? =
            null

        /**
         * 拒绝后询问对话框的取消回调
         */
        internal var onDeniedAskNegative: ((permissionList: MutableList<String>, isDeniedNever: Boolean) -> Unit)? =
            null

        fun onResult(onResult: (grantedList: MutableList<String>, deniedList: MutableList<String>, isGrantedAll: Boolean, isDeniedNever: Boolean) -> Boolean) {
            this.onResult = onResult
        }

        fun onDeniedAskPositive(onDeniedAskPositive: (permissionList: MutableList<String>, isDeniedNever: Boolean) -> Boolean) {
            this.onDeniedAskPositive = onDeniedAskPositive
        }

        fun onDeniedAskNegative(onDeniedAskNegative: (permissionList: MutableList<String>, isDeniedNever: Boolean) -> Unit) {
            this.onDeniedAskNegative = onDeniedAskNegative
        }
    }
}
