/*
 * Groups string constants, each the lowercase form of its own name, so callers compare against one
 * shared set of values instead of literals.
 */
package com.evletix.life.tpsl_sdk.utils

object FROM {
    const val INSPECTING = "inspecting"
    const val PENDING = "pending"
    const val FINISH = "finish"
    const val RECORD = "record"
    const val TRIAL = "trial"
    const val RECTIFY = "rectify"
    const val DETAIL = "detail"
    const val UPLOAD = "upload"
    const val MAIN = "main"
    const val DEFAULT = "default"
}
