/*
 * dataItems is nullable, so an absent list differs from an empty one.
 */
package com.evletix.life.tpsl_sdk.service.model

data class DocItemResponse(val dataItems: ArrayList<DocItem>?)
