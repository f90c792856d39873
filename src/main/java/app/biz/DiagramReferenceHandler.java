/*
 * The two methods share collected state: log adds one pair, and forEachReference passes each owner
 * with its referenced ids to the action.
 */
package app.biz;

import java.util.function.BiConsumer;

/**
 * Collects the model-to-diagram references found while models are exported: owner model id to the
 * ids of the diagrams it refers to.
 */
public interface DiagramReferenceHandler {
  void log(String ownerId, String referencedId);

  void forEachReference(BiConsumer<String, Iterable<String>> action);
}
