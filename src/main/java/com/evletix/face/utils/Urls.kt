/*
 * Holds the release and debug base URLs and the relative endpoint names used alongside them.
 */
package com.evletix.face.utils

object Urls {
    //正式环境
    const val URL_RELEASE="https://release.example/face_yb/"
    const val URL_DEBUG="https://debug.example/face/yinbao/"
    const val FACE_LOGIN="token"
    const val FACE_RECOGNIZE="query"
    const val FACE_QUERY_HISTORY = "querylog"
    const val FACE_REGISTER="insert"
    const val FACE_DELETE="deletebyid"
    const val FACE_RECORDED="isrecorded"
    const val FACE_QUERY_PIC="getimglist"
}
