package com.prilalin.wanhelp.rn_packages.mediapicker

/**
 * The name JS uses to look up the module.
 */
internal const val CAMERA_CAPTURE_IMAGE_MODULE_NAME = "CameraCaptureImageModule"

/**
 * The only rejection code, used for every normalize failure.
 */
internal const val CAMERA_CAPTURE_IMAGE_NORMALIZE_FAILED = "CAMERA_CAPTURE_IMAGE_NORMALIZE_FAILED"
