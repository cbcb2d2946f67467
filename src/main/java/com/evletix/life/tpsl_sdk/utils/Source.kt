/*
 * Fixed product identifier strings, each value ending in App.
 */
package com.evletix.life.tpsl_sdk.utils

/**
 * 产品标识
 * */
object Source {
    const val TPYB = "YBTApp"
    const val TPBB = "BBApp"
    const val TPBC = "BCApp"
}
