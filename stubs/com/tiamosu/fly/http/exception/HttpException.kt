// Stand-in for com.tiamosu.fly (not served by any registry here): the error a request delivers when the
// server answers with a non-2xx HTTP status.
package com.tiamosu.fly.http.exception

class HttpException(val code: Int, message: String) : Exception("HTTP $code $message")
