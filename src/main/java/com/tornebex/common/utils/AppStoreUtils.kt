package com.tornebex.common.utils

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import com.tornebex.common.R
import com.tornebex.common.app.CommonConfig
import com.tornebex.common.ext.toString2
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.RomUtils
import com.blankj.utilcode.util.Utils

/**
 * 应用市场相关工具
 *
 * 获取各种应用市场的Intent
 */
private const val TAG = "AppStoreUtils"

/**
 * Google Play is only treated as the system store, or forced, when isIncludeGoogle is true.
 */
private const val GOOGLE_PLAY_APP_STORE_PACKAGE_NAME = "com.android.vending" // Google Play 应用市场包名

private const val MARKET_PKG_NAME_HW = "com.huawei.appmarket" // 华为应用市场包名
private const val MARKET_PKG_NAME_VIVO = "com.bbk.appstore" // Vivo应用市场包名
private const val MARKET_PKG_NAME_OPPO = "com.oppo.market" // Oppo应用市场包名
private const val MARKET_PKG_NAME_MI = "com.xiaomi.market" // 小米应用市场包名
private const val MARKET_PKG_NAME_YYB = "com.tencent.android.qqdownloader" // 应用宝包名
private const val MARKET_PKG_NAME_360 = "com.qihoo.appstore" // 360应用市场包名
private const val MARKET_PKG_NAME_BD = "com.baidu.appsearch" // 百度应用市场包名
private const val MARKET_PKG_NAME_ALI = "com.wandoujia.phoenix2" // 豌豆荚应用市场包名

// 渠道与市场包名的对应表
private val marketPkgNameMap: Map<String, String> by lazy {
    // Keys are the channel names read by getMarketPkgNameByChannel, and getAppStoreIntent also
    // searches the values with containsValue. The lazy delegate builds the map on first access.
    mapOf(
        Pair("huawei", MARKET_PKG_NAME_HW),  // 华为渠道
        Pair("vivo", MARKET_PKG_NAME_VIVO),  // Vivo渠道
        Pair("oppo", MARKET_PKG_NAME_OPPO),  // Oppo渠道
        Pair("xiaomi", MARKET_PKG_NAME_MI),  // 小米渠道
        Pair("yingyongbao", MARKET_PKG_NAME_YYB), // 应用宝渠道
        Pair("360zhushou", MARKET_PKG_NAME_360),  // 360渠道
        Pair("baiduzhushou", MARKET_PKG_NAME_BD), // 百度渠道
        Pair("ali", MARKET_PKG_NAME_ALI)          // Ali渠道
    )
}

/**
 * 获取应用对应市场的跳转Intent
 * @param pkgName 需要跳转到应用商店中详情页的应用包名，为空则是APP自己
 * @param marketPkgName 优先打开指定的市场
 * @param isIncludeGoogle 是否 Google play 强制打开Google play， 默认false
 * @return Intent
 */
