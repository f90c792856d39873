package app.jdbc;

/**
 * Describes kinds of relationship.
 *
 */
public enum RelationshipKind {
    SimpleRelationship,
    EndRelationship,
    /**
     * Returned for any type the registry does not mark as a relationship, unknown ids included.
     */
    NonRelationship,
}
