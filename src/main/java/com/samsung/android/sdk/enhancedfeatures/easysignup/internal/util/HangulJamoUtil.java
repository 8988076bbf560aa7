package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util;

/**
 * Search that also lets a Korean initial consonant (ㄱ, ㄴ, ...) stand for every Hangul syllable
 * that starts with it, so "ㄷㅎ" finds "대한민국". Other characters match ignoring case.
 */
public class HangulJamoUtil {

    private static final char HANGUL_FIRST = '\uAC00';
    private static final char HANGUL_LAST = '\uD7A3';
    /** Syllables per initial consonant: 21 vowels x 28 finals. */
    private static final int SYLLABLES_PER_INITIAL = 588;
    /** The 19 initial consonants in syllable order, as compatibility jamo. */
    private static final String INITIALS = "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ";

    /** True when query occurs in text. */
    public static boolean isMatch(String text, String query) {
        for (int start = 0; start + query.length() <= text.length(); start++) {
            int i = 0;
            while (i < query.length() && matches(text.charAt(start + i), query.charAt(i))) {
                i++;
            }
            if (i == query.length()) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(char textChar, char queryChar) {
        if (Character.toLowerCase(textChar) == Character.toLowerCase(queryChar)) {
            return true;
        }
        int initial = INITIALS.indexOf(queryChar);
        return initial >= 0 && textChar >= HANGUL_FIRST && textChar <= HANGUL_LAST
                && (textChar - HANGUL_FIRST) / SYLLABLES_PER_INITIAL == initial;
    }
}
