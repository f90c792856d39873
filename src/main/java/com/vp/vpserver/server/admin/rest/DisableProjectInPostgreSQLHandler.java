/*
 * Gives a handler that takes orgId and projectId from the body and runs a ProjectCleaner with the
 * current schema and context through Database.execute; no branch id is passed.
 */
package com.vp.vpserver.server.admin.rest;

import app.biz.Database;
import app.biz.MessageHandler;
import app.biz.ProjectCleaner;
import app.session.FeatureGate;

/**
 * Handles disableProjectQuery: removes the rows of the project given by orgId and projectId, in
 * every branch, and its stored diagram images.
 */
public class DisableProjectInPostgreSQLHandler {

    public static MessageHandler createMessageHandler() {
        return body -> Database.execute(new ProjectCleaner(FeatureGate.currentSchema(), body.getInt("orgId"),
                body.getString("projectId"), FeatureGate.currentContext()));
    }
}
