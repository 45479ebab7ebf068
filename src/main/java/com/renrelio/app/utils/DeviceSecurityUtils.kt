/*
 * Reports whether the device is protected: biometric authentication being available is enough, and
 * otherwise the keyguard's isDeviceSecure answer decides.
 */
package com.renrelio.app.utils

import android.app.KeyguardManager
import android.content.Context

import androidx.biometric.BiometricManager

object DeviceSecurityUtils {

    fun isDeviceSecured(context: Context): Boolean {
        // The || short-circuits, so the keyguard is queried only when the biometric check does not
        // return success.
        return BiometricManager.from(context).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS || isScreenLockSet(
            context
        )
    }

    private fun isScreenLockSet(context: Context): Boolean {
        val keyguardManager: KeyguardManager =
            context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        return keyguardManager.isDeviceSecure
    }

}
