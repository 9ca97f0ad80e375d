// The start runner (host side): starts the app as Android would, under Robolectric: the Application, the
// launcher (WelcomeActivity), then the screen it opens, with the local server and the stand-in power meters
// running. README: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package start

import android.Manifest
import com.cytaria.android.STY.app.Main.UI.WelcomeActivity
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import server.LocalServer
import standin.device.StandInDevices
import standin.device.Units

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val server = LocalServer.startForTests()

    @After fun stop() = server.stop()

    @Test fun start() {
        StandInDevices.install(*Units.all())
        shadowOf(Screens.app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        Screens.show(welcome)
        Screens.run(1500)
        Screens.show(Screens.next(welcome))
    }
}
