// Stand-in for expo-modules-core's Promise (the npm package is source for a React Native build):
// only the members that ExpoPromise overrides.
package expo.modules.core

interface Promise {
    fun resolve(value: Any)

    fun reject(code: String, message: String, e: Throwable)
}
