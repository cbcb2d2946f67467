/*
 * Provides a reusable RxJava error consumer that ignores every error.
 */
package com.evletix.face.ui

import io.reactivex.functions.Consumer

object TimeoutErrorConsumer : Consumer<Throwable> {
    override fun accept(it: Throwable) {

    }

}
