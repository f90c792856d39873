/*
 * Small copy and write helpers over java.nio and InputStream; the private constructor keeps the
 * class from being instantiated.
 */
package app.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Copies streams and files.
 */
public final class StreamUtil {
    private StreamUtil() {
    }

    /**
     * Replaces target with a copy of source; a failure is thrown unchecked.
     */
    public static void copy(File source, File target) {
        try {
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Reads in until end of stream and writes all of it to out; neither stream is closed here, so
     * the caller still owns both.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        in.transferTo(out);
    }

    public static void writeBytes(File file, byte[] bytes) throws IOException {
        // Creates the file, or truncates it first, as Files.write does when given no options.
        Files.write(file.toPath(), bytes);
    }
}
