/*
 * Builds multi-step user walks on the newer device screens out of Robolectric shadows. It saves
 * units and opens their screen from the main list, reaches the question page, and clicks or taps
 * views found among what is actually shown. Every action is followed by running the looper, so the
 * app reacts before the next step. Every wait goes through Screens.until or the real-time loop in
 * see. Text checks read the activity's own views plus only the dialogs whose context leads back to
 * that activity.
 */
package com.brarovik.sgy.activity

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.ContextWrapper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.brarovik.sgy.R
import com.brarovik.sgy.model.ProductModel
import com.brarovik.sgy.viewModel.ScanViewModel
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import standin.device.PowerMeter
import start.Screens

/** Steps of the device screens' jobs (firmware update, questions, detection), as a user takes them. */
internal object Walk {
    /** Saves [units] as the scan screen does (a pair as one item), taps the saved device on the main list and opens its screen. */
    fun device(main: Activity, vararg units: PowerMeter): Activity {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        // Each unit becomes a ProductModel for the Bluetooth device at its address, with its
        // serial as productSN; mode 'T' sets the second argument of from.
        val models = units.map { ProductModel.from(adapter.getRemoteDevice(it.address), it.mode == 'T').copy(productSN = it.serial) }
        models.drop(1).forEach { models[0].isRightDevice(it) }
        // Only the first model is saved; the others were handed to it through isRightDevice just
        // above.
        runBlocking { ScanViewModel().saveOrUpdate(models[0]) }
        val list = main.findViewById<RecyclerView>(R.id.recycler_view)!!
        // Looks among the list's current children each time it is called, since rows are bound
        // later and may be rebuilt.
        val item = { (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { units[0].name in Screens.texts(it) } }
        assertTrue(Screens.until { item() != null })
        item()!!.findViewById<View>(R.id.shadow_layout)!!.performClick()
        assertTrue(Screens.until { shadowOf(main).peekNextStartedActivity() != null })
        // The screen is returned only once its firmware_update_layout is shown, so later steps
        // find its views in place.
        return Screens.next<Activity>(main).also { screen ->
            assertTrue(Screens.until { visible(screen, R.id.firmware_update_layout) != null })
        }
    }

    /** The device screen's questions (toolbar menu), with the page the server sent for the device. */
    fun questions(screen: Activity): Pair<HaxQuestionActivity, WebView> {
        screen.findViewById<Toolbar>(R.id.toolbar)!!.menu.performIdentifierAction(R.id.question, 0)
        val question = Screens.next<HaxQuestionActivity>(screen)
        val page = question.findViewById<WebView>(R.id.web_view)!!
        // The page may come through either loadData or loadDataWithBaseURL, so the wait accepts
        // whichever the shadow recorded.
        assertTrue(Screens.until { shadowOf(page).run { lastLoadData ?: lastLoadDataWithBaseURL } != null })
        return question to page
    }

    /** Taps the toolbar's back arrow. */
    fun backArrow(screen: Activity) {
        val toolbar = screen.findViewById<Toolbar>(R.id.toolbar)!!
        (0 until toolbar.childCount).map(toolbar::getChildAt).first { it is ImageButton }.performClick()
    }

    /** Taps the page's detection link (sgy://detection) and confirms. */
    fun detectionLink(question: Activity, page: WebView) {
        // Calls the WebViewClient directly, as a link tap inside the page would, since the shadow
        // WebView renders nothing to tap.
        shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, "sgy://detection")
        see(question, question.getString(R.string.device_detection_msg))
        tap(question, question.getString(R.string.yes))
    }

    /** The texts [activity] shows, with those of its dialogs. */
    fun shown(activity: Activity): List<String> = Screens.texts(activity.window.decorView) + dialogs(activity).flatMap { Screens.texts(it) }

    /**
     * Robolectric keeps every shown dialog in one global list. A dialog counts only if it is still
     * showing and unwrapping its context through ContextWrapper.baseContext reaches this activity,
     * which keeps other screens' dialogs out.
     */
    private fun dialogs(activity: Activity) = ShadowDialog.getShownDialogs().filter { d ->
        d.isShowing && generateSequence(d.context) { (it as? ContextWrapper)?.baseContext }.any { it === activity }
    }.map { it.window!!.decorView }

    /** Runs the app until [activity] shows all [texts]; [realTime] for jobs that wait on the clock (detection). */
    fun see(activity: Activity, vararg texts: String, realTime: Boolean = false) {
        var shown = emptyList<String>()
        // Keeps the last texts read, so the failure message can show them.
        val done = { shown = shown(activity); texts.all { it in shown } }
        val end = System.currentTimeMillis() + 60000
        // Jobs on the clock need real time to pass: each turn idles the main looper for 20 ms of
        // its clock and sleeps 20 ms, for up to 60 seconds.
        if (realTime) while (!done() && System.currentTimeMillis() < end) { ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); Thread.sleep(20) }
        else Screens.until(done = done)
        // Checked again against the last read, so a wait that ended at its deadline fails here.
        assertTrue("${activity.javaClass.simpleName} shows $shown", texts.all { it in shown })
    }

    /** The shown view with [id] (a screen may hold hidden pages with the same ids). */
    fun visible(activity: Activity, id: Int): View? = all(activity.window.decorView).firstOrNull { it.id == id && it.isShown }

    /**
     * Pre-order walk: the view itself, then each child's subtree in child order.
     */
    private fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())

    /**
     * Clicks the shown view with the id, throwing a NullPointerException if none is shown, then
     * runs the app so the click takes effect.
     */
    fun click(activity: Activity, id: Int) {
        visible(activity, id)!!.performClick()
        Screens.run(1000)
    }

    /** Taps the button reading [text] in a dialog of [activity]. */
    fun tap(activity: Activity, text: String) {
        // The last matching label in pre-order is taken, so a button after a message with the same
        // text wins; no match throws NoSuchElementException.
        val label = dialogs(activity).flatMap { all(it) }.last { it is TextView && it.text.toString() == text }
        // The label itself may have no listener, so the tap goes to the nearest ancestor that has
        // one.
        generateSequence(label) { it.parent as? View }
            .first { it.hasOnClickListeners() }.performClick()
        Screens.run(500)
    }
}
