/*
 * Checks that the Guid handset ID is the same across calls and 36 characters long. It also checks
 * that the encoded form decrypts back to it with AES in CBC mode with PKCS5 padding, after Base64
 * decoding without line wraps.
 */
package io.tangerine.beaconreceiver.android.sdk.application

import android.content.Context
import android.util.Base64
import org.robolectric.RuntimeEnvironment
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HandsetIdTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun guidIsKeptAndEncryptedFormDecryptsToIt() {
        val guid = HandsetId.getGuid(HandsetId.Type.Guid, context)
        assertEquals(guid, HandsetId.getGuid(HandsetId.Type.Guid, context))
        assertEquals(36, guid.length)
        // The key is 32 ASCII bytes, so AES-256 is used, and its first 16 bytes also serve as the
        // IV.
        val key = "abcdefghijklmnopqrstuvwxyz123456".toByteArray()
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(key, 0, 16))
        val encoded = HandsetId.getEncodeGuid(HandsetId.Type.Guid, context)
        assertEquals(guid, String(cipher.doFinal(Base64.decode(encoded, Base64.NO_WRAP))))
    }
}
