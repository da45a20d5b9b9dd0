// Stand-in for com.tiamosu.fly (not served by any registry here): the result of one request, either a
// body (success) or the exception that ended it.
package com.tiamosu.fly.http.model

class Response<T> {
    var body: T? = null
    var exception: Throwable? = null
}
