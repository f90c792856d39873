// Stand-in for the team server's session store entry: the signed-in state kept in one HTTP session
// by LoginSession.
package app.auth;

import javax.servlet.http.HttpSession;

import app.session.LoginSession;

public class UserSession {
    final HttpSession session;

    UserSession(HttpSession session) {
        this.session = session;
    }

    public int getUserInfoId() {
        return LoginSession.getUserInfoId(session);
    }

    /** The stand-in's sign-in never sends a user to the redirect page. */
    public boolean isRedirect() {
        return false;
    }
}
