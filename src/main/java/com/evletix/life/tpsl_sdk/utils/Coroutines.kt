/*
 * Gives shortcuts for starting coroutines on GlobalScope with the Main or IO dispatcher, plus
 * suspend helpers that switch the running coroutine to those dispatchers. The launch and async
 * helpers take an optional Job that is added to the context as parent, so cancelling that Job
 * cancels what was started with it; without one they are top-level and live for the whole process.
 * A shared handler prints uncaught exceptions, and AppScope pairs it with GlobalScope.
 */
package com.evletix.life.tpsl_sdk.utils

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * GlobalScope：
 * 生命周期是process级别的，即使Activity或Fragment已经被销毁，协程仍然执行
 *
 * Dispatcher
 * Dispatchers.Main：Android中的主线程
 * Dispatchers.IO：整个APP的所有IO执行任务，设计用来读取硬盘和网络I/O
 * Dispatchers.Default：处理CPU密集型的操作，例如数据处理、位图缩放以及diff(差异化)计算
 *
 * 协程异常:异步抛出的异常被视为未处理的异常，一般只能通过async暴露异常信息，具体做法是在调用await的地方捕获异常
 * 通过CoroutineExceptionHandler来处理收到的全局异常信息
 */
val coroutineExceptionHandler: CoroutineExceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {
    // Only reached for uncaught exceptions in coroutines whose context contains this handler;
    // exceptions from async stay inside the Deferred until await.
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        exception.printStackTrace()
    }
}

val AppScope = GlobalScope + coroutineExceptionHandler

fun launchUI(
    job: Job? = null,
    block: suspend CoroutineScope.() -> Unit
): Job =
    GlobalScope.launch(job?.let {
        Dispatchers.Main + it
    } ?: Dispatchers.Main, block = block)

fun launchCommonPool(
    job: Job? = null,
    block: suspend CoroutineScope.() -> Unit
): Job =
    GlobalScope.launch(job?.let {
        Dispatchers.IO + it
    } ?: Dispatchers.IO, block = block)

fun <T> asyncCommonPool(
    job: Job? = null,
    block: suspend CoroutineScope.() -> T
): Deferred<T> =
    GlobalScope.async(job?.let {
        Dispatchers.IO + it
    } ?: Dispatchers.IO, block = block)

suspend fun <T> withContextUI(
    block: suspend CoroutineScope.() -> T
): T =
    withContext(Dispatchers.Main, block)

suspend fun <T> withContextCommonPool(
    block: suspend CoroutineScope.() -> T
): T =
    withContext(Dispatchers.IO, block)
