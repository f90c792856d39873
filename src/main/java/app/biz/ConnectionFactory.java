/*
 * Supplies a separate connection; the progress reporter uses one to write outside the conversion's
 * transaction.
 */
package app.biz;

import java.sql.Connection;

/**
 * Opens a connection of its own for the given settings; null when it cannot.
 */
interface ConnectionFactory {
   Connection connect(TaskContext context);
}
