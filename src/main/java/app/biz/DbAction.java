/*
 * Base for database work units: subclasses implement run on a connection they are handed, and they
 * build table names within the schema fixed at construction.
 */
package app.biz;

import java.sql.Connection;

import app.jdbc.SqlUtil;

/**
 * One unit of database work. Database.execute opens the connection, calls run inside one
 * transaction, commits and closes.
 */
public abstract class DbAction<T> {
   /** The schema the action works on; schemaName is the same value. */
   protected final String schema;
   protected final String schemaName;
   protected final TaskContext context;

   /**
    * Both schema fields receive the same argument, so a subclass may read either one.
    */
   protected DbAction(String schemaName, TaskContext context) {
      this.schema = schemaName;
      this.schemaName = schemaName;
      this.context = context;
   }

   public abstract T run(Connection conn) throws Exception;

   protected String qualifiedTable(String table) {
      return SqlUtil.qualifiedName(schema, table);
   }

   protected String tableName(String table) {
      // tableName is another name for qualifiedTable and gives the same text.
      return qualifiedTable(table);
   }

   protected String tableFor(ElementKind kind) {
      // Hands the kind to SqlUtil, which builds that element table's name within this schema.
      return SqlUtil.qualifiedNameOf(schema, kind);
   }

   @Override
   public String toString() {
      return getClass().getSimpleName() + "[" + schema + "]";
   }
}
