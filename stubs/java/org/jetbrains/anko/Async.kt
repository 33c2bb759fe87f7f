// Stand-in for Anko's doAsync/uiThread, which no registry serves: the task runs on a background
// thread and a uiThread block is posted to the main thread.
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * Holds the receiver strongly, unlike Anko's weak reference.
 */
class AnkoAsyncContext<T>(val receiver: T)

private val backgroundExecutor = Executors.newCachedThreadPool()

fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<*> {
    val context = AnkoAsyncContext(this)
    return backgroundExecutor.submit { context.task() }
}

fun <T> AnkoAsyncContext<T>.uiThread(block: (T) -> Unit): Boolean =
    Handler(Looper.getMainLooper()).post { block(receiver) }
