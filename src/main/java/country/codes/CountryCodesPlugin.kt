/*
 * Answers the Flutter method channel "country_codes" with the device's default language and
 * region. It can also return a map from each ISO country code to that country's display name in a
 * requested or default locale. Unknown method names get notImplemented.
 */
package country.codes

import calls.MethodCall
import messaging.MethodCallHandler
import methods.MethodChannel
import plugins.FlutterPlugin
import plugins.FlutterPluginBinding
import results.Result
import java.util.HashMap
import java.util.Locale

class CountryCodesPlugin : FlutterPlugin, MethodCallHandler {

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding) {
        val channel = MethodChannel(flutterPluginBinding.flutterEngine.dartExecutor, "country_codes")
        // The handler is a fresh instance, not this one. The class holds no fields, so any
        // instance answers calls the same way.
        channel.setMethodCallHandler(CountryCodesPlugin())
    }

    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {}

    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "getLanguage" -> result.success(Locale.getDefault().language)
            "getRegion" -> result.success(Locale.getDefault().country)
            "getLocale" -> {
                val language = Locale.getDefault().language
                val country = Locale.getDefault().country
                // The optional argument is a locale string; when it is null, the device default's
                // language tag is used instead.
                val countryName = call.arguments as String?

                val countryNames = HashMap<String, String>()
                // The same string serves as the language of each Locale and, via forLanguageTag,
                // as the display locale. For example, "fr" with code "DE" yields "Allemagne".
                val locale = if (null == countryName) Locale.getDefault().toLanguageTag() else countryName
                for (countryCode in Locale.getISOCountries().iterator()) {
                    // Keys are uppercased with the default locale. A null display name is stored
                    // as an empty string.
                    countryNames[countryCode.uppercase(Locale.getDefault())] =
                        Locale(locale, countryCode).getDisplayCountry(Locale.forLanguageTag(locale)) ?: ""
                }

                // The reply is a three-element list of language, country and the name map, in that
                // order.
                result.success(listOf(language, country, countryNames))
            }
            else -> result.notImplemented()
        }
    }
}
