/*
 * A singleton registry of upload tasks keyed by id. submit and resume start tasks, and cancel and
 * cancelAll stop registered tasks. Only remove deletes entries.
 */
package com.evletix.life.tpsl_sdk.upload.service

/**
 * 上传管理类
 * */
class UploadManager {
    companion object {
        val instance: UploadManager = Holder.holder
    }

    private object Holder {
        val holder = UploadManager()
    }

    private val tasks = HashMap<String, UploadTask>()

    /**
     * 提交一个上传任务
     * */
    fun submit(taskId: String, task: UploadTask) {
        // For a duplicate id the map keeps the earlier task, while the task passed in is still
        // run.
        if (!tasks.containsKey(taskId)) {
            tasks[taskId] = task
        }

        task.run()
    }

    /**
     * 重新恢复一个上传任务
     * */
    fun resume(taskId: String, task: UploadTask) {
        if (!tasks.containsKey(taskId)) {
            tasks[taskId] = task
        }

        task.resume()
    }

    /**
     * 移除任务
     * */
    fun remove(taskId: String) {
        tasks.remove(taskId)
    }

    fun cancel(taskId: String) {
        tasks[taskId]?.cancel()
    }

    fun cancelAll() {
        for ((_, task) in tasks) {
            task.cancel()
        }
    }
}
