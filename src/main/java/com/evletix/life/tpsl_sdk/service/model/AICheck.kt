package com.evletix.life.tpsl_sdk.service.model

/**
 * 出镜人员
 */
data class AICheck(val personsOnScreen: ArrayList<Participants>)
