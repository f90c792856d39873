// Stand-in for the team server's rewriter of the URLs in a web diagram's content (SVG or HTML
// markup): each href, xlink:href or src attribute value is replaced by what rewriteUrl gives for
// its tag. The id maps of a copy belong to the real rewriter; this stand-in records no ids.
package core.diagram;

import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DiagramUrlRewriter {
    private static final Pattern TAG = Pattern.compile("<([A-Za-z][\\w:.-]*)([^>]*)>");
    private static final Pattern URL_ATTRIBUTE = Pattern.compile("(\\s(?:xlink:href|href|src)\\s*=\\s*)(\"([^\"]*)\"|'([^']*)')");

    public DiagramUrlRewriter(LinkedHashMap<String, Long> chartId2DocId, LinkedHashMap<String, Long> docId2DocId,
            LinkedHashMap<String, Long> projectId2ProjectId) {
    }

    /** The content with every URL rewritten. */
    public String rewrite(String content) {
        Matcher tag = TAG.matcher(content);
        StringBuilder out = new StringBuilder();
        while (tag.find()) {
            Matcher attribute = URL_ATTRIBUTE.matcher(tag.group(2));
            StringBuilder attributes = new StringBuilder();
            while (attribute.find()) {
                boolean doubleQuoted = attribute.group(3) != null;
                String url = rewriteUrl(tag.group(1), doubleQuoted ? attribute.group(3) : attribute.group(4));
                String quote = doubleQuoted ? "\"" : "'";
                attribute.appendReplacement(attributes, Matcher.quoteReplacement(attribute.group(1) + quote + url + quote));
            }
            attribute.appendTail(attributes);
            tag.appendReplacement(out, Matcher.quoteReplacement("<" + tag.group(1) + attributes + ">"));
        }
        tag.appendTail(out);
        return out.toString();
    }

    /** The URL to write in place of url, found in a tag named tagName; the same URL here. */
    protected String rewriteUrl(String tagName, String url) {
        return url;
    }
}
