package view.tasks

import compat.ViewSupport
import support.ChangeListener
import support.Checks
import widgets.StateView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.appcompat.widget.Toolbar
import android.os.SystemClock
import android.view.MotionEvent
import android.view.animation.AnimationUtils
import drawables.StatefulDrawable
import gc.NativeObjectReference
import io.github.xilinjia.krdb.internal.interop.B_2
import io.github.xilinjia.krdb.internal.interop.realmcJNI
import jobs.JobHolder
import loader.InitResult
import recycler.ListItemAnimator
import recycler.ScrollbarFader
import sync.GuardedNotifier
import java.lang.ref.Reference
import java.lang.ref.ReferenceQueue

/**
 * kind selects the action in run(); target must be the type that branch casts to, or run() throws
 * ClassCastException.
 */
class ViewTaskRunnable: Runnable {

    val kind: Int
    val target : Any?

    constructor(kind: Int, target: Any?) {
        this.kind = kind
        this.target = target
    }

    /**
     * dummy is ignored; kind 9 falls through to the else branch.
     */
    constructor(g: JobHolder, dummy: Int) {
        kind = 9
        target = g
    }

    /**
     * result is ignored; only the notifier is kept.
     */
    constructor(g: GuardedNotifier, result: InitResult) {
        kind = 8
        target = g
    }


