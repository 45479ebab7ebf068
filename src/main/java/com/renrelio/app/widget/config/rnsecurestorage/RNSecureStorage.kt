/*
 * Reads and writes string values by key through the Expo secure store module. Both suspend methods
 * turn the module's callback-style async calls into coroutines, passing an ExpoPromise whose
 * resolve resumes the continuation and whose reject resumes it with the exception. get and set
 * block the calling thread with runBlocking until that result arrives.
 */
package com.renrelio.app.widget.config.rnsecurestorage

import android.content.Context
import expo.modules.core.arguments.MapArguments
import expo.modules.securestore.SecureStoreModule
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine

// Allow getting from and storing in secure storage
class RNSecureStorage(context: Context) {
  private var secureStore = SecureStoreModule(context)
  /**
   * Empty options map shared by every store call.
   */
  private var emptyArgumentsList = MapArguments(emptyMap())

  suspend fun getValueFromStorage(key: String?): Any? {
    return suspendCancellableCoroutine { continuation ->
      secureStore.getValueWithKeyAsync(key, emptyArgumentsList, ExpoPromise(
        { result -> continuation.resume(result)},
        { exception -> continuation.resumeWithException(exception) }
      ))
    }
  }

  @Throws(InterruptedException::class)
  fun get(key: String?): String? {
    val result = runBlocking {
      getValueFromStorage(key)
    }
    // Non-string results, including null, yield null rather than a failed cast.
    return result as? String
  }

  suspend fun setValueInStorage(key: String?, value: String?): Any? {
    return suspendCancellableCoroutine { continuation ->
      secureStore.setValueWithKeyAsync(value, key, emptyArgumentsList, ExpoPromise(
        { result -> continuation.resume(result) },
        { exception -> continuation.resumeWithException(exception) }
      ))
      
    }
  }

  @Throws(InterruptedException::class)
  fun set(key: String?, value: String) {
      // The stored result is discarded, but a rejection still throws from here.
      runBlocking {
        setValueInStorage(key, value)
      }
  }
}
