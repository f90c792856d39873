package app.jdbc;

import java.util.HashMap;
import java.util.Map;

import app.registry.ModelRegistry;
import app.model.element.EndRelationshipElement;
import platform.model.ModelElement;
import platform.model.MultiReferenceProperty;

/**
 * Enum singleton. Its cache lives as long as the class is loaded; getKind is synchronized, as
 * threads share it.
 */
public enum RelationshipKinds {
    INSTANCE;
    // Singleton.

    private final Map<String, RelationshipKind> cache = new HashMap<String, RelationshipKind>();

    public boolean isRelationship(String metaId) {
        return getKind(metaId) != RelationshipKind.NonRelationship;
    }

    /**
     * Determine the kind of an element type.
     *
     * @param metaId the element type.
     * @return the kind.
     */
    public synchronized RelationshipKind getKind(String metaId) {
        RelationshipKind result = cache.get(metaId);
        if (result == null) {
            // Every result is cached, NonRelationship included, so the registry is consulted once
            // per metaId.
            result = resolveKind(metaId);
            cache.put(metaId, result);
        }
        return result;
    }

    private RelationshipKind resolveKind(String metaId) {
        RelationshipKind kind = RelationshipKind.NonRelationship;

        // A null element fails both instanceof checks and yields NonRelationship.
        ModelElement element = ModelRegistry.getInstance().getElement(metaId);

        // Casting to Object lets the check compile even when the types are unrelated at compile
        // time.
        if ((Object) element instanceof EndRelationshipElement) {
            kind = RelationshipKind.EndRelationship;
        } else if ((Object) element instanceof MultiReferenceProperty) {
            kind = RelationshipKind.SimpleRelationship;
        }

        return kind;
    }
}
