// Stand-in for the team server's mapping of an HTTP session to its session-store id: the stand-in's
// store (SessionManager) keys each session by its own id.
package app.web;

import javax.servlet.http.HttpSession;

public class SessionIdResolver {
    public static String resolve(HttpSession session) {
        return session.getId();
    }
}
