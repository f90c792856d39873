/*
 * Saves report text to disk as UTF-8, creating any missing parent folders first.
 */
package common.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Writes a report as a UTF-8 text file.
 */
public final class ReportWriter {
	private ReportWriter() {
	}

	/** Writes content to the file at path, making its folder when missing. */
	public static void writeToFile(String content, String path) throws IOException {
		Path file = Paths.get(path);
		// A bare file name has no parent, so there is no folder to create.
		if (file.getParent() != null) {
			Files.createDirectories(file.getParent());
		}
		// With no open options, Files.write creates the file or replaces what it held.
		Files.write(file, content.getBytes(StandardCharsets.UTF_8));
	}
}
