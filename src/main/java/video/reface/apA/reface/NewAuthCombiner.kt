/*
 * Builds an Auth from a response string and a base64 RSA public key using hybrid encryption. A
 * fresh AES key encrypts the response, and RSA-OAEP encrypts the nonce together with that key and
 * IV.
 */
package video.reface.apA.reface

import android.util.Base64
import io.reactivex.functions.BiFunction
import video.reface.apA.breadcrumb
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.IvParameterSpec
import kotlin.random.Random

class NewAuthCombiner(val nonce: String) : BiFunction<String, String, Auth> {
    override fun apply(response: String, publicKeyBase64: String): Auth {
        // A new 256-bit key is generated on every call, so two calls with the same inputs give
        // different Auth values.
        val aesKey = KeyGenerator
            .getInstance("AES")
            .apply { init(256) }
            .generateKey()
        val aesKeyBase64 = Auth.toBase64(aesKey.encoded)

        val aesCipher = Cipher.getInstance("AES/CFB8/NoPadding")
        // The 16-byte IV matches the AES block size that CFB8 needs, and it travels inside id1.
        val aesIvSpec = IvParameterSpec(Random.nextBytes(16))
        val aesIvBase64 = Auth.toBase64(aesIvSpec.iv)
        aesCipher.init(Cipher.ENCRYPT_MODE, aesKey, aesIvSpec)

        // publicKeyBase64 must decode to X.509 SubjectPublicKeyInfo bytes, or generatePublic
        // throws.
        val rsaPublicKeyData = Base64.decode(publicKeyBase64, Base64.NO_WRAP)

        val rsaPublicKeySpec = X509EncodedKeySpec(rsaPublicKeyData)
        val rsaPublicKey = KeyFactory
            .getInstance("RSA")
            .generatePublic(rsaPublicKeySpec)

        val rsaCipher = Cipher.getInstance("RSA/ECB/OAEPPadding")
        rsaCipher.init(Cipher.ENCRYPT_MODE, rsaPublicKey)

        // id1 carries the nonce and the AES key material, id2 the AES-encrypted response
        val id1 = Auth.toBase64(
            rsaCipher.doFinal("$nonce:$aesKeyBase64:$aesIvBase64".toByteArray())
        )
        val id2 = Auth.toBase64(
            aesCipher.doFinal(response.toByteArray())
        )

        // Only the lengths of id1 and id2 are logged.
        breadcrumb(Auth.Companion::class.java.simpleName, "id1=${id1.length} id2=${id2.length}")

        return Auth(
            id1,
            id2
        )
    }
}
