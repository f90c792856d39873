/*
 * Turns file: URLs into local file-system paths and leaves any other string unchanged.
 */
package core.io;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Turns the URL of a file reference into a local path.
 */
public class PathUtil {

    /**
     * "file:///tmp/a%20b.txt" gives "/tmp/a b.txt". A value that is not a file URL is returned as
     * given, and so is the rest of a file URL that is not a valid URI.
     */
    public static String toLocalPath(String url) {
        if (url == null || !url.startsWith("file:")) {
            return url;
        }
        try {
            // File(URI) throws IllegalArgumentException for file URIs it cannot map, for example
            // ones with a host or query.
            return new File(new URI(url)).getPath();
        } catch (URISyntaxException | IllegalArgumentException e) {
            // The fallback only strips the scheme, so percent escapes stay undecoded: "file:a%20b"
            // gives "a%20b".
            return url.substring("file:".length());
        }
    }
}
