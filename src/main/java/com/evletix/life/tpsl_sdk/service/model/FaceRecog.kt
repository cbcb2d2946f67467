package com.evletix.life.tpsl_sdk.service.model

/**
 * 人脸识别请求参数 (no field is read)
 */
class FaceRecog
