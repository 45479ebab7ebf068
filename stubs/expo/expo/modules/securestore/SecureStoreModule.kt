// Stand-in for expo-secure-store's SecureStoreModule, whose store needs the Android keystore: it keeps
// each value under its key in the app's SharedPreferences, unencrypted, with the members that
// RNSecureStorage calls.
package expo.modules.securestore

import android.content.Context
import expo.modules.core.Promise
import expo.modules.core.arguments.MapArguments

class SecureStoreModule(context: Context) {
    private val preferences = context.getSharedPreferences("SecureStore", Context.MODE_PRIVATE)

    fun getValueWithKeyAsync(key: String?, options: MapArguments, promise: Promise) {
        // A key that holds nothing resolves with null, as the store does.
        promise.resolve(preferences.getString(key, null))
    }

    fun setValueWithKeyAsync(value: String?, key: String?, options: MapArguments, promise: Promise) {
        preferences.edit().putString(key, value).apply()
        promise.resolve(null)
    }
}
