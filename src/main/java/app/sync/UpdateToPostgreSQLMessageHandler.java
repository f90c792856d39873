/*
 * Adapts MessageHandler to UpdateToPostgreSQLHandler.handleUpdate, passing each body through
 * unchanged and letting its exceptions propagate.
 */
package app.sync;

import org.json.JSONObject;

import app.biz.MessageHandler;

final class UpdateToPostgreSQLMessageHandler implements MessageHandler {

    UpdateToPostgreSQLMessageHandler() {
    }

    @Override
    public void handleMessage(JSONObject body) throws Exception {
        UpdateToPostgreSQLHandler.handleUpdate(body);
    }
}
