/*
 * Verifies a store purchase signature. The public key is decoded from base64 X.509 form, and the
 * signed data is checked against the base64 signature with SHA1withRSA. Empty inputs and any
 * exception both give false, with a warning logged.
 */
package utils

import android.text.TextUtils
import android.util.Base64
import android.util.Log
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

object AppContextUtils {

    /**
     * Checks the store's signature of a purchase with the app's RSA public key (base64). A blank
     * key, data or signature fails.
     */
    @JvmStatic
    fun verifyPurchase(base64PublicKey: String, signedData: String, signature: String): Boolean {
        // TextUtils.isEmpty catches only null or zero length, so whitespace-only strings go on to
        // decoding.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            Log.w("PlayStore", "Purchase verification failed: missing data.")
            return false
        }
        // Bad base64, a malformed key and an unusable signature all throw and end in the catch.
        return try {
            val key = KeyFactory.getInstance("RSA")
                .generatePublic(X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)))
            Signature.getInstance("SHA1withRSA").run {
                initVerify(key)
                // The data is encoded with the platform's default charset, which on Android is
                // UTF-8.
                update(signedData.toByteArray())
                verify(Base64.decode(signature, Base64.DEFAULT))
            }
        } catch (e: Exception) {
            Log.w("PlayStore", "Purchase verification failed: $e")
            false
        }
    }
}
