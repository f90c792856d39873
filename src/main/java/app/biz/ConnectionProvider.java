/*
 * Supplies JDBC connections through Database.openConnection, logging any SQLException and
 * returning null instead of throwing it.
 */
package app.biz;

import java.sql.Connection;
import java.sql.SQLException;

import app.log.Logger;

final class ConnectionProvider implements ConnectionFactory {
   @Override
   public Connection connect(TaskContext context) {
      try {
         return Database.openConnection(context);
      } catch (SQLException e) {
         Logger.error(e);
         return null;
      }
   }
}
