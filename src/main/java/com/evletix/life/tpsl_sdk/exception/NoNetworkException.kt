package com.evletix.life.tpsl_sdk.exception

import java.io.IOException

/**
 * 无网络; an IOException so that the request's wrapper carries it as the cause.
 */
class NoNetworkException : IOException()
