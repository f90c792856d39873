// Stand-in for the modelling tool's type-name pattern matcher: '*' matches any run of characters,
// '?' one character.
package platform.util;

import java.util.regex.Pattern;

public class WildcardMatcher {
    private final String[] patterns;

    /** Null or no patterns match nothing. */
    public WildcardMatcher(String... patterns) {
        this.patterns = patterns == null ? new String[0] : patterns;
    }

    public boolean matches(String name) {
        for (String p : patterns) {
            if (p != null && Pattern.matches(("\\Q" + p + "\\E").replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q"), name)) {
                return true;
            }
        }
        return false;
    }
}
