/*
 * Gives a handler that passes the whole message body to UpdateToPostgreSQLHandler.convertProject
 * and does nothing else.
 */
package com.vp.vpserver.server.admin.rest;

import app.biz.MessageHandler;
import app.sync.UpdateToPostgreSQLHandler;

/**
 * Handles enableProjectQuery: converts the project in full, from the keys an updateToPostgreSQL
 * message carries (its id arrays are not needed).
 */
public class EnableProjectInPostgreSQLHandler {

    public static MessageHandler createMessageHandler() {
        return body -> UpdateToPostgreSQLHandler.convertProject(body);
    }
}
