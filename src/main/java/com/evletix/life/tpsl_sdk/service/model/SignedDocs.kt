/*
 * Record of one document: category, number, name, a time kept as text, a PDF link and its Tiff
 * list.
 */
package com.evletix.life.tpsl_sdk.service.model

data class SignedDocs(val docCategory: String,
                      val docNum: String,
                      val docName: String,
                      val genDateTime: String,
                      val pdfUrl: String,
                      val tiffs: ArrayList<Tiff>)
