/*
 * Takes both DiagramModelReferenceHandler methods from ReferenceMap and adds nothing of its own.
 */
package app.biz;

class DefaultDiagramModelReferenceHandler extends ReferenceMap implements DiagramModelReferenceHandler {
}
