/*
 * The single way of sourcing insert rows that Insert.build knows how to write.
 */
package core.biz;

/**
 * Where the rows of a {@link StatementFactory#insert} come from.
 */
public enum QueryType {
    /**
     * Insert.build upper-cases the name, so this constant emits the keyword SELECT.
     */
    Select
}
