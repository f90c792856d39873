/*
 * Wraps an InsertQueryBuilder and appends the clause built by the chosen ConflictTarget.
 */
package app.biz;

/**
 * Builds an INSERT of one row that resolves a conflict on a unique key:
 * INSERT INTO "s"."t" ("c1", ..) VALUES (?, ..) ON CONFLICT ("k1", ..) DO ..
 */
public class UpsertBuilder {
    private final InsertQueryBuilder insert;
    private ConflictTarget target;

    public UpsertBuilder(String schema, String table, String[] columns) {
        this.insert = new InsertQueryBuilder(schema, table, columns);
    }

    public UpsertBuilder onConflict(ConflictTarget target) {
        this.target = target;
        return this;
    }

    public String build() {
        // Without an onConflict call this is the plain INSERT; a later onConflict call replaces
        // the earlier target.
        return insert.toSql() + (target == null ? "" : " " + target.build());
    }
}
