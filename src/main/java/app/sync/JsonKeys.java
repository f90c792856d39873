/*
 * Names the JSON keys of a VPServer data message; VpServerDataHandler reads these same keys as
 * literal strings.
 */
package app.sync;

public class JsonKeys {
    public static final String ORG_ID = "orgId";
    public static final String PROJECT_ID = "projectId";
    public static final String BRANCH_ID = "branchId";
    public static final String DATA = "data";
    public static final String DATA_ID = "dataId";
    public static final String DATA_MODEL_TYPE = "dataModelType";
    public static final String ACTION = "action";
}
