package com.prilalin.framework.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder

object GsonUtil {

     val gson: Gson = GsonBuilder()
        .setDateFormat("yyyy-MM-dd HH:mm:ss")
        .disableHtmlEscaping() // Disable HTML escaping
        .create() // Create a Gson instance

    // Convert JSON string to an object of the specified class type
    fun <T> toObject(jsonString: String, cls: Class<T>): T {
        return gson.fromJson(jsonString, cls)
    }

    // Convert an arbitrary object to a JSON string
    fun toJson(any: Any): String {
        return gson.toJson(any)
    }
}
