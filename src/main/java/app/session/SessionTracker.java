/*
 * Enforces one active web session per email through two static maps shared by all threads.
 * recordSession makes the new session the email's current one and marks the previous session with
 * PREVIOUS_SESSION_ID_KEY. SingleSessionFilter sees that mark on the old session's next request
 * and ends it. removeSession drops both entries when a session ends.
 */
package app.session;

import app.log.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpSession;

public class SessionTracker {
    public static final String EMAIL_KEY = "email";
    public static final String CLIENT_TYPE_KEY = "clientType";
    public static final String PREVIOUS_SESSION_ID_KEY = "previousSessionId";
    public static final String REASON_KEY = "reason";
    public static final String SESSION_EVICTED_VALUE = "session_evicted";

    /** email -> current sessionId */
    private static final ConcurrentHashMap<String, String> emailToSessionId = new ConcurrentHashMap<String, String>();
    /** sessionId -> HttpSession, used to flag evicted sessions. */
    private static final Map<String, HttpSession> sessionIdToSession = new ConcurrentHashMap<String, HttpSession>();

    /**
     * Tracks the session, flags any previous active session of the user, and returns the previous session ID, or null
     */
    public static String recordSession(String email, String sessionId, HttpSession session, String domain) {
        // put swaps the mapping atomically and returns the prior id, so each racing login for one
        // email sees its own predecessor.
        String oldSessionId = emailToSessionId.put(email, sessionId);
        if (oldSessionId != null && !oldSessionId.equals(sessionId)) {
            HttpSession old = sessionIdToSession.get(oldSessionId);
            if (old != null) {
                try {
                    // Any non-null value works here because the filter only tests whether the
                    // attribute is present.
                    old.setAttribute(PREVIOUS_SESSION_ID_KEY, "1");
                } catch (IllegalStateException e) {
                    // An old session that is already invalidated is simply forgotten.
                    sessionIdToSession.remove(oldSessionId);
                }
            }
            Logger.info("[SingleActiveSession] evict email=" + email + ", domain=" + ((domain == null || domain.length() == 0) ? "?" : domain)
                    + ", oldSessionId=" + oldSessionId
                    + ", newSessionId=" + sessionId);
        }
        if (session != null) {
            sessionIdToSession.put(sessionId, session);
        }
        return oldSessionId;
    }

    public static void trackSession(HttpSession session) {
        if (session != null) {
            sessionIdToSession.put(session.getId(), session);
        }
    }

    public static void removeSession(String sessionId, String email) {
        sessionIdToSession.remove(sessionId);
        if (email != null) {
            // The two-argument remove deletes the mapping only if it still points at this session,
            // so ending an evicted session leaves the newer session's entry intact.
            emailToSessionId.remove(email, sessionId);
        }
    }
}
