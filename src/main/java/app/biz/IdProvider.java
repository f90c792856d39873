/*
 * Exposes the id string of a referenced mirrored record through getId.
 */
package app.biz;

/**
 * A reference to a mirrored record by its id string.
 */
public interface IdProvider {
    String getId();
}
