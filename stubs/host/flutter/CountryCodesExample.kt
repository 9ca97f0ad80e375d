// Example of the Flutter host's part for country/codes/CountryCodesPlugin (the host is not served): attaches
// the plugin to a stand-in engine and calls each method once through the "country_codes" channel.
package flutter

import country.codes.CountryCodesPlugin
import engine.FlutterEngine
import methods.MethodChannel
import plugins.FlutterPluginBinding
import results.Result

fun main() {
    val engine = FlutterEngine()
    CountryCodesPlugin().onAttachedToEngine(FlutterPluginBinding(engine))
    val channel = MethodChannel(engine.dartExecutor, "country_codes")
    for ((method, arguments) in listOf("getLanguage" to null, "getRegion" to null, "getLocale" to "de")) {
        channel.invokeMethod(method, arguments, object : Result {
            override fun success(result: Any?) {
                // getLocale's map of ~250 names is shown by its size and one entry.
                val names = (result as? List<*>)?.get(2) as? Map<*, *>
                println("$method($arguments) -> " + (names?.let { result.take(2) + "${it.size} names, DE=${it["DE"]}" } ?: result))
            }

            override fun notImplemented() = println("$method -> not implemented")
        })
    }
}
