/*
 * Acts as the container's session listener and passes each event on to listeners added at runtime,
 * in the order they were added. On destruction it first removes the session from SessionTracker,
 * so the email-to-session mapping does not outlive the session.
 */
package app.session;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class SessionListenerRegistry implements HttpSessionListener {
	private static SessionListenerRegistry _instance;
	private List<HttpSessionListener> _listeners;

	/**
	 * Each construction replaces the static instance, so getInstance returns the most recently
	 * created registry, or null before any exists.
	 */
	public SessionListenerRegistry() {
		_instance = this;
		_listeners = new ArrayList<HttpSessionListener>();
	}

	public static SessionListenerRegistry getInstance() {
		return _instance;
	}

	@Override
	public void sessionCreated(HttpSessionEvent event) {
		for (HttpSessionListener listener : _listeners) {
			listener.sessionCreated(event);
		}
	}

	@Override
	public void sessionDestroyed(HttpSessionEvent event) {
		String sessionId = event.getSession().getId();
		try {
			String email = (String) event.getSession().getAttribute(SessionTracker.EMAIL_KEY);
			if (email != null) {
				SessionTracker.removeSession(sessionId, email);
			}
		} catch (IllegalStateException e) {
			// When the session's attributes can no longer be read, only the session-id entry is
			// removed.
			SessionTracker.removeSession(sessionId, null);
		}
		for (HttpSessionListener listener : _listeners) {
			listener.sessionDestroyed(event);
		}
	}

	public void addListener(HttpSessionListener listener) {
		_listeners.add(listener);
	}

	public void removeListener(HttpSessionListener listener) {
		_listeners.remove(listener);
	}
}
