package app.jdbc;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides a method to convert singular Java String elements to their plural form.
 */
public class Pluralizer {

    private static final Map<String, String> IRREGULAR_PLURALS = new HashMap<>();
    private static final Map<String, String> IRREGULAR_SINGULARS = new HashMap<>();

    static {
        // Common irregular words
        IRREGULAR_PLURALS.put("man", "men");
        IRREGULAR_PLURALS.put("woman", "women");
        IRREGULAR_PLURALS.put("child", "children");
        IRREGULAR_PLURALS.put("tooth", "teeth");
        IRREGULAR_PLURALS.put("foot", "feet");
        IRREGULAR_PLURALS.put("mouse", "mice");
        IRREGULAR_PLURALS.put("goose", "geese");
        IRREGULAR_PLURALS.put("ox", "oxen");
        IRREGULAR_PLURALS.put("person", "people"); // Often used as "people"
        IRREGULAR_PLURALS.put("die", "dice");
        IRREGULAR_PLURALS.put("criterion", "criteria");
        IRREGULAR_PLURALS.put("phenomenon", "phenomena");
        IRREGULAR_PLURALS.put("sheep", "sheep"); // Same for singular and plural
        IRREGULAR_PLURALS.put("fish", "fish"); // Same for singular and plural
        IRREGULAR_PLURALS.put("deer", "deer");
        IRREGULAR_PLURALS.put("species", "species");
        IRREGULAR_PLURALS.put("series", "series");
        IRREGULAR_PLURALS.put("aircraft", "aircraft");
        IRREGULAR_PLURALS.put("hoof", "hooves");

        // Add reverse mappings for singular check
        for (Map.Entry<String, String> entry : IRREGULAR_PLURALS.entrySet()) {
            // Values map back to keys, so "people" maps to "person". Words like "sheep" map to
            // themselves.
            IRREGULAR_SINGULARS.put(entry.getValue(), entry.getKey());
        }
    }

