// Stand-in for Flutter's method call handler (host of CountryCodesPlugin, not served here).
package messaging

import calls.MethodCall
import results.Result

interface MethodCallHandler {
    fun onMethodCall(call: MethodCall, result: Result)
}
