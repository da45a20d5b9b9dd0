// Stand-in for com.tiamosu.fly (not served by any registry here): the app's Gson. setGsonFactory applies
// this factory's settings (no HTML escaping) to the builder a ConfigModule's gsonConfiguration gets;
// gson is the instance FlyUtils.appComponent builds from that configuration.
package com.tiamosu.fly.integration.gson

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.tiamosu.fly.utils.FlyUtils

object GsonFactory {

    val gson: Gson
        get() = FlyUtils.appComponent.gson

    fun setGsonFactory(builder: GsonBuilder) {
        builder.disableHtmlEscaping()
    }

    fun toJson(any: Any): String? = try {
        gson.toJson(any)
    } catch (e: Exception) {
        null
    }
}
