/*
 * Defines a callback that receives one array item and its zero-based index. JsonUtil's array
 * walkers call it.
 */
package app.jdbc;

public interface ItemHandler<T> {
    void handleItem(T item, int index);
}
