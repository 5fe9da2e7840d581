/*
 * Static helpers for masks where '#' is a slot for one input character and every other mask
 * character is a literal: applyMask fills the slots, and removeAllowedChars strips those literals
 * back out.
 */
package app.ui.mask;

import java.util.Set;

public abstract class MaskUtils {

    public static String applyMask(String mask, String text) {
        char[] maskArray = mask.toCharArray();
        String finalValue = "";
        int lastIndex = 0;

        for (char item : maskArray) {

            if (item != '#') {
                finalValue += item;
            } else {
                // Running out of text makes charAt throw, which ends the result at that slot and
                // drops any trailing literals. Example: mask (##) #### with text 1234 gives (12)
                // 34; text beyond the last slot is ignored.
                try {
                    finalValue += text.charAt(lastIndex);
                    lastIndex++;
                } catch (Exception e) {
                    return finalValue;
                }
            }

        }

        return finalValue;

    }

    public static String removeAllowedChars(String input, Set<String> allowedChars) {

        String result = input;
        for (String item : allowedChars) {
            // Each entry is wrapped in a regex character class, so a single character such as ( or
            // . matches literally and every occurrence is removed; (12) 3 with the set of (, ) and
            // space gives 123.
            result = result.replaceAll("["+item+"]", "");
        }

        return result;
    }
}
