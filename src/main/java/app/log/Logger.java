/*
 * Writes timestamped lines to standard error at four levels, with several alias methods that all
 * lead to debug or error. Every line goes through write, which prints a Throwable's full stack
 * trace and any other message through String.valueOf, so a null message prints as "null". Only
 * debug checks the flag; info, warn and error always print.
 */
package app.log;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.LocalDateTime;

import app.jdbc.Environment;

/**
 * The one logger of the project. Lines go to standard error, so a command's own output on standard
 * out stays clean. Debug lines are written only while the logger is enabled.
 */
public final class Logger {
   /**
    * Volatile so a change made by enable on one thread is seen by debug on every other thread.
    */
   private static volatile boolean enabled = false;

   private Logger() {
   }

   public static void enable(boolean on) {
      enabled = on;
   }

   public static void setEnabled(boolean on) {
      enable(on);
   }

   public static boolean isDebugEnabled() {
      return enabled;
   }

   /**
    * The file named by the "log.file" setting. Nothing is written to it here; its folder is where
    * crash reports go.
    */
   public static File getLogFile() {
      String path = Environment.getSystemOrEnv("log.file");
      // Without the setting the path is logs/projectquery.log, made absolute against the working
      // folder.
      return new File(path == null ? "logs/projectquery.log" : path).getAbsoluteFile();
   }

   public static void debug(Object message) {
      if (enabled) {
         write("DEBUG", message);
      }
   }

   public static void d(Object message) {
      debug(message);
   }

   public static void log(Object message) {
      debug(message);
   }

   public static void info(Object message) {
      write("INFO", message);
   }

   public static void warn(Object message) {
      write("WARN", message);
   }

   public static void error(Object message) {
      write("ERROR", message);
   }

   public static void e(Object message) {
      error(message);
   }

   public static void logError(Object message) {
      error(message);
   }

   public static void logException(Object message) {
      error(message);
   }

   private static void write(String level, Object message) {
      String text;
      if (message instanceof Throwable) {
         StringWriter sw = new StringWriter();
         ((Throwable) message).printStackTrace(new PrintWriter(sw));
         text = sw.toString();
      } else {
         text = String.valueOf(message);
      }
      // For example error("x") prints the current local date-time, a space, then "ERROR x".
      System.err.println(LocalDateTime.now() + " " + level + " " + text);
   }
}