    /**
     * Pluralizes an Java String element.
     * This method handles basic English pluralization rules, including common irregulars.
     * For complex cases or specific domain terms (e.g., "exit criterion"),
     * this function will apply rules to the last word of the element.
     *
     * @param singular The Java String element to pluralize.
     * @return The pluralized Java String element.
     */
    public static String pluralize(String singular) {
        if (singular == null || singular.isEmpty()) {
            return singular;
        }

        // Only the last word changes: "exit criterion" becomes "exit criteria". Trailing spaces
        // are dropped by split, so "cat " becomes "cats".
        if (singular.contains(" ")) {
            String[] words = singular.split(" ");
            String lastWord = words[words.length - 1];
            String pluralizedLastWord = pluralizeWord(lastWord);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < words.length - 1; i++) {
                sb.append(words[i]).append(" ");
            }
            sb.append(pluralizedLastWord);
            return sb.toString();
        } else {
            return pluralizeWord(singular);
        }
    }

    /**
     * Pluralizes a single word.
     */
    private static String pluralizeWord(String word) {
        // Lower-cased only for matching. Regular rules return the caller's casing.
        String lowerWord = word.toLowerCase();

        // 1. Check for irregulars
        if (IRREGULAR_PLURALS.containsKey(lowerWord)) {
            // Only the first letter's case carries over, so "MOUSE" gives "Mice".
            String plural = IRREGULAR_PLURALS.get(lowerWord);
            // Preserve original casing if possible (e.g., "Person" -> "People")
            return (Character.isUpperCase(word.charAt(0)) && !plural.isEmpty())
                    ? (Character.toUpperCase(plural.charAt(0)) + plural.substring(1))
                    : plural;
        }

        // 2. Check for existing plurals (if it's already plural, don't re-pluralize)
        // This is a very basic check, a full solution would use a dictionary.
        if (IRREGULAR_SINGULARS.containsKey(lowerWord)) {
            // A known irregular plural returns unchanged, so "children" stays "children". The
            // words mapped to themselves were already matched above.
            return word; // Already a known irregular plural
        }

        // --- Basic Pluralization Rules (applied in order) ---

        // Rule 1: Add "es" to words ending in s, x, z, ch, sh
        if (lowerWord.endsWith("s") || lowerWord.endsWith("x") || lowerWord.endsWith("z") ||
                lowerWord.endsWith("ch") || lowerWord.endsWith("sh")) {
            // Checked first, so any word ending in "s" gets "es": "bus" becomes "buses", "cats"
            // becomes "catses".
            return word + "es";
        }

        // Rule 2: Words ending in consonant + "y" -> change "y" to "i" and add "es"
        // (e.g., "city" -> "cities", "baby" -> "babies")
        if (lowerWord.endsWith("y") && word.length() > 1 && !isVowel(lowerWord.charAt(lowerWord.length() - 2))) {
            // The length guard stops a lone "y" from reading index -1. "city" becomes "cities";
            // "day" keeps its "y" and becomes "days".
            return word.substring(0, word.length() - 1) + "ies";
        }

        // Rule 3: Words ending in "f" or "fe" -> change to "ves" (e.g., "knife" -> "knives")
        // Note: There are many exceptions (e.g., "roof" -> "roofs"). This is a basic rule.
        if (lowerWord.endsWith("f")) {
            // Every final "f" is replaced: "leaf" becomes "leaves", "roof" becomes "roves".
            return word.substring(0, word.length() - 1) + "ves";
        }
        if (lowerWord.endsWith("fe")) {
            return word.substring(0, word.length() - 2) + "ves";
        }

        // Rule 4: Words ending in consonant + "o" -> add "es" (e.g., "potato" -> "potatoes")
        // Note: There are exceptions (e.g., "photo" -> "photos").
        if (lowerWord.endsWith("o") && word.length() > 1 && !isVowel(lowerWord.charAt(lowerWord.length() - 2))) {
            // "potato" becomes "potatoes". After a vowel the default applies: "zoo" becomes
            // "zoos".
            return word + "es";
        }

        // Rule 5: Default rule - add "s"
        return word + "s";
    }

    private static boolean isVowel(char c) {
        // Expects lower-case input. "y" does not count as a vowel here.
        return "aeiou".indexOf(c) != -1;
    }

    /**
     * Prints sample conversions to standard output and has no other effect.
     */
    public static void main(String[] args) {
        String[] testWords = {
                "cat", "dog", "bus", "box", "wish", "church",
                "baby", "city", "knife", "leaf", "potato", "hero",
                "man", "woman", "child", "tooth", "foot", "mouse",
                "sheep", "fish", "deer", "person",
                "story", "toy", "day", // no "ies" for vowel + y
                "photo", "zero",
                "species", "series", "hoof",
                "wolf", "criterion", "phenomenon",
                "specification", "software",
                "exit criterion", "test case", "user story",
                "red fox", "green leaf", "security breach",
                "data analysis", "long series" // "series" is already plural
        };

        System.out.println("--- Pluralization Examples ---");
        for (String word : testWords) {
            System.out.println("Singular: \"" + word + "\" -> Plural: \"" + pluralize(word) + "\"");
        }

        System.out.println("\n--- Edge Cases ---");
        System.out.println("Singular: null -> Plural: \"" + pluralize(null) + "\"");
        System.out.println("Singular: \"\" -> Plural: \"" + pluralize("") + "\"");
        System.out.println("Singular: \"bus\" (already plural-like) -> Plural: \"" + pluralize("bus") + "\"");
        System.out.println("Singular: \"children\" (already plural) -> Plural: \"" + pluralize("children") + "\"");
        System.out.println("Singular: \"geese\" (already plural) -> Plural: \"" + pluralize("geese") + "\"");
        System.out.println("Singular: \"criteria\" (already plural) -> Plural: \"" + pluralize("criteria") + "\"");
        System.out.println("Singular: \"phenomena\" (already plural) -> Plural: \"" + pluralize("phenomena") + "\"");
    }
}
