// Stand-in for Flutter's method channel (host of CountryCodesPlugin, not served here): registers a handler
// under the channel's name and hands a call to it, with its result back; no more.
package methods

import calls.MethodCall
import messaging.MethodCallHandler
import results.Result

class MethodChannel(private val messenger: MutableMap<String, MethodCallHandler>, private val name: String) {
    fun setMethodCallHandler(handler: MethodCallHandler) {
        messenger[name] = handler
    }

    /**
     * Runs this side's own handler; Flutter sends it to Dart.
     */
    fun invokeMethod(method: String, arguments: Any?, result: Result) =
        messenger.getValue(name).onMethodCall(MethodCall(method, arguments), result)
}