fun getAppStoreIntent(
    // 需要跳转到应用商店中详情页的应用包名，为空则是APP自己
    pkgName: String = CommonConfig.packageName,
    // 优先打开指定的市场
    marketPkgName: String = "",
    // 是否 Google Play 优先打开 Google Play， 默认false
    isIncludeGoogle: Boolean = false
): Intent? {
    // The default parameter does not cover an explicit blank argument, such as the "" that
    // jumpToAppStore passes by default, so blank input falls back to the app's own package here.
    val newPackageName = if (pkgName.isBlank()) CommonConfig.packageName else pkgName
    // 三星应用市场
    if (RomUtils.isSamsung()) {
        // A ROM-specific intent is returned only when an activity resolves it; otherwise control
        // falls through to the generic market URI.
        getSamsungAppStoreIntent(newPackageName)?.let {
            return it
        }
    }
    // 乐视应用市场
    if (RomUtils.isLeeco()) {
        getLeecoAppStoreIntent(newPackageName)?.let {
            return it
        }
    }

    val uri = Uri.parse("market://details?id=$newPackageName")
    val intent = Intent(Intent.ACTION_VIEW, uri)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    // MATCH_DEFAULT_ONLY keeps only activities with the DEFAULT category, which are the ones an
    // implicit startActivity can reach, so this list is the set of stores able to show the detail
    // page.
    val resolveInfoList =
        Utils.getApp().packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
    // 手机没有应用市场
    if (resolveInfoList.size == 0) {
        LogUtils.eTag(TAG, "No app store!")
        // A null result makes jumpToAppStore treat the jump as failed and call onFailed.
        return null
    }

    val phoneMarketPkgNameList: MutableList<String> = ArrayList()  // 本地所有应用市场的包名集合
    var appSystemMarketPkgName: String? = null  // 是系统应用商店的包名
    var appSystemMarketPkgNameByChannel: String? = null  // 当前渠道所对应的市场包名
    // 筛选出系统内所有应用市场的信息
    for (resolveInfo in resolveInfoList) {
        val targetMarketPkgName = resolveInfo.activityInfo.packageName
        phoneMarketPkgNameList.add(targetMarketPkgName)
        // 如果是系统应用商店，获取商店包名
        if (isAppSystem(targetMarketPkgName)) {
            // 如果手机中有Google Play的应用市场，但是没指定优先使用Google Play，就不把Google Play当成系统应用商店
            if (isIncludeGoogle || targetMarketPkgName != GOOGLE_PLAY_APP_STORE_PACKAGE_NAME) {
                // When several system stores are found, the last one in resolve order wins.
                appSystemMarketPkgName = targetMarketPkgName
                // 判断当前的渠道市场是否是系统市场
                if (marketPkgNameMap.containsValue(targetMarketPkgName)) {
                    // containsValue matches the store of any channel in the map, not only the
                    // app's own channel.
                    appSystemMarketPkgNameByChannel = targetMarketPkgName
                }
            }
        }
    }
    // 如果当前渠道市场在系统内，则优先使用当前市场为系统应用商店市场
    appSystemMarketPkgNameByChannel?.let {
        // A system store that belongs to a known channel overrides a plain system store. For
        // example, with system stores [com.huawei.appmarket, X] where X is not in the map, the
        // loop ends with X, but this step switches back to com.huawei.appmarket.
        appSystemMarketPkgName = appSystemMarketPkgNameByChannel
    }

    // 如果指定了优先打开的市场，并且本机有该市场应用，就直接设置成指定的应用市场
    if (marketPkgName.isNotBlank() && phoneMarketPkgNameList.contains(marketPkgName)) {
        // Priority order: an installed marketPkgName, then Google Play when forced and installed,
        // then the chosen system store. If none of these applies, the intent stays implicit and
        // the system resolves it among the stores found above.
        intent.setPackage(marketPkgName)
        // 如果强制打开 Google Play，并且Google Play存在，则强制打开
    } else if (isIncludeGoogle && phoneMarketPkgNameList.contains(
            GOOGLE_PLAY_APP_STORE_PACKAGE_NAME
        )
    ) {
        intent.setPackage(GOOGLE_PLAY_APP_STORE_PACKAGE_NAME)
        // 如果都没有指定，但存在上个方法中找到的系统应用商店市场包名，则优先指定跳转该市场
    } else if (!appSystemMarketPkgName.isNullOrBlank()) {
        intent.setPackage(appSystemMarketPkgName)
    }

    return intent
}

/**
 * 跳转到应用市场
 * @param pkgName 想要跳转到应用商店中详情页的应用包名，为空则是APP自己
 * @param marketPkgName 优先打开指定的市场
 * @param isIncludeGoogle 是否 Google play 强制打开Google play， 默认false
 * @param onFailed 跳转失败回调
 */
fun jumpToAppStore(
    context: Context,
    // 想要跳转到应用商店中详情页的应用包名，为空则是APP自己
    pkgName: String = "",
    // 优先打开指定的市场
    marketPkgName: String = "",
    // 是否 Google Play 优先打开 Google Play， 默认false
    isIncludeGoogle: Boolean = false,
    // 跳转失败回调
    onFailed: () -> Boolean = { true },
) {
    // The toast appears only when onFailed returns true, which the default callback does; a
    // callback returning false suppresses it.
    val intent = getAppStoreIntent(pkgName, marketPkgName, isIncludeGoogle)
    if (intent == null || !ActivityUtils.startActivity(intent))
        if (onFailed.invoke()) {
            ToastUtils.showShort(R.string.common_unable_open_app_market.toString2(context))
        }
}

/**
 * 跳转到华为华为应用商店
 * @param pkgName 想要跳转到应用商店中详情页的应用包名，为空则是APP自己
 * @param isIncludeGoogle 是否 Google play 强制打开Google play， 默认false
 * @param onFailed 跳转失败回调
 */
fun jumpToHwAppStore(
    context: Context,
    // 想要跳转到应用商店中详情页的应用包名，为空则是APP自己
    pkgName: String = "",
    // 是否 Google Play 优先打开 Google Play， 默认false
    isIncludeGoogle: Boolean = false,
    // 跳转失败回调
    onFailed: () -> Boolean = { true },
) {
    jumpToAppStore(
        context,
        pkgName,
        getMarketPkgNameByChannel("huawei"),
        isIncludeGoogle,
        onFailed,
    )
}

