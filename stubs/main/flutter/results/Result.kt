// Stand-in for Flutter's method call result (host of CountryCodesPlugin, not served here): only the members it calls.
package results

interface Result {
    fun success(result: Any?)
    fun notImplemented()
}
