package com.evletix.life.tpsl_sdk.record

import com.evletix.life.tpsl_sdk.service.model.SpeechRecogResponse
import com.evletix.life.tpsl_sdk.service.response.Response
import com.google.gson.reflect.TypeToken

/**
 * 语音识别返回
 */
class SpeechRecogResponseTypeToken : TypeToken<Response<SpeechRecogResponse>>()
