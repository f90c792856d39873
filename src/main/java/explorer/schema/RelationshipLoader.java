/*
 * Writes one row per registered model type whose relationship kind is EndRelationship or
 * SimpleRelationship, storing the type name with a fixed label for that kind. Every other kind is
 * skipped, because kindName yields null for it.
 */
package explorer.schema;

import app.batch.PaneSchemaWriter;
import app.batch.SqlParams;
import app.jdbc.RelationshipKind;
import app.jdbc.RelationshipKinds;

import app.biz.InsertQueryBuilder;
import app.registry.ModelRegistry;

public class RelationshipLoader {
    private final PaneSchemaWriter store;

    public RelationshipLoader(PaneSchemaWriter store) {
        this.store = store;
    }

    public void load() {
        for (String modelType : ModelRegistry.getInstance().getModelTypes()) writeRelationship(modelType);
    }

    private void writeRelationship(String modelType) {
        RelationshipKind kind =
                RelationshipKinds.INSTANCE.getKind(modelType);
        // Early exit for the common case; kindName would also return null here.
        if (kind == RelationshipKind.NonRelationship) return;

        String kindName = kindName(kind);
        if (kindName == null) return;

        SqlParams params = store.query(relationshipTable);
        params.addString(modelType);
        params.addString(kindName);
    }

    private static final String relationshipTable = newTable("relationship_model_type", "modelType", "kind").getStatement();

    private static final String endRelationshipKind = "EndRelationship";
    private static final String simpleRelationshipKind = "SimpleRelationship";

    /**
     * Maps the two supported kinds to the labels stored in the kind column; null tells the caller
     * to write nothing.
     */
    private String kindName(RelationshipKind kind) {
        if (kind == RelationshipKind.EndRelationship) return endRelationshipKind;
        else if (kind == RelationshipKind.SimpleRelationship) return simpleRelationshipKind;
        return null;
    }

    private static InsertQueryBuilder newTable(String table, String... columns) {return new InsertQueryBuilder("vpp", table, columns);}
}
