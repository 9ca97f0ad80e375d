// Host side (tests and the start runner): drives the app under Robolectric the way Android would and reads what
// it shows: the texts of each screen to stdout, its picture to target/screens/<name>.png (native graphics).
package start

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import com.asuka.android.asukaandroid.comm.RefreshSender
import com.brarovik.sgy.ble.BleHolder
import com.brarovik.sgy.ble.Scanner
import com.brarovik.sgy.database.AppDatabase
import java.io.File
import java.time.Duration
import kotlin.concurrent.thread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import standin.device.PowerMeter
import standin.device.StandInDevices

object Screens {
    val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * Starts the app as Android would, from its launcher, with [units] in range and the Bluetooth permissions
     * granted (and INTERNET, as at install); returns the screen the launcher opens (the main list). Start the local server first.
     */
    fun launch(vararg units: PowerMeter): Activity {
        forget()
        OkUrls.install()
        ShadowStatFs.registerStats("/", 1 shl 20, 1 shl 19, 1 shl 19) // free storage, as on a phone
        StandInDevices.install(*units)
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.INTERNET)
        val welcome = Robolectric.buildActivity(Class.forName(LAUNCHER) as Class<Activity>).also { shown += it }.setup().get()
        show(welcome)
        run(1500)
        return next(welcome)
    }

    private val shown = mutableListOf<ActivityController<*>>()

    /** A new process holds none of the app's singletons; in this JVM they outlive a test: empty what an earlier one filled. */
    fun forget() {
        shown.forEach { runCatching { it.pause().stop().destroy() } }
        shown.clear()
        thread { AppDatabase.shared.clearAllTables() }.join()
        BleHolder.clear()
        BleHolder.state.resetReplayCache()
        Scanner.onPause()
        Scanner.scanResultsFlow.resetReplayCache()
        // A post that the end of a test dropped from the looper leaves a LiveData taking no posts any more.
        val field = { name: String -> LiveData::class.java.getDeclaredField(name).apply { isAccessible = true } }
        listOf(Scanner.scanResults, Scanner.isScanningLiveData).forEach { field("mPendingData").set(it, field("NOT_SET").get(null)) }
        Scanner.scanResult.resetReplayCache()
        RefreshSender.getInstances().deleteObservers()
    }

    private const val LAUNCHER = "com.cytaria.android.STY.app.Main.UI.WelcomeActivity"

    /**
     * Lets the app run for [ms] of its main looper's time, giving its background threads time too (5 ms of real
     * time per 50 ms). The clock moves on only once the app's coroutine threads have nothing running or queued, so a
     * reply that crosses them reaches the main thread before a timeout counted on the looper's clock.
     */
    fun run(ms: Long = 200) {
        val looper = shadowOf(Looper.getMainLooper())
        val end = SystemClock.uptimeMillis() + ms
        var slept = SystemClock.uptimeMillis()
        while (true) {
            settle()
            if (!looper.isIdle) { looper.idle(); continue }
            val now = SystemClock.uptimeMillis()
            if (now >= end) return
            if (now - slept >= 50) { Thread.sleep(5); slept = now; continue }
            val next = looper.nextScheduledTaskTime.toMillis().takeIf { it > now } ?: end
            looper.idleFor(Duration.ofMillis(minOf(next, end, slept + 50) - now))
        }
    }

    // Dispatchers.Default and IO share one scheduler; its description counts busy workers and queued tasks.
    private val scheduler = (Dispatchers.Default as ExecutorCoroutineDispatcher).executor
    private val busy = Regex("(CPU|blocking|queue size) = [1-9]")

    /** Waits (3 s at most) until no coroutine of the app runs or waits to run on a background thread. */
    private fun settle() {
        val end = System.nanoTime() + 3_000_000_000
        while (busy.containsMatchIn(scheduler.toString()) && System.nanoTime() < end) Thread.sleep(1)
    }

    /** Runs the app until [done] holds (or [ms] pass); returns whether it held. */
    fun until(ms: Long = 20000, done: () -> Boolean): Boolean {
        var left = ms
        while (left > 0) {
            if (done()) return true
            run(100)
            left -= 100
        }
        return done()
    }

    /** Starts the activity that [from] started last, as Android would. */
    fun <T : Activity> next(from: Activity): T =
        start(shadowOf(from).nextStartedActivity ?: error("${from.javaClass.simpleName} started nothing"))

    /** Starts the activity of [intent], as Android would. */
    fun <T : Activity> start(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(cls, intent).also { shown += it }.setup().get().also { run() }
    }

    /** The row of [list] that shows [text], scrolled into view (null when none does). */
    fun row(list: RecyclerView, text: String): View? {
        for (i in 0 until (list.adapter?.itemCount ?: 0)) {
            list.scrollToPosition(i)
            run(50)
            list.findViewHolderForAdapterPosition(i)?.itemView?.takeIf { text in texts(it) }?.let { return it }
        }
        return null
    }

    /** The texts shown by [view] and its visible children. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Prints what [activity] shows (and its dialog, if one is up) and writes its picture. */
    fun show(activity: Activity, name: String = activity.javaClass.simpleName): List<String> {
        run()
        val root = activity.window.decorView
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        val shown = texts(root) + (dialog?.window?.decorView?.let { texts(it) } ?: emptyList())
        println("== $name: " + shown.joinToString(" | "))
        picture(root, name)
        dialog?.window?.decorView?.let { picture(it, "$name-dialog") }
        return shown
    }

    private fun picture(view: View, name: String) {
        if (view.width == 0 || view.height == 0) return
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/screens").mkdirs()
        File("target/screens/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
