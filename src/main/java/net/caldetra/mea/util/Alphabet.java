/*
 * Maps a zero-based index to an uppercase Latin letter, such as 0 to "A" and 25 to "Z"; any other
 * index gives an empty string.
 */
package net.caldetra.mea.util;

public class Alphabet {

    // region public Methods
    public static String getLetter(int position) {
        String letter = "";

        if (position >= 0 && position < ALPHABET_STRING.length()) {
            letter = String.valueOf(ALPHABET_STRING.charAt(position));
        }

        return letter;
    }
    // endregion

    // region Members
    private static final String ALPHABET_STRING = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    // endregion

}
