package com.tornebex.common.app

import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.StringUtils
import com.google.gson.JsonParseException
import com.tornebex.common.R
import org.json.JSONException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.ParseException

/**
 * 请求失败时展示给用户的提示文字
 */
object ResponseErrorListenerImpl {

    /**
     * Maps a request failure to its message. The device being offline wins over the exception
     * type, so the message-less Throwable that stringCallback reports offline reads as no network.
     */
    fun parseError(throwable: Throwable?): String {
        // With a null throwable, offline gives the no-network message and online falls through to
        // the unknown one.
        val resId = when {
            throwable is UnknownHostException || throwable is ConnectException ||
                    !NetworkUtils.isConnected() -> R.string.common_error_no_network

            // Checked after the network test, so a timeout while offline still reads as no
            // network.
            throwable is SocketTimeoutException -> R.string.common_error_timeout
            // retrofit is not on the classpath, so HTTP errors are recognised by class name
            throwable != null && throwable.javaClass.name.contains("HttpException") ->
                R.string.common_error_http

            // Gson, org.json and java.text parse failures all share one message.
            throwable is JsonParseException || throwable is JSONException ||
                    throwable is ParseException -> R.string.common_error_parse

            else -> R.string.common_error_unknown
        }
        return StringUtils.getString(resId)
    }
}
