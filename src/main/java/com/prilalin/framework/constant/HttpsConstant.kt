package com.prilalin.framework.constant

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType

/**
 * Network request constants.
 */
object HttpsConstant {
    /** Media type of the JSON body that a POST form body is turned into. */
    val CONTENT_TYPE: MediaType = "application/json; charset=utf-8".toMediaType()
}
