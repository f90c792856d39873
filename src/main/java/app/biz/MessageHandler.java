/*
 * Receives the parsed JSON body of one message; throwing marks it as failed.
 */
package app.biz;

import org.json.JSONObject;

/**
 * Does the work of one message type for ProcessVPPJobProcessor; an exception sends the message to
 * the retry queues.
 */
public interface MessageHandler {
    void handleMessage(JSONObject body) throws Exception;
}
