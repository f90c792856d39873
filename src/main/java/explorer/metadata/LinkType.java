/*
 * The linkType strings written to metadata.json, each equal to its constant's name.
 */
package explorer.metadata;

/**
 * The "linkType" values written to metadata.json; each is the constant's own name.
 */
enum LinkType {
  relationships, parent, children, modelRefs, modelRef;

  final String value = name();
}
