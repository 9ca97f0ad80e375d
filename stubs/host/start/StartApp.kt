// The start runner (host side): starts the app as Android would, under Robolectric: the Application, the
// launcher (WelcomeActivity), then the screen it opens, with the local server and the stand-in power meters
// running. README: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package start

import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import server.LocalServer
import standin.device.Units

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val server = LocalServer.startForTests()

    @After fun stop() = server.stop()

    @Test fun start() {
        Screens.show(Screens.launch(*Units.all()))
    }
}
