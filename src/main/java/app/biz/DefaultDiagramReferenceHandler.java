/*
 * Takes both DiagramReferenceHandler methods from ReferenceMap and adds nothing of its own.
 */
package app.biz;

class DefaultDiagramReferenceHandler extends ReferenceMap implements DiagramReferenceHandler {
}
