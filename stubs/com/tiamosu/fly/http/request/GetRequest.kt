// Stand-in for com.tiamosu.fly (not served by any registry here): a GET request; params go in the query.
package com.tiamosu.fly.http.request

import com.tiamosu.fly.http.request.base.BaseRequest
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request

class GetRequest(url: String) : BaseRequest<GetRequest>(url) {

    override fun createRequest(url: String, params: Map<String, String?>): Request {
        val httpUrl = url.toHttpUrl().newBuilder()
        params.forEach { (key, value) -> httpUrl.addQueryParameter(key, value) }
        return Request.Builder().url(httpUrl.build()).get().build()
    }
}
