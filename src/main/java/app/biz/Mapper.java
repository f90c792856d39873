/*
 * log records one owner-to-model pair; forEachReference passes each owner with its collected ids
 * to the action.
 */
package app.biz;

import java.util.function.BiConsumer;

/**
 * Collects the model-to-model references found while models are exported: owner model id to the
 * ids of the models it refers to.
 */
public interface Mapper {
  void log(String ownerId, String referencedId);

  void forEachReference(BiConsumer<String, Iterable<String>> action);
}
