/*
 * Holds PostgreSQL connection settings; create fills a fresh instance from system properties or
 * environment variables through Environment.getSystemOrEnv, using a built-in default for each one
 * that is unset.
 */
package app.biz;

import app.jdbc.Environment;

/**
 * The PostgreSQL settings of one run, read from system properties or environment variables.
 */
public class TaskContext {
   public String host;
   public int port;
   public String database;
   /** The database name as information_schema calls it. */
   public String catalogName;
   public String user;
   public String password;

   public static TaskContext create() {
      TaskContext c = new TaskContext();
      c.host = setting("psql.host", "127.0.0.1");
      // A non-numeric psql.port throws NumberFormatException here.
      c.port = Integer.parseInt(setting("psql.port", "5432"));
      c.database = setting("psql.database", "projectquery");
      // catalogName always equals database; it has no setting of its own.
      c.catalogName = c.database;
      c.user = setting("psql.user", "postgres");
      c.password = setting("psql.password", "");
      return c;
   }

   private static String setting(String name, String defaultValue) {
      String value = Environment.getSystemOrEnv(name);
      return value == null ? defaultValue : value;
   }
}
