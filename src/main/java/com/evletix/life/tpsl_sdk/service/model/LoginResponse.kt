/*
 * Login reply whose token fields Gson reads from snake_case JSON keys, plus the user's agent info.
 */
package com.evletix.life.tpsl_sdk.service.model

import com.google.gson.annotations.SerializedName

data class LoginResponse(
  @SerializedName("access_token")  val accessToken: String,
  @SerializedName("expires_in") val expiresIn: Int,
  @SerializedName("refresh_token") val refreshToken: String,
  val userInfo: AgentInfo)
