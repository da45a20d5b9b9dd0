package com.tornebex.common.data.bean

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tiamosu.fly.http.model.Response

/**
 * 请求结果
 *
 * @param code 响应体中的 code（缺省 0）
 * @param msg 响应体中的 msg，失败时为错误提示
 * @param data 响应体中的 data（原始字符串）
 * @param error 失败原因
 * @param response 原始响应，[getResponse] 从其 body 解析
 * @param status 不经过请求直接给出的结果状态，200 表示成功
 */
class ResultResponse(
    val code: Int = 0,
    val msg: String = "",
    val data: String = "",
    val error: Throwable? = null,
    val response: Response<String>? = null,
    val status: Int = 0
) {

    companion object {
        /**
         * The one value that means success, for both status and code.
         */
        const val SUCCESS_CODE = 200
    }

    /**
     * Success when the result was given directly with status 200, or the body's code is 200.
     * Failures carry neither: their code stays 0, which is also what a body without "code" gives.
     */
    val isSuccess: Boolean
        get() = status == SUCCESS_CODE || code == SUCCESS_CODE

    /**
     * 用 Gson 把原始响应体解析为 [T]；没有响应体或解析失败时返回 null
     */
    inline fun <reified T> getResponse(): T? {
        // With no response, or a response with a null body, nothing is parsed and null is
        // returned.
        val body = response?.body ?: return null
        return runCatching {
            // The anonymous TypeToken keeps T's full generic type, e.g. List<Item>, not just its
            // raw class. Malformed JSON is caught and gives null.
            Gson().fromJson<T>(body, object : TypeToken<T>() {}.type)
        }.getOrNull()
    }
}
