package com.quatalor.core.utilities

import android.util.Log
import java.security.MessageDigest

/**
 * Utility class used to obfuscate a string using
 * XOR obfuscation. The string can then be
 * revealed with the salt.
 */
@SuppressWarnings("WeakerAccess")
class Obfuscator constructor(saltSource: String) {

    val salt: String

    init {
        // A SHA-1 digest has 20 bytes, so the salt is always 40 hex characters.
        this.salt = hashSaltUsingSHA1(saltSource)
    }

    private fun hashSaltUsingSHA1(input: String): String {
        val HEX_CHARS = "0123456789ABCDEF"
        val bytes = MessageDigest
                .getInstance("SHA-1")
                .digest(input.toByteArray())
        val result = StringBuilder(bytes.size * 2)

        for (byte in bytes) {
            // The mask is needed because bytes are signed. For example, 0xAB becomes -85, shifting
            // it gives 0xFFFFFFFA, and the mask reduces that to 10, which is 'A'.
            result.append(HEX_CHARS[byte.toInt() shr 4 and 0x0f])
            result.append(HEX_CHARS[byte.toInt() and 0x0f])
        }

        return result.toString()
    }

    fun hexByObfuscatingString(input: String): String? {

        val resultString = reveal(input)
        // Null is returned if this second pass does not restore the original input.
        val newBack = reveal(resultString)
        return if (input == newBack) {
            val result = StringBuilder()
            result.append("var obfuscatedKey = arrayOf(")
            val range = resultString.indices
            for (c in range) {
                result.append(resultString[c].toInt())
                if (c != resultString.length - 1) {
                    result.append(", ")
                } else {
                    result.append(")")
                }
            }
            Log.d("Obfuscation", result.toString())

            resultString
        } else {
            null
        }


    }

    fun deobfuscateString(input: IntArray): String? {
        val key = StringBuilder()

        for (i in input.indices) {
            key.append(input[i].toChar())
        }

        val keyString = key.toString()

        return reveal(keyString)
    }

    /**
     * Returns an obfuscated version of the supplied string, using the salt.
     * @param input Obfuscated string to be revealed
     * @return Revealed Obfuscated String
     */
    fun reveal(input: String): String {
        val inputChar = input.toCharArray()
        val saltChar = salt.toCharArray()

        for (letter in inputChar.indices) {
            // The salt index wraps, so character 40 of the input reuses salt character 0.
            inputChar[letter] = inputChar[letter].toInt().xor(saltChar[letter % saltChar.size].toInt()).toChar()
        }

        return String(inputChar)
    }
}
