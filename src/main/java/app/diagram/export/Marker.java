/*
 * Empty package-private class with no fields or methods.
 */
package app.diagram.export;

class Marker {
}
