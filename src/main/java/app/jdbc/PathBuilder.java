package app.jdbc;

import app.diagram.export.IdentifierUtil;

/**
 * Builds paths of an element.
 *
 */
public class PathBuilder {
    /** Name of parent model segment.
     */
    public static final String MODEL_SEGMENT = "model";
    /** Name of root element segment.
     */
    public static final String ROOT_SEGMENT = "root";

    /**
     * Joins segments. Only the owner, spec and child ids are encoded; other parts are appended as
     * given.
     */
    private static final String SEPARATOR = "/";
    /**
     * Joins a segment to its kind or property-name suffix.
     */
    private static final String SUFFIX_SEPARATOR = "$$";

    /** Builds a path to a property. Optionally adds the element kind
     *  as a suffix.
     *
     * @param parentPath  The parent path.
     * @param id          The property's id.
     * @param elementType The property's element type.
     * @param ownerId     The property's owner's id.
     * @param elementKind Set to element kind to append the kind as a path suffix. Pass null to not
     *   append the kind.
     * @return The property's path.
     */
    public static String buildPath(String parentPath, String id, String elementType, String ownerId, String elementKind) {
        StringBuilder path = new StringBuilder();

        // /{parent path}/{id}/{elementType}/{ownerId}
        //    or
        // /{parent path}/{id}/{elementType}/{ownerId}$${elementKind}

        path.append(SEPARATOR).append(parentPath).append(SEPARATOR).append(id);
        // A null argument is appended as the text "null". A parentPath starting with "/" gives a
        // double slash.
        path.append(SEPARATOR).append(elementType);
        // Example: ("a", "p1", "T", "o1", null) gives "/a/p1/T/" followed by the encoded "o1".
        path.append(SEPARATOR).append(IdentifierUtil.encode(ownerId));

        // The suffix is skipped only when elementKind is null. An empty kind still adds "$$".
        if (elementKind != null) {
            path.append(SUFFIX_SEPARATOR).append(elementKind);
        }

        return path.toString();
    }

    /** Builds a path addressing a non-composite element by id below a property path,
     *  ending in "&spec=General/Name".
     *
     * @param parentPath  The parent path.
     * @param id          The property's id.
     * @param elementType The property's element type.
     * @param ownerId     The property's owner's id.
     * @param nonCompositeOwnerId  The id written after "#id=".
     * @param specNameId The segment after the id, encoded.
     * @param propertyName The suffix of that segment.
     * @param elementKind Set to element kind to append the kind to the base path. Pass null to not
     *   append the kind.
     * @return The property's path.
     */
    public static String buildSpecPath(String parentPath,
                                       String id, String elementType, String ownerId,
                                       String nonCompositeOwnerId,
                                       String specNameId,
                                       String propertyName,
                                       String elementKind) {
        // /{parent path}/{id}/{elementType}/{ownerId}
        //    or
        // /{parent path}/{id}/{elementType}/{ownerId}$${elementKind}
        //   /#id={nonCompositeOwnerId}
        //   /{specNameId}
        //   $${propertyName}
        //   &spec=General/Name

        StringBuilder path = new StringBuilder();

        // The base path carries elementKind only at its end, before the "#id=" segment.
        path.append(buildPath(parentPath, id, elementType, ownerId, elementKind));
        // nonCompositeOwnerId is appended without encoding, unlike ownerId.
        path.append(SEPARATOR).append("#id=").append(nonCompositeOwnerId);
        path.append(SEPARATOR).append(IdentifierUtil.encode(specNameId));
        // propertyName is appended without encoding. The "&spec=General/Name" tail is fixed.
        path.append(SUFFIX_SEPARATOR).append(propertyName).append("&spec=General/Name");

        return path.toString();
    }

    /** Builds a path to a child below a property path.
     *
     * @param propertyParentPath  The parent's path.
     * @param id          The property's id.
     * @param elementType The property's element type.
     * @param ownerId     The property's owner's id.
     * @param segment     The segment appended as is.
     * @param childId     The child's segment, encoded.
     * @param childKind   The suffix of the child's segment.
     * @param elementKind Set to element kind to append the kind to the base path. Pass null to not
     *   append the kind.
     * @return The property's path.
     */
    public static String buildNestedPath(String propertyParentPath,
                                         String id, String elementType, String ownerId,
                                         String segment,
                                         String childId,
                                         String childKind,
                                         String elementKind) {
        // /{propertyParentPath}/{id}/{elementType}/{ownerId}
        //    or
        // /{propertyParentPath}/{id}/{elementType}/{ownerId}$${elementKind}
        //   /{segment}
        //   /{childId}
        //   $${childKind}

        StringBuilder path = new StringBuilder();

        path.append(buildPath(propertyParentPath, id, elementType, ownerId, elementKind));
        // The segment is appended as is. A segment containing "/" adds extra levels.
        path.append(SEPARATOR).append(segment);
        path.append(SEPARATOR).append(IdentifierUtil.encode(childId));
        // childKind is always appended, so a null kind gives "$$null". elementKind differs: null
        // skips its suffix.
        path.append(SUFFIX_SEPARATOR).append(childKind);

        return path.toString();
    }
}
