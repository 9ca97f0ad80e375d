// Stand-in for Flutter's plugin interface (host of country/codes/CountryCodesPlugin, not served here): only the members that plugin uses.
package plugins

interface FlutterPlugin {
    fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding)
    fun onDetachedFromEngine(binding: FlutterPluginBinding)
}
