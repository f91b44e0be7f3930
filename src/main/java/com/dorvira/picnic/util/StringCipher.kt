package com.dorvira.picnic.util

import android.util.Base64
import com.dorvira.picnic.App
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * 스트링 가져오기를 감싸는 래퍼. 릴리스에서는 캐싱만 하고, 그 외 구성에서는 복호화를 수행한 뒤 캐싱한다.
 * 암호화 포맷은 앞의 16 바이트가 초기화 벡터값이고, 그 뒤가 aes-cbc 부분이다.
 * 한편, 크래시를 방지하기 위해 복호화 과정에서 exception이 발생하면 빈 스트링을 반환하도록 구성한다.
 */
object StringCipher {
    private val cache: MutableMap<Int, String> = mutableMapOf()

    /**
     * Results are cached per resource id and never cleared, including an empty string from a
     * failed decrypt; the map is not synchronized.
     */
    fun getString(resId: Int): String = cache.getOrPut(resId, {
        val originalString = App.getResString(resId)
        if (AppSignature.isReleaseBuild) originalString else decryptAes(originalString)
    })


    private fun decryptAes(originalString: String): String {
        try {
            val decodedString: ByteArray = Base64.decode(originalString, Base64.DEFAULT)
            val signatureHash: String = AppSignature.signatureHash
            // Input that decodes to fewer than 16 bytes throws here and ends as an empty string.
            val initVector = ByteArray(16).also { System.arraycopy(decodedString, 0, it, 0, it.size) }
            val aesCipher = ByteArray(decodedString.size - 16).also { System.arraycopy(decodedString, 16, it, 0, it.size) }
            // 서명 해시의 SHA-256 값 앞 16 바이트를 키로 사용한다.
            val decryptString = MessageDigest.getInstance("SHA-256").run {
                update(signatureHash.toByteArray())
                // Keeping 16 bytes makes this an AES-128 key.
                ByteArray(16).also { System.arraycopy(digest(), 0, it, 0, it.size) }
            }

            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            val key = SecretKeySpec(decryptString, "AES")
            cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(initVector))

            return String(cipher.doFinal(aesCipher))
        } catch (ignored: Exception) {
        }
        return ""
    }
}