/**
 * 判断是否存在华为应用市场
 * @param pkgName 包名
 */
fun isExistHwMarket(pkgName: String = CommonConfig.packageName): Boolean =
    isExistMarketByChannel("huawei", pkgName)

/**
 * 判断本机是否存在指定渠道应用
 * @param channel 渠道
 * @param pkgName 包名
 */
fun isExistMarketByChannel(channel: String, pkgName: String = CommonConfig.packageName): Boolean {
    val uri = Uri.parse("market://details?id=$pkgName")
    val intent = Intent(Intent.ACTION_VIEW, uri)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    val resolveInfoList =
        Utils.getApp().packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
    // 手机没有应用市场
    if (resolveInfoList.size == 0) {
        return false
    }
    // 存在不判断指定渠道应用，只判断是否有应用市场，则直接返回true
    if (channel.isBlank()) {
        // A blank channel means any store at all is enough.
        return true
    }
    // 筛选出系统内所有应用市场的信息
    for (resolveInfo in resolveInfoList) {
        val marketPkgName = resolveInfo.activityInfo.packageName
        // 有指定渠道应用则返回true
        if (marketPkgName == getMarketPkgNameByChannel(channel)) {
            return true
        }
    }
    return false
}

/**
 * 通过渠道获取对应的市场包名
 * @param channel 渠道
 */
fun getMarketPkgNameByChannel(channel: String): String = marketPkgNameMap[channel] ?: ""

/**
 * 获取本机对应Intent的市场个数
 * @param intent 指定的Intent
 * @return 对应Intent的市场个数
 */
fun getAvailableIntentSize(intent: Intent): Int =
    Utils.getApp().packageManager.queryIntentActivities(
        intent,
        PackageManager.MATCH_DEFAULT_ONLY,
    ).size

/**
 * 指定的包名是不是系统应用
 * @param marketPkgName 指定的包名
 * @return 是否系统应用
 */
fun isAppSystem(marketPkgName: String): Boolean {
    // A blank name returns false without asking PackageManager.
    if (marketPkgName.isBlank()) return false

    try {
        val pm: PackageManager = Utils.getApp().packageManager
        // Flags 0 request only the basic ApplicationInfo; a package that is not installed throws
        // NameNotFoundException and ends in false.
        val ai: ApplicationInfo = pm.getApplicationInfo(marketPkgName, 0)
        // FLAG_SYSTEM marks apps installed in the system image, so preinstalled vendor stores pass
        // and user-installed stores do not.
        if (ai.flags and ApplicationInfo.FLAG_SYSTEM != 0) {
            return true
        }
    } catch (e: PackageManager.NameNotFoundException) {
        // The exception is only printed; the function still returns false.
        e.printStackTrace()
    }
    return false
}

/**
 * 获取三星应用市场的Intent
 * @param packageName 想要跳转到应用商店中详情页的应用包名，为空则是APP自己
 * @return 三星应用市场的Intent
 */
private fun getSamsungAppStoreIntent(packageName: String): Intent? {
    // The explicit component targets the Samsung store's main activity directly, and the store
    // reads the package from the appId query parameter.
    val intent = Intent(Intent.ACTION_VIEW).apply {
        setClassName(
            "com.sec.android.app.samsungapps",
            "com.sec.android.app.samsungapps.Main",
        )
        data = Uri.parse("http://www.samsungapps.com/appquery/appDetail.as?appId=$packageName")
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    // The intent is returned only when that component resolves on this device; otherwise null lets
    // getAppStoreIntent move on.
    return if (getAvailableIntentSize(intent) > 0) intent else null
}

/**
 * 获取乐视应用市场的Intent
 * @param packageName 想要跳转到应用商店中详情页的应用包名，为空则是APP自己
 * @return 乐视应用市场的Intent
 */
private fun getLeecoAppStoreIntent(packageName: String): Intent? {
    val intent = Intent().apply {
        setClassName("com.letv.app.appstore", "com.letv.app.appstore.appmodule.details.DetailsActivity")
        action = "com.letv.app.appstore.appdetailactivity"
        // The LeEco store receives the package as an extra under "packageName" instead of in a
        // URI.
        putExtra("packageName", packageName)
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    // As with the Samsung intent, null means the component is missing and the generic market path
    // is used.
    return if (getAvailableIntentSize(intent) > 0) intent else null
}
