/*
 * Runs on every request. An existing session is tracked, and if a newer login has marked it as
 * replaced, it is invalidated and the client is redirected to /Logout with reason session_evicted.
 * Otherwise a web session that has an email is recorded as its user's current session, which marks
 * older sessions for their next pass through this filter. The request then continues down the
 * chain.
 */
package app.session;

import app.log.Logger;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SingleSessionFilter implements Filter {
    public void init(FilterConfig fc) throws ServletException {
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest req = (HttpServletRequest) request;
        HttpServletResponse res = (HttpServletResponse) response;
        // getSession(false) avoids creating a session for anonymous requests.
        HttpSession session = req.getSession(false);
        if (session != null) {
            SessionTracker.trackSession(session);

            Object evicted = null;
            boolean sessionValid = true;
            try {
                evicted = session.getAttribute(SessionTracker.PREVIOUS_SESSION_ID_KEY);
            } catch (IllegalStateException e) {
                // A session that is already invalid throws here and is then let through without
                // eviction.
                sessionValid = false;
            }

            if (sessionValid && evicted != null) {
                // The email is read before invalidate because attributes cannot be read
                // afterwards.
                String email = (String) session.getAttribute(SessionTracker.EMAIL_KEY);
                SessionTracker.removeSession(session.getId(), email);
                try {
                    session.invalidate();
                } catch (IllegalStateException e) {
                    // session already invalidated
                }
                String domain = req.getServerName();
                Logger.info("[SingleActiveSession] evict-redirect email=" + email
                        + ", domain=" + ((domain == null || domain.length() == 0) ? "?" : domain)
                        + ", sessionId=" + session.getId()
                        + ", remoteAddr=" + req.getRemoteAddr());
                String contextPath = req.getContextPath();
                if (contextPath == null) contextPath = "";
                // For example, context /app gives /app/Logout?reason=session_evicted.
                res.sendRedirect(contextPath + "/Logout?" + SessionTracker.REASON_KEY + "="
                        + SessionTracker.SESSION_EVICTED_VALUE);
                return;
            }
        }
        trackWebSession(req);
        chain.doFilter(req, res);
    }

    private void trackWebSession(HttpServletRequest req) {
        String url = req.getRequestURI();
        // Logout and the two servlet endpoints never record a session, so visiting them cannot
        // evict another session.
        if (url.endsWith("/Logout")
                || "/servlet/servercomm".equals(url)
                || "/servlet/DSConnectorServlet".equals(url)) {
            return;
        }
        try {
            HttpSession session = req.getSession(false);
            if (session == null) return;
            SessionTracker.trackSession(session);
            String email = (String) session.getAttribute(SessionTracker.EMAIL_KEY);
            if (email == null || email.length() == 0) return;
            String clientType = (String) session.getAttribute(SessionTracker.CLIENT_TYPE_KEY);
            // Only sessions whose clientType is web take part, and login sets web unless another
            // type was set first.
            if (!"web".equals(clientType)) return;
            SessionTracker.recordSession(email, session.getId(), session, req.getServerName());
        } catch (Throwable t) {
            // Any tracking failure is logged and the request still proceeds down the chain.
            Logger.error(t);
        }
    }

    public void destroy() {
    }
}
