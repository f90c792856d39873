/*
 * Groups referenced ids by owner id: log adds one pair, and forEachReference hands each owner and
 * its ids to a callback in first-seen order.
 */
package app.biz;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

/**
 * Owner id to the set of ids it refers to, in the order first seen. A reference given twice is kept
 * once.
 */
class ReferenceMap {
  private final Map<String, Set<String>> references = new LinkedHashMap<>();

  public void log(String ownerId, String referencedId) {
    references.computeIfAbsent(ownerId, k -> new LinkedHashSet<>()).add(referencedId);
  }

  /**
   * Each callback receives the stored set itself, not a copy.
   */
  public void forEachReference(BiConsumer<String, Iterable<String>> action) {
    references.forEach(action);
  }
}