    override fun run() {
        when(kind) {
            // Keeps rescheduling itself every animation frame until animating is cleared.
            0 -> {
                val g = (target as ListAutoScroller)
                if (g.animating) {
                    // Restarts the ramp at the current time; stopTime -1 keeps the stop check
                    // below from firing.
                    if (g.needsReset) {
                        g.needsReset = false
                        val startTime = AnimationUtils.currentAnimationTimeMillis()
                        g.scroller.startTime = startTime
                        g.scroller.stopTime = -1L
                        g.scroller.deltaTime = startTime
                        g.scroller.stopValue = 0.5f
                    }
                    // Stops once the ramp-down has elapsed after stopTime, or when scrolling
                    // should no longer run; clearing animating keeps it from being posted again.
                    if (g.scroller.stopTime > 0L && AnimationUtils.currentAnimationTimeMillis() > g.scroller.stopTime + g.scroller.rampDownDuration || !g.shouldAnimate()) {
                        g.animating = false
                        return
                    }
                    if (g.needsCancel) {
                        g.needsCancel = false
                        val time: Long = SystemClock.uptimeMillis()
                        // Action 3 is ACTION_CANCEL, so the view drops any touch gesture in
                        // progress before the list is scrolled.
                        val e = MotionEvent.obtain(time, time, 3, 0.0f, 0.0f, 0)
                        g.view.onTouchEvent(e)
                        e.recycle()
                    }
                    val a: ScrollRamp = g.scroller
                    // deltaTime is 0 only when no start time was recorded, so no elapsed time can
                    // be measured.
                    if (a.deltaTime == 0L) {
                        throw RuntimeException("Cannot compute scroll delta before calling start()")
                    }
                    val now = AnimationUtils.currentAnimationTimeMillis()
                    val value: Float = a.valueAt(now)
                    val elapsed: Long = now - a.deltaTime
                    a.deltaTime = now
                    // 4v - 4v² is 0 at v = 0 and v = 1 and peaks at 1 when v = 0.5, e.g. 16 ms at
                    // v = 0.5 with velocity 2 scrolls 32 px; toInt truncates toward zero.
                    val i: Int = (elapsed * (value * 4.0f + -4.0f * value * value) * a.targetVelocity).toInt()
                    g.listView.scrollListBy(i)
                    val viewField = ViewSupport.cachedField
                    // Posting the same runnable again continues the scroll on the next frame.
                    g.view.postOnAnimation(this)
                }
            }
            1 -> {
                val g = target as ScrollbarFader
                val i = g.animationState
                val a = g.showHideAnimator
                // Only states 1 and 2 fade out; state 1 has a running animator that is cancelled
                // first.
                if (i != 1) {
                    if (i != 2) {
                        return
                    }
                } else {
                    a.cancel()
                }
                g.animationState = 3
                // Fading from the current animated value avoids a jump when a running animation is
                // interrupted.
                a.setFloatValues(a.animatedValue as Float, 0.0f)
                a.setDuration(500)
                a.start()
            }
            2 -> {
                val itemAnimator = (target as RecyclerView).J
                if (itemAnimator != null) {
                    val k = itemAnimator as ListItemAnimator
                    val k2 = !k.pendingRemovals.isEmpty()
                    val k3 = !k.pendingMoves.isEmpty()
                    val k4 = !k.pendingChanges.isEmpty()
                    val k5 = !k.pendingAdditions.isEmpty()
                    // When all four pending lists are empty, nothing is done.
                    val y = k2 || k3 || k5 || k4
                    if (y) {
                        for (g in k.pendingRemovals) {
                            Checks.checkHolder(g)
                            throw NullPointerException()
                        }
                        k.pendingRemovals.clear()
                        if (k3) {
                            // Pending moves are copied into their own batch and then cleared, so
                            // moves queued later start a new batch.
                            val i = ArrayList<Any?>()
                            i.addAll(k.pendingMoves)
                            k.movesList.add(i)
                            k.pendingMoves.clear()
                            if (k2) {
                                Checks.checkHolder(i[0])
                                throw NullPointerException()
                            }
                            for (g in i) {
                                Checks.checkHolder(g)
                                throw NullPointerException()
                            }
                            i.clear()
                            k.movesList.remove(i)
                        }
                        if (k4) {
                            val e = ArrayList<Any?>()
                            e.addAll(k.pendingChanges)
                            k.changesList.add(e)
                            k.pendingChanges.clear()
                            if (k2) {
                                Checks.checkHolder(e[0])
                                throw NullPointerException()
                            }
                            for (g in e) {
                                Checks.checkHolder(g)
                                throw NullPointerException()
                            }
                            e.clear()
                            k.changesList.remove(e)
                        }
                        if (k5) {
                            val f = ArrayList<Any?>()
                            f.addAll(k.pendingAdditions)
                            k.additionsList.add(f)
                            k.pendingAdditions.clear()
                            if (k2 || k3 || k4) {
                                Math.max(if (k3) k.moveDuration else 0L, if (k4) k.changeDuration else 0L)
                                Checks.checkHolder(f[0])
                                throw NullPointerException()
                            }
                            for (g in f) {
                                Checks.checkHolder(g)
                                throw NullPointerException()
                            }
                            f.clear()
                            k.additionsList.remove(f)
                        }
                    }
                }
            }
            3 -> {
                (target as StaggeredGridLayoutManager).J()
            }
            4 -> {
                val g = target as StatefulDrawable
                // The state is updated before invalidating, so the redraw uses the new state.
                g.updateState(true)
                g.invalidateSelf()
            }
            5 -> {
                val a = target as StateView
                a.stateRunnable = null
                a.drawableStateChanged()
            }
            6 -> {
                val a = (target as Toolbar).f
                if (a != null) {
                    val presenter = a.x
                    presenter?.showOverflowMenu()
                }
            }
            // Releases the native handle of every reference the garbage collector enqueues.
            7 -> try {
                // remove() blocks until the collector enqueues a reference; the loop ends only
                // when the thread is interrupted.
                while (true) {
                    val refs: Reference<*> = (target as ReferenceQueue<*>).remove()
                    val ref = refs as NativeObjectReference
                    synchronized(ref.a) {
                        // The flag flips from false to true once, so realm_release runs at most
                        // once per reference.
                        if (ref.b.compareAndSet(false, true)) {
                            val pointer = ref.c
                            val interopState = B_2.a
                            realmcJNI.realm_release(pointer)
                        }
                    }
                    NativeObjectReference.f.z(ref)
                }
            } catch (e: InterruptedException) {
                // Restores the interrupt status; after this, no enqueued reference is released.
                Thread.currentThread().interrupt()
                println("The FinalizerRunnable thread has been interrupted. Native resources cannot be freed anymore")
            }
            8 -> {
                val g: GuardedNotifier = target as GuardedNotifier
                // The listener is read and invoked under the lock, so it cannot be swapped during
                // the call.
                synchronized(g.lock) {
                    if (g.listener != null) {
                        val k = g.listener as ChangeListener
                        k.onChanged()
                    }
                }
            }
            else -> {
                // Handles kind 9 and every other unmatched kind.
                val value = (target as JobHolder).value
            }
        }
    }
}
