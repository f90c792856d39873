// Stand-in for the team server's web host: runs the web application of src/main/webapp (its
// web.xml) in Jetty at the port host.port, behind the host's own filter (VPServerDesignFilter) and
// with the host's sign-in pages: /login (LoginSession.login for a user of the served organization,
// found by e-mail) and /Logout. Before it starts, it makes what the team server would hold when it
// is missing: the organization (host.orgName, host.domain), the users of host.users (e-mails,
// comma-separated) and the project whose id is host.project.
package com.vp.vpserver.server.web;

import java.io.IOException;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.hibernate.criterion.Restrictions;
import org.orm.PersistentException;
import org.orm.PersistentSession;

import com.vp.vpserver.server.model.TWProject;
import com.vp.vpserver.server.model.VPOrganization;
import com.vp.vpserver.server.model.VPServerDesignFilter;
import com.vp.vpserver.server.model.VPServerDesignPersistentManager;
import com.vp.vpserver.server.model.VPUser;
import com.vp.vpserver.server.model.VPUserCriteria;

import app.auth.SessionManager;
import app.jdbc.Environment;
import app.log.Logger;
import app.session.FeatureGate;
import app.session.LoginSession;
import app.session.SessionListenerRegistry;
import app.user.UserProvisioner;

public class WebHost {
    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(setting("host.port", "8080"))).join();
    }

    /** Starts the host on the port (0 takes a free one). */
    public static Server start(int port) throws Exception {
        prepare();
        Server server = new Server(port);
        WebAppContext webapp = new WebAppContext(setting("host.webapp", "src/main/webapp"), "/");
        webapp.setParentLoaderPriority(true);
        webapp.addFilter(VPServerDesignFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
        webapp.addServlet(LoginServlet.class, "/login");
        webapp.addServlet(LogoutServlet.class, "/Logout");
        server.setHandler(webapp);
        server.start();
        SessionListenerRegistry.getInstance().addListener(SessionManager.getInstance());
        Logger.info("Web host on " + server.getURI() + " serving organization " + setting("vpserver.orgId", "1"));
        return server;
    }

    private static void prepare() throws PersistentException {
        PersistentSession session = VPServerDesignPersistentManager.instance().getSession();
        try {
            if (FeatureGate.getOrganization() == null) {
                VPOrganization org = new VPOrganization();
                org.setName(setting("host.orgName", "Acme"));
                org.setDomain(setting("host.domain", "localhost"));
                session.save(org);
                System.setProperty("vpserver.orgId", String.valueOf(org.getId()));
            }
            int orgId = FeatureGate.getOrganization().getId();
            for (String email : setting("host.users", "").split(",")) {
                if (!email.isBlank()) {
                    UserProvisioner.provisionUser(null, null, email.trim().split("@")[0], email.trim(), null);
                }
            }
            String projectId = setting("host.project", "sample");
            if (session.createCriteria(TWProject.class).add(Restrictions.eq("twId", projectId))
                    .add(Restrictions.eq("orgId", orgId)).uniqueResult() == null) {
                TWProject project = new TWProject();
                project.setTwId(projectId);
                project.setName(projectId);
                project.setOrgId(orgId);
                session.save(project);
            }
        } finally {
            VPServerDesignPersistentManager.instance().disposeSession();
        }
    }

    private static String setting(String name, String defaultValue) {
        String value = Environment.getSystemOrEnv(name);
        return value == null ? defaultValue : value;
    }

    /** GET shows who is signed in (user info id, session id) or the form; POST email=… signs in. */
    public static class LoginServlet extends HttpServlet {
        @Override
        protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            HttpSession session = req.getSession(false);
            resp.setContentType("text/html;charset=UTF-8");
            if (session != null && LoginSession.isLoggedIn(session)) {
                resp.getWriter().println("<p>Signed in as " + session.getAttribute("email") + " (user info id "
                        + session.getAttribute("userinfoid") + "); session " + session.getId() + "</p>");
            } else {
                resp.getWriter().println("<form method=\"post\">E-mail <input name=\"email\"> <button>Sign in</button></form>");
            }
        }

        @Override
        protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            try {
                VPUserCriteria criteria = new VPUserCriteria();
                criteria.add(Restrictions.eq("orgId", FeatureGate.getOrganization().getId()));
                criteria.createInfoCriteria().email.eq(req.getParameter("email"));
                VPUser user = criteria.uniqueVPUser();
                if (user == null) {
                    resp.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Unknown user");
                    return;
                }
                LoginSession.login(user, req.getSession(), resp);
                resp.sendRedirect(req.getContextPath() + "/login");
            } catch (PersistentException e) {
                throw new IOException(e);
            }
        }
    }

    /** Signs out; SingleSessionFilter sends an evicted session here. */
    public static class LogoutServlet extends HttpServlet {
        @Override
        protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            LoginSession.logout(req, resp);
            resp.setContentType("text/plain;charset=UTF-8");
            String reason = req.getParameter("reason");
            resp.getWriter().println("Signed out" + (reason == null ? "" : " (" + reason + ")"));
        }
    }
}
