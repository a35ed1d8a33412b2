package app.util;

/**
 * Initial sounds for searching names by their first consonants: a Hangul syllable gives its
 * leading consonant (한 → ㅎ); any other character is kept as it is.
 */
public class InitialSoundUtil {
    private static final String INITIALS = "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ";
    private static final char FIRST_SYLLABLE = '가';
    private static final char LAST_SYLLABLE = '힣';

    public static char getInitial(char c) {
        if (c < FIRST_SYLLABLE || c > LAST_SYLLABLE)
            return c;
        return INITIALS.charAt((c - FIRST_SYLLABLE) / (21 * 28));
    }
}
