/*
 * Creates an RSA key pair for receiving encrypted data and decrypts messages sent against it.
 * generateKeys builds a 2048-bit pair, signs the app's package name with the private key, returns
 * the public material for sending elsewhere and keeps the private key in this object. decrypt
 * reads that stored key, so generateKeys must have run first. Each new generateKeys call replaces
 * the key, so messages encrypted for the previous public key can no longer be decrypted.
 */
package es.torsator.pidetaxi.screens.payments.utils

import android.util.Base64
import es.torsator.pidetaxi.application.PideTaxiApp
import java.nio.charset.Charset
import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.security.Signature
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec
import java.util.HashMap
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException

object EncryptionUtils {
    const val AUTH_KEY: String = "authKey"
    const val PUBLIC_KEY: String = "publicKey"
    const val KEY_TYPE: String = "keyType"

    private lateinit var privateKey: PrivateKey

    fun generateKeys(): HashMap<String, String> {
        val data = HashMap<String, String>()
        val keyPairGenerator = KeyPairGenerator.getInstance("RSA")
        keyPairGenerator.initialize(2048)

        val keyPair = keyPairGenerator.genKeyPair()

        val publicKey = keyPair.public
        val newPrivateKey = keyPair.private

        val bytes = PideTaxiApp.context.packageName.toByteArray()
        val signature = Signature.getInstance("SHA256WithRSA")
        signature.initSign(newPrivateKey)
        signature.update(bytes)
        val signatureBytes = signature.sign()
        val signatureB64 = Base64.encodeToString(signatureBytes, Base64.NO_WRAP)

        val x509keySpec = X509EncodedKeySpec(publicKey.encoded)
        val x509B64 = Base64.encodeToString(x509keySpec.encoded, Base64.NO_WRAP)
        // The auth key is the package name, a colon, then the Base64 signature over those same
        // package-name bytes.
        data[AUTH_KEY] = PideTaxiApp.context.packageName + ":" + signatureB64
        data[PUBLIC_KEY] = x509B64
        data[KEY_TYPE] = "x509"

        // The stored key is only replaced once the whole key set has been built
        privateKey = newPrivateKey

        return data
    }

    @Throws(InvalidKeySpecException::class, BadPaddingException::class, IllegalBlockSizeException::class)
    fun decrypt(message: String): String {
        try {
            val cipher = Cipher.getInstance("RSA/NONE/OAEPPadding")
            cipher.init(Cipher.DECRYPT_MODE, privateKey)
            val encryptedBytes = Base64.decode(message, 0)
            val decodedBytes = cipher.doFinal(encryptedBytes)

            return String(decodedBytes, Charset.forName("UTF-8"))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ""
    }
}
