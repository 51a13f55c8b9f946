package app.billing.security

import android.util.Base64
import java.io.IOException
import java.security.GeneralSecurityException
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * Checks a store purchase: its JSON must carry an RSA (SHA1withRSA) signature made with the
 * private half of the app's Base64 X.509 public key.
 */
object SignatureVerifier {

    @Throws(IOException::class)
    fun verify(base64PublicKey: String, signedData: String, signature: String): Boolean {
        // Any empty input returns false before a key is parsed or a provider is used.
        if (base64PublicKey.isEmpty() || signedData.isEmpty() || signature.isEmpty()) return false
        try {
            val keySpec = X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT))
            val verifier = Signature.getInstance("SHA1withRSA")
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(keySpec))
            // toByteArray encodes as UTF-8, so these bytes must match exactly what the store
            // signed.
            verifier.update(signedData.toByteArray())
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT))
        } catch (e: GeneralSecurityException) {
            throw IOException("Invalid key or signature", e)
        } catch (e: IllegalArgumentException) {
            throw IOException("Invalid Base64", e)
        }
    }
}
