/*
 * Holds, as package-private final fields, the key columns and name of one diagram row that
 * PropertyPathMigration reads; nothing here changes after the constructor.
 */
package app.diagram.pagelink;

/**
 * One diagram row whose name holds '/', '?' or '%', as PropertyPathMigration reads it.
 */
class DiagramRow {
    final String id;
    final int orgRef;
    final String projectRef;
    final String branchRef;
    final String name;

    DiagramRow(String id, int orgRef, String projectRef, String branchRef, String name) {
        this.id = id;
        this.orgRef = orgRef;
        this.projectRef = projectRef;
        this.branchRef = branchRef;
        this.name = name;
    }
}
