package app.biz;

import java.sql.Connection;
import java.sql.SQLException;

import app.log.Logger;

/**
 * Returns null instead of throwing when the connection cannot be opened, so callers must check for
 * it.
 */
final class ConnectionProvider implements ConnectionFactory2 {
   @Override
   public Connection connect(TaskContext psql) {
      Connection conn;
      
      try {
         conn = Database.openConnection(psql);
         return conn;
      } catch (SQLException e) {
         Logger.error(e);
         return null;
      }
   }
}
