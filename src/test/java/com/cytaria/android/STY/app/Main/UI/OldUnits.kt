// Test helpers of the older Java screens: save units as the scan screen does, open one by a tap on the main list,
// click, read texts, toasts and dialogs.
package com.cytaria.android.STY.app.Main.UI

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import com.brarovik.sgy.constans.DeviceType
import com.brarovik.sgy.model.ProductModel
import com.brarovik.sgy.viewModel.ScanViewModel
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.device.PowerMeter
import start.Screens

/**
 * Every helper reads Robolectric's global shadows, so toast and dialog see only the newest toast
 * or dialog of the whole app.
 */
object OldUnits {
    /** Saves [units] as the scan screen does. */
    fun save(vararg units: PowerMeter) = runBlocking {
        // Unlike Walk.device, each unit is saved as its own item, with its type taken from its
        // name and isDoubleSlide set for mode 'T'.
        units.forEach {
            ScanViewModel().saveOrUpdate(ProductModel(DeviceType.fromName(it.name), it.name, it.address, it.serial,
                it.deviceId, isDoubleSlide = it.mode == 'T'))
        }
    }

    /** Starts the app with [units] in range, saves them, taps the first one on the main list and returns the screen it opens. */
    fun <T : Activity> open(vararg units: PowerMeter): T {
        // The units are launched before they are saved, so they are already in range when the list
        // shows them.
        val main = Screens.launch(*units)
        save(*units)
        val row = { Screens.row(main.findViewById(com.brarovik.sgy.R.id.recycler_view)!!, units[0].name) }
        // check throws IllegalStateException if the row never shows.
        check(Screens.until { row() != null })
        row()!!.findViewById<View>(com.brarovik.sgy.R.id.shadow_layout)!!.performClick()
        // Gives the tap a longer wait than the default 20000 of next.
        return next(main, 30000)
    }

    /** Waits until [from] starts a screen and starts it. */
    fun <T : Activity> next(from: Activity, ms: Long = 20000): T {
        // peek leaves the started Intent in place for Screens.next to take.
        check(Screens.until(ms) { shadowOf(from).peekNextStartedActivity() != null }) { "${from.javaClass.simpleName} started nothing" }
        return Screens.next(from)
    }

    /** Closes [top] and comes back to [to], as the back key does. */
    fun back(top: Activity, to: Activity) {
        top.finish()
        // The lower screen's onRestart is called by hand, as on a real return to it.
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(to)
        Screens.run()
    }

    /**
     * performClick returns true only when a click listener ran, so a view without one fails the
     * check.
     */
    fun click(a: Activity, id: Int) = check(a.findViewById<View>(id)!!.performClick())

    fun text(a: Activity, id: Int) = a.findViewById<TextView>(id)!!.text.toString()

    /** Runs until [a]'s view [id] shows [value]. */
    fun shows(a: Activity, id: Int, value: String) = Screens.until { text(a, id) == value }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** The message dialog showing, if any. */
    fun dialog() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }

    /** Presses a button of the message dialog (which closes on the next turn of the looper). */
    fun press(which: Int) {
        // Fails if no dialog is showing; the run afterwards lets the dialog close.
        check(dialog()!!.getButton(which).performClick())
        Screens.run()
    }
}
