package com.evletix.life.tpsl_sdk.record.anim

data class LayoutProperty(val width: Int, val height: Int)
