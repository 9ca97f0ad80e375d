// Stand-in for Flutter's engine (host of CountryCodesPlugin, not served here): its dartExecutor is the
// messenger, here the handlers registered per channel name.
package engine

import messaging.MethodCallHandler

class FlutterEngine {
    val dartExecutor = HashMap<String, MethodCallHandler>()
}
