/*
 * Keeps one WebSocket connection to TPSL.wsUrl and forwards its messages and connect events to at
 * most one outside listener. The settings are filled in init when instance is first read, so the
 * TPSL values must already be set by then. start destroys any earlier manager and opens a new one
 * under a random key. send and destroy do nothing until start has run.
 */
package com.evletix.life.tpsl_sdk.service

import com.evletix.life.tpsl_sdk.login.TPSL
import com.evletix.life.tpsl_sdk.record.websocket.SimpleListener
import com.evletix.life.tpsl_sdk.record.websocket.SocketListener
import com.evletix.life.tpsl_sdk.record.websocket.WebSocketHandler
import com.evletix.life.tpsl_sdk.record.websocket.WebSocketManager
import com.evletix.life.tpsl_sdk.record.websocket.WebSocketSetting
import com.evletix.life.tpsl_sdk.utils.StringUtils

import java.util.UUID

class WSManager private constructor(){
    private object Holder{
        val holder = WSManager()
    }
    companion object{
        val instance = Holder.holder
    }

    /**
     * Replaces any earlier listener, because only one is held.
     */
    fun addListener(listener:SimpleListener){
        this.webListener = listener
    }

    /**
     * Clears only when the same listener is passed, so removing an old listener leaves a newer one
     * in place.
     */
    fun removeListener(listener: SimpleListener){
        if (this.webListener == listener) this.webListener = null
    }

    private var manager:WebSocketManager? = null
    private val setting = WebSocketSetting()
    private var webListener:SimpleListener? = null

    private fun createWebSocket(){
        manager?.let {
            it.destroy()
        }
        manager = WebSocketHandler.initGeneralWebSocket("${UUID.randomUUID()}",setting)
        // The forwarder reads webListener when each event arrives, so a listener added after start
        // still receives events.
        manager?.addListener(object :SimpleListener(){
            override fun <T> onMessage(message: String?, data: T) {
                webListener?.onMessage(message,data)
            }

            override fun onConnected() {
                webListener?.onConnected()
            }

        })
    }

    init {
        // The bytes of "clientId:clientSecret" are encoded for the HTTP Basic Authorization
        // header.
        val auth = StringUtils.encode2Base64(("${TPSL.clientId}:${TPSL.clientSecret}").toByteArray())
        setting.connectUrl = TPSL.wsUrl
        setting.connectTimeout = 10000
        setting.reconnectFrequency = 10
        setting.httpHeaders = mapOf("Authorization" to "Basic $auth")
    }

    fun start(){
        createWebSocket()
        manager?.start()
    }

    /**
     * The manager reference is kept, and a later start replaces it with a new one.
     */
    fun destroy(){
        manager?.destroy()
    }

    fun send(message:String){
        manager?.send(message)
    }

}
