package com.renrelio.app.widget.config.rnsecurestorage

import expo.modules.core.Promise

// Promise that forwards resolve and reject to the given callbacks
class ExpoPromise(private var callback: (Any?) -> Unit, private var errorCallback: (Exception) -> Unit) : Promise {
  override fun resolve(value: Any?) {
    callback(value)
  }
  
  /**
   * Wraps only the throwable; the code and message are dropped.
   */
  override fun reject(code: String, message: String, e: Throwable) {
    errorCallback(Exception(e))
  }
}
