/*
 * Gives a handler that reads orgId from the message body and runs a CleanOrganizationTask for it
 * through Database.execute, with the schema and context FeatureGate reports for the current call.
 */
package com.vp.vpserver.server.admin.rest;

import app.biz.CleanOrganizationTask;
import app.biz.Database;
import app.biz.MessageHandler;
import app.session.FeatureGate;

/**
 * Handles cleanOrganizationForProjectQuery: removes the team-server rows of the organization given
 * by orgId.
 */
public class CleanOrganizationForProjectQueryHandler {

    public static final String MESSAGE_TYPE = "cleanOrganizationForProjectQuery";

    public static MessageHandler createMessageHandler() {
        return body -> Database.execute(new CleanOrganizationTask(FeatureGate.currentSchema(),
                FeatureGate.currentContext(), body.getInt("orgId")));
    }
}
