/*
 * Adapts MessageHandler to VpServerDataHandler.handleUpdate, forwarding each body unchanged and
 * letting its exceptions propagate.
 */
package app.sync;

import org.json.JSONObject;

import app.biz.MessageHandler;

final class VpServerDataMessageHandler
        implements MessageHandler {

    VpServerDataMessageHandler() {
    }

    @Override
    public void handleMessage(JSONObject body) throws Exception {
        VpServerDataHandler.handleUpdate(body);
    }

}
