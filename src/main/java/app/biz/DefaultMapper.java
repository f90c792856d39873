/*
 * Takes both Mapper methods from ReferenceMap and adds nothing of its own.
 */
package app.biz;

class DefaultMapper extends ReferenceMap implements Mapper {
}
