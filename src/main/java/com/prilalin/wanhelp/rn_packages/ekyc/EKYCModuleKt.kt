package com.prilalin.wanhelp.rn_packages.ekyc

/**
 * Error codes passed to promise.reject for the JS caller to branch on.
 */
internal const val EKYC_ACTIVITY_MISSING_CODE = "EKYC_ACTIVITY_MISSING"

internal const val EKYC_INVALID_TOKEN_CODE = "EKYC_INVALID_TOKEN"

internal const val EKYC_START_FAILED_CODE = "EKYC_START_FAILED"

internal const val EKYC_USER_CANCEL_CODE = "EKYC_USER_CANCEL"
