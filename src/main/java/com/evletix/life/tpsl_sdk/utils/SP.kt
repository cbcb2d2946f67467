/*
 * Key names for stored device info, configuration, video encoding settings, a file path and a
 * preview result.
 */
package com.evletix.life.tpsl_sdk.utils

object SP {
    /**
     * sp存储
     * */
    const val DEVICE_INFO = "device_info"
    const val CONFIG_PARAMS = "config_params"

    const val VIDEO_WIDTH = "video_width"
    const val VIDEO_HEIGHT = "video_height"
    const val VIDEO_BIT_RATIO = "video_bit_ratio"
    const val VIDEO_FRAME_RATIO = "video_frame_ratio"

    const val FILE_PATH = "file_path"

    const val PREVIEW_RESULT = "preview_result"
}
