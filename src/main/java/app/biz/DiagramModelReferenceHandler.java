/*
 * The two methods share collected state: log adds one pair, and forEachReference passes each owner
 * with its referenced ids to the action.
 */
package app.biz;

import java.util.function.BiConsumer;

/**
 * Collects the diagram-to-model references found while diagrams are exported: owner diagram id to
 * the ids of the models it refers to.
 */
public interface DiagramModelReferenceHandler {
  void log(String ownerId, String referencedId);

  void forEachReference(BiConsumer<String, Iterable<String>> action);
}
