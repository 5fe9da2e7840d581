/*
 * Three stateless static text helpers, each independent of the others.
 */
package com.ellaren.util;

import java.text.Normalizer;

/**
 * Text helpers for device packets and file names.
 */
public class StringUtils {

    /**
     * Reads a zero-terminated ASCII string, as devices send it in fixed-size fields.
     */
    public static String bytesToString(byte[] bytes) {
        int length = 0;
        while (length < bytes.length && bytes[length] != 0) {
            length++;
        }
        // Bytes after the first zero are ignored, and with no zero the whole array is used. Bytes
        // above 127 are not valid US-ASCII and decode to the replacement character.
        return new String(bytes, 0, length, java.nio.charset.StandardCharsets.US_ASCII);
    }

    /**
     * Lower-case ASCII letters and digits joined by "-", e.g. "Câmera 1 - 10:30" gives "camera-1-10-30".
     */
    public static String slugify(String text) {
        // NFD splits an accented letter into its base letter and combining marks, and removing
        // \p{M} drops the marks, so "â" becomes "a".
        String plain = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        // Each run of other characters becomes one hyphen, and hyphens at either end are then
        // trimmed, so text without any letter or digit gives an empty string. toLowerCase uses the
        // default locale.
        return plain.toLowerCase().replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }

    /**
     * Keeps the text but replaces the characters a file name cannot hold with "_".
     */
    public static String toFileName(String text) {
        // A run of these characters or whitespace becomes a single underscore, so "a / b" gives
        // "a_b".
        return text.replaceAll("[\\\\/:*?\"<>|\\s]+", "_");
    }
}
