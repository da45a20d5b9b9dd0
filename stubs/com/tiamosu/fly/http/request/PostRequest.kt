// Stand-in for com.tiamosu.fly (not served by any registry here): a POST request; params are sent as a
// form body.
package com.tiamosu.fly.http.request

import com.tiamosu.fly.http.request.base.BaseRequest
import okhttp3.FormBody
import okhttp3.Request

class PostRequest(url: String) : BaseRequest<PostRequest>(url) {

    override fun createRequest(url: String, params: Map<String, String?>): Request {
        val body = FormBody.Builder()
        params.forEach { (key, value) -> body.add(key, value ?: "") }
        return Request.Builder().url(url).post(body.build()).build()
    }
}
