/*
 * Receives progress percentages; close, inherited from AutoCloseable, may throw any Exception.
 */
package app.biz;

public interface ProgressReporter extends AutoCloseable {
  void reportProgress(int percentage);
}
