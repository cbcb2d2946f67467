/*
 * Wraps GlobalScope's launch, async and withContext so that the function name picks the
 * dispatcher: UI means Dispatchers.Main, and CommonPool means Dispatchers.IO. Coroutines started
 * here have no lifecycle owner. They run until they finish unless they are cancelled through the
 * returned Job or a parent job passed in. None of these helpers installs
 * coroutineExceptionHandler.
 */
package com.evletix.face.utils

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * Coroutine Util
 */


val coroutineExceptionHandler: CoroutineExceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {
    // Only prints the stack trace. It takes effect only in a coroutine whose context includes this
    // element.
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        exception.printStackTrace()
    }
}

/**
 * Children of GlobalScope get no parent job, so cancelling or failing one never touches the
 * others.
 */
val AppScope = GlobalScope

/**
 * UI 主线程中启动协程
 */
fun launchUI(block: suspend CoroutineScope.() -> Unit): Job {
    return AppScope.launch(Dispatchers.Main, block = block)
}

/**
 * 通用线程池启动协程
 */
fun launchCommonPool(block: suspend CoroutineScope.() -> Unit): Job {
    return AppScope.launch(Dispatchers.IO, block = block)
}

/**
 * 通用线程池启动协程, 使用 job 参数可以取消任务
 */
fun launchCommonPool(job: Job, block: suspend CoroutineScope.() -> Unit): Job {
    // Adding job to the context makes it the parent, so job.cancel() cancels this coroutine. If
    // job is already cancelled, the block never starts.
    return AppScope.launch(Dispatchers.IO + job, block = block)
}

/**
 * 通用线程池启动支持返回值的异步协程
 */
fun <T> asyncCommonPool(block: suspend CoroutineScope.() -> T): Deferred<T> {
    // A failure inside block is kept in the Deferred and thrown again by await().
    return AppScope.async(Dispatchers.IO, block = block)
}

/**
 * 通用线程池启动支持返回值的异步协程, 使用 job 参数可以取消任务
 */
fun <T> asyncCommonPool(job: Job, block: suspend CoroutineScope.() -> T): Deferred<T> {
    return AppScope.async(Dispatchers.IO + job, block = block)
}

/**
 * UI 主线程中执行协程
 */
suspend fun <T> withContextUI(block: suspend CoroutineScope.() -> T): T {
    // Suspends the caller until block finishes on the main thread, then resumes in the caller's
    // own context with the result.
    return withContext(Dispatchers.Main, block = block)
}

/**
 * 通用线程池执行协程
 */
suspend fun <T> withContextCommonPool(block: suspend CoroutineScope.() -> T): T {
    return withContext(Dispatchers.IO, block = block)
}
