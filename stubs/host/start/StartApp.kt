// The start runner (host side): starts the app as Android would, under Robolectric: the Application, the
// launcher (WelcomeActivity), then the screen it opens, with the local server and the stand-in power meters
// running. README: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package start

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.brarovik.sgy.R
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import server.LocalServer
import standin.device.Units

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val server = LocalServer.startForTests()

    @After fun stop() = server.stop()

    @Test fun start() {
        val main = Screens.launch(*Units.all())
        Screens.show(main)
        // Add a device: the scan screen lists the units in range; the one picked is saved and shown in the list.
        main.findViewById<View>(R.id.add_ble)!!.performClick()
        val scan = Screens.next<Activity>(main)
        val found = scan.findViewById<RecyclerView>(R.id.recycler_view)!!
        val pick = Units.dls().name
        Screens.until { Screens.row(found, pick) != null }
        Screens.show(scan)
        Screens.row(found, pick)!!.findViewById<View>(R.id.shadow_layout)!!.performClick()
        Screens.until { scan.isFinishing }
        shadowOf(main).receiveResult(scan.intent, shadowOf(scan).resultCode, shadowOf(scan).resultIntent)
        Screens.until { shadowOf(main).peekNextStartedActivity() != null }
        Screens.show(main, "HaxMainActivity-saved")
    }
}
