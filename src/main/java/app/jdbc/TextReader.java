/*
 * Reads an InputStream to its end and returns the text. Every line ends in \n, including the last,
 * and the platform default charset is used. The reader closes the stream when it finishes. The
 * builder is a field, so its text persists for the object's lifetime.
 */
package app.jdbc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads a text stream line by line into a string.
 */
public class TextReader {
    private final InputStream input;
    private final StringBuilder text = new StringBuilder();

    public TextReader(InputStream input) {
        this.input = input;
    }

    public String readAll() throws IOException {
        try (BufferedReader br = new BufferedReader(new InputStreamReader(this.input))) {
            String line;
            // readLine strips \n, \r\n and \r, and the loop then appends \n after each line. So
            // "a\r\nb" becomes "a\nb\n", and an empty stream gives "".
            while ((line = br.readLine()) != null) {
                appendText(line);
                appendText("\n");
            }
        }

        return this.text.toString();
    }

    private void appendText(String aText) {
        this.text.append(aText);
    }
}
