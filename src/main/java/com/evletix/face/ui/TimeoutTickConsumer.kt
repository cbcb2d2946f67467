/*
 * Provides a reusable RxJava consumer that ignores each timer tick value.
 */
package com.evletix.face.ui

import io.reactivex.functions.Consumer

object TimeoutTickConsumer : Consumer<Long> {
    override fun accept(it: Long) {

    }

}
