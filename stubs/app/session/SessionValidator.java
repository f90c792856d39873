// Stand-in for the team server's check of a web request's session: it must be signed in (else
// 401) and the organization must meet the edition the call requires (else 403). The stand-in's
// sign-in has no access levels and serves one organization, so accessLevel and checkOrg ask for
// nothing more.
package app.session;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.ForbiddenException;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import com.vp.vpserver.server.diagram.rest.WebDiagramRequiredOnlineEdition;

import app.auth.SessionManager;
import app.auth.UserSession;

public class SessionValidator {
    public static void validate(HttpServletRequest request, UserSession session, int accessLevel,
            WebDiagramRequiredOnlineEdition edition, boolean b1, boolean b2, boolean checkOrg) {
        if (session == null || !SessionManager.getInstance().isValid(session)) {
            throw new WebApplicationException(Response.Status.UNAUTHORIZED);
        }
        if (!edition.isMetBy(FeatureGate.getOrganization())) {
            throw new ForbiddenException("The organization's edition does not include web diagrams");
        }
    }
}
