/*
 * Runs one of several unrelated actions on a thread, picked by the integer kind given at
 * construction. The kinds drain a serial task queue, forward a value, cancel a notification,
 * prefetch fonts, dispatch lifecycle events or toggle a platform flag. Each branch casts target to
 * the type it expects, so pairing a kind with the wrong target throws ClassCastException when
 * run() executes.
 */
package app.tasks

import android.app.NotificationManager
import forwarding.ValueForwarder
import loader.InitTask
import methods.QueuedTask
import notifications.NotificationHelper
import widgets.PendingWidget

class AppTaskRunnable : Runnable {
    /**
     * Selects the branch in run(); any value other than 0 to 5 falls to the else branch.
     */
    val kind: Int
    val target : Any?

    constructor(kind: Int, target: Any?) {
        this.kind = kind
        this.target = target
    }

    override fun run() {
        when(kind) {
            0 -> {
                // Runs queued tasks in order until the queue is empty or a task is active.
                while (true) {
                    // The loop stops as soon as a task becomes active. For example, with queue [A,
                    // B], if A's runnable sets activeTask, A is removed and the next pass returns
                    // before B runs.
                    val queue = target as SerialTaskQueue
                    val tasks = queue.pendingTasks
                    if (tasks.isEmpty() || queue.activeTask != null) {
                        return
                    }
                    (tasks[0] as QueuedTask).runnable.run()
                    // The head is removed only after its runnable returns, so if the runnable
                    // throws, the task stays at the front of the queue.
                    tasks.removeAt(0)
                }
            }
            1 -> {
                val forwarder = target as ValueForwarder
                // Reads the source once and passes the value to the target synchronously on the
                // current thread.
                forwarder.target.accept(forwarder.source.read())
            }
            2 -> {
                val service = target as NotificationHelper
                // "notification" is the Context.NOTIFICATION_SERVICE key. The !! throws
                // NullPointerException if the helper has no context.
                val notificationManager = service.context!!.getSystemService("notification") as NotificationManager
                notificationManager.cancel(283)
            }
            3 -> {
                val task = target as InitTask
                task.loader.flutterJNI.prefetchDefaultFontManager()
            }
            4 -> {
                val lifecycleOwner = target as androidx.lifecycle.s_2
                if (lifecycleOwner.g == 0) {
                    lifecycleOwner.h = true
                    lifecycleOwner.k.c(androidx.lifecycle.f_2.ON_PAUSE)
                }
                // This check reads h after the block above may have just set it, so when both g
                // and f are zero, ON_PAUSE and then ON_STOP are dispatched in the same run.
                if (lifecycleOwner.f == 0 && lifecycleOwner.h) {
                    lifecycleOwner.k.c(androidx.lifecycle.f_2.ON_STOP)
                    lifecycleOwner.i = true
                }
            }
            5 -> {
                val g = target as io.flutter.plugin.platform.q_2
                g.i(false)
            }
            else -> {
                target as PendingWidget
            }
        }
    }
}
