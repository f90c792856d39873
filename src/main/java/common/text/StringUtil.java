/*
 * Gives text keys one comparable form by dropping surrounding whitespace and mapping canonically
 * equivalent character sequences to a single spelling.
 */
package common.text;

import java.text.Normalizer;

/**
 * Text helpers for keys compared across sources.
 */
public class StringUtil {

    /**
     * Trims and puts the text in Unicode composed form (NFC), so a name and a stored id written
     * with different code point sequences compare equal. Null stays null.
     */
    public static String normalize(String s) {
        return s == null ? null : Normalizer.normalize(s.trim(), Normalizer.Form.NFC);
    }
}
