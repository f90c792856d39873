/*
 * Immutable value that identifies one diagram appearance of a model element.
 */
package app.biz;

import java.util.Objects;

/**
 * A diagram in which a model element appears: the diagram's id, name and type. Two refs are equal
 * when all three are, which is how ModelViewCollector keeps its list free of repeats.
 */
public class ModelViewRef {
  public final String diagramId;
  public final String name;
  public final String type;

  public ModelViewRef(String diagramId, String name, String type) {
    this.diagramId = diagramId;
    this.name = name;
    this.type = type;
  }

  @Override
  public boolean equals(Object o) {
    // instanceof also rejects null, so equals(null) returns false.
    if (!(o instanceof ModelViewRef)) {
      return false;
    }
    ModelViewRef r = (ModelViewRef) o;
    return Objects.equals(diagramId, r.diagramId) && Objects.equals(name, r.name) && Objects.equals(type, r.type);
  }

  @Override
  public int hashCode() {
    // Hashes the same three fields that equals compares, so equal refs get equal hash codes.
    return Objects.hash(diagramId, name, type);
  }
}
