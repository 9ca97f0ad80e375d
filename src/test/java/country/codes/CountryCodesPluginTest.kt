/*
 * Checks the country_codes plugin through its method channel. getLocale answers with the default
 * locale's language and country and a map of country names, and an unknown method is not
 * implemented.
 */
package country.codes

import engine.FlutterEngine
import methods.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Test
import plugins.FlutterPluginBinding
import results.Result
import java.util.Locale

/** CountryCodesPlugin through its channel, joined as CountryCodesExample (stubs/host/flutter) joins it. */
class CountryCodesPluginTest {
    /**
     * Builds a new engine and plugin per call and returns the reply set by the time invokeMethod
     * returns, or null.
     */
    private fun call(method: String, arguments: Any?): Any? {
        val engine = FlutterEngine()
        CountryCodesPlugin().onAttachedToEngine(FlutterPluginBinding(engine))
        var reply: Any? = null
        MethodChannel(engine.dartExecutor, "country_codes").invokeMethod(method, arguments, object : Result {
            override fun success(result: Any?) { reply = result }
            override fun notImplemented() { reply = "notImplemented" }
        })
        return reply
    }

    @Test
    fun getLocaleWithAndWithoutTag() {
        val saved = Locale.getDefault()
        try {
            // The first entries follow the default locale, French here. The names follow the tag
            // if one is given, else the default locale.
            Locale.setDefault(Locale.FRANCE)
            val withTag = call("getLocale", "de") as List<*>
            assertEquals(listOf("fr", "FR"), withTag.take(2))
            assertEquals("Deutschland", (withTag[2] as Map<*, *>)["DE"])
            val withoutTag = call("getLocale", null) as List<*>
            assertEquals("Allemagne", (withoutTag[2] as Map<*, *>)["DE"])
        } finally {
            Locale.setDefault(saved)
        }
    }

    @Test
    fun unknownMethodIsNotImplemented() = assertEquals("notImplemented", call("getCurrency", null))
}
