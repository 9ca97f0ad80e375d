/*
 * Runs one of several view-related actions chosen by an integer kind, with target cast to the type
 * that kind expects. Branches step an auto-scroll animation that reposts itself each frame, start
 * a scrollbar fade-out, process pending item animations, refresh drawable state and open a toolbar
 * overflow menu. Kind 7 is a blocking loop that frees native handles of enqueued references. Kind
 * 8 calls a listener under a lock. The secondary constructors fix the kind from their argument
 * types.
 */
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

class ViewTaskRunnable: Runnable {

    val kind: Int
    val target : Any?

    constructor(kind: Int, target: Any?) {
        this.kind = kind
        this.target = target
    }

    /**
     * The dummy argument is ignored; this constructor always yields kind 9, which reaches the else
     * branch.
     */
    constructor(holder: JobHolder, dummy: Int) {
        kind = 9
        target = holder
    }

    /**
     * The result argument is not stored; only the notifier is kept, for kind 8.
     */
    constructor(notifier: GuardedNotifier, result: InitResult) {
        kind = 8
        target = notifier
    }


    override fun run() {
        when(kind) {
            0 -> {
                val autoScroller = (target as ListAutoScroller)
                // Reposting at the end happens only inside this check, so clearing animating ends
                // the per-frame chain.
                if (autoScroller.animating) {
                    if (autoScroller.needsReset) {
                        // After a reset the ramp restarts at the current time. stopTime -1 means
                        // no stop is pending, and setting deltaTime to the start time makes the
                        // first elapsed value near zero.
                        autoScroller.needsReset = false
                        val startTime = AnimationUtils.currentAnimationTimeMillis()
                        autoScroller.scroller.startTime = startTime
                        autoScroller.scroller.stopTime = -1L
                        autoScroller.scroller.deltaTime = startTime
                        autoScroller.scroller.stopValue = 0.5f
                    }
                    // && binds tighter than ||. Scrolling ends once a requested stop has ramped
                    // down, or when shouldAnimate() is false. For example, with stopTime 1000 and
                    // rampDownDuration 500, it ends after time 1500.
                    if (autoScroller.scroller.stopTime > 0L && AnimationUtils.currentAnimationTimeMillis() > autoScroller.scroller.stopTime + autoScroller.scroller.rampDownDuration || !autoScroller.shouldAnimate()) {
                        autoScroller.animating = false
                        return
                    }
                    if (autoScroller.needsCancel) {
                        autoScroller.needsCancel = false
                        val time: Long = SystemClock.uptimeMillis()
                        // Action 3 is MotionEvent.ACTION_CANCEL, sent once at (0, 0). The event is
                        // recycled after dispatch because obtain() takes it from a pool.
                        val cancelEvent = MotionEvent.obtain(time, time, 3, 0.0f, 0.0f, 0)
                        autoScroller.view.onTouchEvent(cancelEvent)
                        cancelEvent.recycle()
                    }
                    val ramp: ScrollRamp = autoScroller.scroller
                    // A deltaTime of zero means the ramp was never started, so no elapsed time can
                    // be measured.
                    if (ramp.deltaTime == 0L) {
                        throw RuntimeException("Cannot compute scroll delta before calling start()")
                    }
                    val now = AnimationUtils.currentAnimationTimeMillis()
                    val value: Float = ramp.valueAt(now)
                    val elapsed: Long = now - ramp.deltaTime
                    ramp.deltaTime = now
                    // 4v - 4v² equals 4v(1 - v), which is 0 at v = 0 or 1 and peaks at 1 when v =
                    // 0.5. For example, 16 ms elapsed, v = 0.5 and targetVelocity 2 give 16 × 1 ×
                    // 2 = 32. toInt() truncates toward zero.
                    val distance: Int = (elapsed * (value * 4.0f + -4.0f * value * value) * ramp.targetVelocity).toInt()
                    autoScroller.listView.scrollListBy(distance)
                    val viewField = ViewSupport.cachedField
                    // Schedules this same runnable for the next animation frame.
                    autoScroller.view.postOnAnimation(this)
                }
            }
            1 -> {
                val fader = target as ScrollbarFader
                val state = fader.animationState
                val animator = fader.showHideAnimator
                // State 1 cancels the running animator before fading. State 2 fades from where it
                // is. Any other state returns without change.
                if (state != 1) {
                    if (state != 2) {
                        return
                    }
                } else {
                    animator.cancel()
                }
                fader.animationState = 3
                // The fade runs from the current animated value down to 0 over 500 ms, and state 3
                // marks it as running.
                animator.setFloatValues(animator.animatedValue as Float, 0.0f)
                animator.setDuration(500)
                animator.start()
            }
            2 -> {
                // If the list has no item animator, the branch does nothing.
                val itemAnimator = (target as RecyclerView).J
                if (itemAnimator != null) {
                    val animator = itemAnimator as ListItemAnimator
                    val hasRemovals = !animator.pendingRemovals.isEmpty()
                    val hasMoves = !animator.pendingMoves.isEmpty()
                    val hasChanges = !animator.pendingChanges.isEmpty()
                    val hasAdditions = !animator.pendingAdditions.isEmpty()
                    // Nothing is done unless at least one of the four pending lists is non-empty.
                    val hasPending = hasRemovals || hasMoves || hasAdditions || hasChanges
                    if (hasPending) {
                        for (holder in animator.pendingRemovals) {
                            Checks.checkHolder(holder)
                            throw NullPointerException()
                        }
                        animator.pendingRemovals.clear()
                        if (hasMoves) {
                            // Pending moves are copied into a new batch that is added to movesList
                            // before the pending list is cleared. The batch is removed again once
                            // processed. Changes and additions follow the same pattern.
                            val moves = ArrayList<Any?>()
                            moves.addAll(animator.pendingMoves)
                            animator.movesList.add(moves)
                            animator.pendingMoves.clear()
                            if (hasRemovals) {
                                Checks.checkHolder(moves[0])
                                throw NullPointerException()
                            }
                            for (holder in moves) {
                                Checks.checkHolder(holder)
                                throw NullPointerException()
                            }
                            moves.clear()
                            animator.movesList.remove(moves)
                        }
                        if (hasChanges) {
                            val changes = ArrayList<Any?>()
                            changes.addAll(animator.pendingChanges)
                            animator.changesList.add(changes)
                            animator.pendingChanges.clear()
                            if (hasRemovals) {
                                Checks.checkHolder(changes[0])
                                throw NullPointerException()
                            }
                            for (holder in changes) {
                                Checks.checkHolder(holder)
                                throw NullPointerException()
                            }
                            changes.clear()
                            animator.changesList.remove(changes)
                        }
                        if (hasAdditions) {
                            val additions = ArrayList<Any?>()
                            additions.addAll(animator.pendingAdditions)
                            animator.additionsList.add(additions)
                            animator.pendingAdditions.clear()
                            if (hasRemovals || hasMoves || hasChanges) {
                                Math.max(if (hasMoves) animator.moveDuration else 0L, if (hasChanges) animator.changeDuration else 0L)
                                Checks.checkHolder(additions[0])
                                throw NullPointerException()
                            }
                            for (holder in additions) {
                                Checks.checkHolder(holder)
                                throw NullPointerException()
                            }
                            additions.clear()
                            animator.additionsList.remove(additions)
                        }
                    }
                }
            }
            3 -> {
                (target as StaggeredGridLayoutManager).J()
            }
            4 -> {
                val drawable = target as StatefulDrawable
                // The state is updated first, then the drawable requests a redraw so the new state
                // is drawn.
                drawable.updateState(true)
                drawable.invalidateSelf()
            }
            5 -> {
                val stateView = target as StateView
                // The field is cleared before the state change runs, so it no longer refers to a
                // pending runnable.
                stateView.stateRunnable = null
                stateView.drawableStateChanged()
            }
            6 -> {
                val a = (target as Toolbar).f
                // Both lookups are null-checked, so a missing link skips the overflow call without
                // error.
                if (a != null) {
                    val presenter = a.x
                    presenter?.showOverflowMenu()
                }
            }
            // Releases the native handle of every reference the garbage collector enqueues.
            7 -> try {
                while (true) {
                    // remove() blocks until the garbage collector enqueues a reference. The loop
                    // only ends by interruption, so this kind occupies its thread for good.
                    val refs: Reference<*> = (target as ReferenceQueue<*>).remove()
                    val ref = refs as NativeObjectReference
                    synchronized(ref.a) {
                        // compareAndSet(false, true) succeeds only for the first caller, so
                        // realm_release runs at most once per reference.
                        if (ref.b.compareAndSet(false, true)) {
                            val pointer = ref.c
                            val interopState = B_2.a
                            realmcJNI.realm_release(pointer)
                        }
                    }
                    NativeObjectReference.f.z(ref)
                }
            } catch (e: InterruptedException) {
                // Restores the interrupt flag. After this, references enqueued later are never
                // released.
                Thread.currentThread().interrupt()
                println("The FinalizerRunnable thread has been interrupted. Native resources cannot be freed anymore")
            }
            8 -> {
                val notifier: GuardedNotifier = target as GuardedNotifier
                // The listener is read and called while holding notifier.lock, so onChanged runs
                // under the lock; a null listener is skipped.
                synchronized(notifier.lock) {
                    if (notifier.listener != null) {
                        val listener = notifier.listener as ChangeListener
                        listener.onChanged()
                    }
                }
            }
            else -> {
                val value = (target as JobHolder).value
            }
        }
    }
}
