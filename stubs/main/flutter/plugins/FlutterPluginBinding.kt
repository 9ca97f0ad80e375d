// Stand-in for Flutter's plugin binding (host of CountryCodesPlugin, not served here): the engine a plugin is attached to.
package plugins

import engine.FlutterEngine

class FlutterPluginBinding(val flutterEngine: FlutterEngine)
