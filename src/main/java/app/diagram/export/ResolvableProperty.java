/*
 * Declares resolve, the single method a resolvable property implements.
 */
package app.diagram.export;

interface ResolvableProperty {
	public void resolve();
}
