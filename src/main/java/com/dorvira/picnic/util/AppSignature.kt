/*
 * Computes an uppercase hex SHA-1 of the app's first signing signature, read from the package
 * manager for the app's own package. The getter asks for the data on each read and caches nothing.
 */
package com.dorvira.picnic.util

import android.content.pm.PackageManager
import com.dorvira.picnic.App
import com.dorvira.picnic.BuildConfig
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object AppSignature {
    // true only for the "debug" build type
    val isReleaseBuild: Boolean
        get() = BuildConfig.BUILD_TYPE == "debug"

    /**
     * Takes only the first entry of the signatures array. first() throws if that array is empty.
     */
    val signatureHash: String
        get() {
            val context = App.getAppContext()
            val packageInfo = context.packageManager.getPackageInfo(
                context.packageName,
                PackageManager.GET_SIGNATURES
            )
            val signature = packageInfo.signatures.first()
            return sha1(signature.toByteArray())
        }

    @Throws(NoSuchAlgorithmException::class)
    private fun sha1(b: ByteArray): String {
        // Any exception declared on sha1 reaches callers of signatureHash unchanged, because the
        // getter does not catch it.
        val digest = MessageDigest.getInstance("SHA1")
        digest.update(b)
        return toHex(digest.digest())
    }

    /**
     * Turns each byte into two hex characters, high nibble first, so SHA-1's 20 bytes give 40
     * characters.
     */
    private fun toHex(ba: ByteArray): String {
        val hexDigits = charArrayOf(
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
        )
        val str = CharArray(ba.size * 2)
        var k = 0
        for (i in ba.indices) {
            val byte0 = ba[i].toInt()
            // toInt() sign-extends, and the 0x0f mask keeps just one nibble. For byte -1 this
            // gives 15 at both steps, so the output is "FF".
            str[k++] = hexDigits[byte0 ushr 4 and 0x0f]
            str[k++] = hexDigits[byte0 and 0x0f]
        }
        return String(str)
    }
}
