// Stand-in for Flutter's method call (host of CountryCodesPlugin, not served here): a method name and its arguments.
package calls

class MethodCall(val method: String, val arguments: Any?)
