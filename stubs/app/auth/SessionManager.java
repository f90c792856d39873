// Stand-in for the team server's session store: knows every HTTP session of the web application
// (the host adds it to SessionListenerRegistry) and finds one by its id; a session is valid while it
// is signed in (LoginSession).
package app.auth;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import app.session.LoginSession;

public class SessionManager implements HttpSessionListener {
    private static final SessionManager INSTANCE = new SessionManager();

    private final Map<String, HttpSession> sessions = new ConcurrentHashMap<>();

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    /** The session with this id; null when there is none. */
    public UserSession findSession(String id) {
        HttpSession session = id == null ? null : sessions.get(id);
        return session == null ? null : new UserSession(session);
    }

    public boolean isValid(UserSession session) {
        try {
            return LoginSession.isLoggedIn(session.session);
        } catch (IllegalStateException e) {
            return false; // invalidated
        }
    }

    @Override
    public void sessionCreated(HttpSessionEvent event) {
        sessions.put(event.getSession().getId(), event.getSession());
    }

    @Override
    public void sessionDestroyed(HttpSessionEvent event) {
        sessions.remove(event.getSession().getId());
    }
}
