/*
 * Keeps a logged-in user's state in HttpSession attributes and reads it back. login stores the
 * login flag, the request's server name, email, client type, permissions and user ids, and sets a
 * cookie with the encoded organization name; the permissions come from loadPermission using the
 * team-work id. The getters return null, -1 or false unless isLoggedIn confirms both the flag and
 * that the current request uses the server name recorded at login. logout removes the session from
 * SessionTracker and invalidates it.
 */
package app.session;

import app.codec.CookieEncoder;
import app.permission.PermissionConstants;
import app.permission.PermissionResolver;
import app.permission.PermissionSet;

import com.vp.vpserver.server.jsp.UserPermission;
import com.vp.vpserver.server.model.VPServerDesignFilter;
import com.vp.vpserver.server.model.VPUser;

import app.log.Logger;

import javax.servlet.ServletRequest;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.orm.PersistentException;

public class LoginSession
{

	/**
	 * One value for the whole JVM rather than per session, so logout by any user clears it for
	 * all.
	 */
	private static String domainName;

	public static UserPermission login(VPUser user, HttpSession ses, HttpServletResponse res)
	{
		Logger.info("login...." + ses.getId() + "; " + user.getInfo().getEmail() + "; " + user.getAccessTeamwork());
		ses.setAttribute("login", true);
		// The current request comes from VPServerDesignFilter because this method receives only
		// the session and the response.
		ServletRequest req = VPServerDesignFilter.getServletRequest();
		
		// Recording the server name binds the session to it, and isLoggedIn later rejects requests
		// that arrive under a different server name.
		ses.setAttribute("domain", req.getServerName());
		ses.setAttribute("email", user.getInfo().getEmail());
		// A clientType set earlier is kept, and only sessions with web take part in single-session
		// eviction in SingleSessionFilter.
		if (ses.getAttribute("clientType") == null) {
			ses.setAttribute("clientType", "web");
		}

		UserPermission perm = null;
		try {
			// If the permission lookup fails the user still logs in, holding a default-constructed
			// UserPermission.
			perm = loadPermission(user.getTwId());		
		} catch (PersistentException e) {
			Logger.info(e);
			perm = new UserPermission();
		}
		ses.setAttribute("permission", perm);

		ses.setAttribute("username", user.getInfo().getName());
		ses.setAttribute("userid", user.getId());
		ses.setAttribute("userinfoid", user.getInfo().getUserInfoId());
		
		// Cookie failures are logged and never block the login.
		try {
			String organizationName = FeatureGate.getOrganization().getName();
			organizationName = CookieEncoder.encode(organizationName);
			Cookie organizationCookie = new Cookie("organization-name", organizationName);
			organizationCookie.setDomain("product.example");
			// 365*24*60*60 is one year in seconds.
			organizationCookie.setMaxAge(365*24*60*60);
			res.addCookie(organizationCookie);
		}
		catch(Throwable t) {
			Logger.error(t);
		}
		
		return perm;
	}
	
	public static UserPermission loadPermission(String twId) throws PersistentException
	{
		// All sixteen permissions are resolved in one call and each flag below is read from the
		// returned set, so a permission added to this list also needs a matching setter line.
		PermissionSet set = PermissionResolver.resolve(PermissionResolver.combine(
				PermissionConstants.adminSystem,
				PermissionConstants.adminRole, 
				PermissionConstants.pmViewer,
				PermissionConstants.systemUser, 
				PermissionConstants.managerRole,
				PermissionConstants.createTwProject,
				PermissionConstants.updateTwProject,
				PermissionConstants.deleteTwProject,
				PermissionConstants.createUser,
				PermissionConstants.updateUser,
				PermissionConstants.createGroup,
				PermissionConstants.updateGroup,
				PermissionConstants.manageFolder,
				PermissionConstants.manageJitWorkItems,
				PermissionConstants.managePlugins,
				PermissionConstants.manageTemplateProjects), twId);
		UserPermission perm1 = new UserPermission();
		perm1.setAdminSystem(set.has(PermissionConstants.adminSystem));
		perm1.setAdminRole(set.has(PermissionConstants.adminRole));
		perm1.setPmViewer(set.has(PermissionConstants.pmViewer));
		perm1.setSystemUser(set.has(PermissionConstants.systemUser));
		perm1.setManagerRole(set.has(PermissionConstants.managerRole));
		perm1.setTwCreateProject(set.has(PermissionConstants.createTwProject));
		perm1.setTwUpdateProject(set.has(PermissionConstants.updateTwProject));
		perm1.setTwDeleteProject(set.has(PermissionConstants.deleteTwProject));
		perm1.setTwCreateUser(set.has(PermissionConstants.createUser));
		perm1.setTwUpdateUser(set.has(PermissionConstants.updateUser));
		perm1.setTwCreateGroup(set.has(PermissionConstants.createGroup));
		perm1.setTwUpdateGroup(set.has(PermissionConstants.updateGroup));
		perm1.setManageFolder(set.has(PermissionConstants.manageFolder));
		perm1.setManageJITWorkItems(set.has(PermissionConstants.manageJitWorkItems));
		perm1.setManagePlugins(set.has(PermissionConstants.managePlugins));
		perm1.setManageTemplateProjects(set.has(PermissionConstants.manageTemplateProjects));
		return perm1;
	}

	public static void logout(HttpServletRequest req, HttpServletResponse res)
	{
		HttpSession ses = req.getSession();
		// Tracking is cleared before invalidate because the email attribute can no longer be read
		// once the session is invalid.
		SessionTracker.removeSession(ses.getId(), (String) ses.getAttribute("email"));
		ses.invalidate();
		LoginSession.domainName = null;
		// The token cookie is overwritten with an empty value rather than expired, and it keeps a
		// one-year lifetime.
		Cookie ckSession = new Cookie("agile-platform-token", "");
		ckSession.setDomain("product.example");
		ckSession.setMaxAge(365*24*60*60);
		res.addCookie(ckSession);
		Cookie ck = findLoginCookie(req);
		if (ck != null) {
			// A max age of 0 tells the browser to delete the cookie.
			ck.setMaxAge(0);
			res.addCookie(ck);
		}
	}
	
	/**
	 * Returns the first cookie named loginsession, or null when the request has no cookies or none
	 * matches.
	 */
	public static Cookie findLoginCookie(HttpServletRequest req) {
		Cookie ckArr[] = req.getCookies();
		if (ckArr != null) {
			for (int i = 0; i < ckArr.length; i++) {
				if (ckArr[i].getName().equals("loginsession")) {
					return ckArr[i];
				}
	
			}
		}
		return null;
	}
	
	public static String getUsername(HttpSession ses) {
		if (!isLoggedIn(ses)) {
			return null;
		}
		return (String) ses.getAttribute("username");
	}
	
	/**
	 * Returns -1 when the session is not logged in.
	 */
	public static int getUserInfoId(HttpSession ses) {
		if (!isLoggedIn(ses)) {
			return -1;
		}
		return (Integer) ses.getAttribute("userinfoid");
	}
	
	public static int getUserId(HttpSession ses) {
		if (!isLoggedIn(ses)) {
			return -1;
		}
		return (Integer) ses.getAttribute("userid");
	}
	
	/**
	 * The role checks rely on a logged-in session always having a permission attribute, which
	 * login always sets.
	 */
	public static boolean isAdminSystem(HttpSession ses) {
		if (!isLoggedIn(ses)) {
			return false;
		}
		UserPermission perm = getPermission(ses);
		return perm.isAdminSystem();
	}
	
	public static boolean isAdminRole(HttpSession ses) {
		if (!isLoggedIn(ses)) {
			return false;
		}
		UserPermission perm = getPermission(ses);
		return perm.isAdminRole();
	}
	
	public static boolean isSystemUser(HttpSession ses) {
		if (!isLoggedIn(ses)) {
			return false;
		}
		UserPermission perm = getPermission(ses);
		return perm.isSystemUser();
	}
	
	public static boolean isManagerRole(HttpSession ses) {
		if (!isLoggedIn(ses)) {
			return false;
		}
		UserPermission perm = getPermission(ses);
		return perm.isManagerRole();
	}

	/**
	 * A session without a domain attribute passes the domain test. One with a domain passes only
	 * when a current request exists and has the same server name, so a session from a.example is
	 * not logged in for requests to b.example.
	 */
	public static boolean isLoggedIn(HttpSession ses)
	{
		Object loginState = ses.getAttribute("login");		
		Object domain = ses.getAttribute("domain");
		ServletRequest req = VPServerDesignFilter.getServletRequest();
		return Boolean.TRUE.equals(loginState)
				&& (domain == null || (req != null && req.getServerName().equals(domain)));
	}

	public static void setDomainName(String domainName)
	{
		LoginSession.domainName = domainName;
	}

	public static String getDomainName()
	{
		return domainName;
	}

	/**
	 * Returns null when no permission is stored; otherwise the same object is set again under the
	 * same key.
	 */
	public static UserPermission getPermission(HttpSession ses)
	{
		UserPermission perm = (UserPermission)ses.getAttribute("permission");
		if (perm != null) {
			ses.setAttribute("permission", perm);
		}
		return perm;
	}

	public static void markFromVp(HttpSession ses)
	{
		// isFromVp reports this mark only while the session is logged in.
		ses.setAttribute("fromVp", true);
	}

	public static boolean isFromVp(HttpSession ses)
	{
		if (!isLoggedIn(ses)) {
			return false;
		}
		Object fromVp = ses.getAttribute("fromVp");
		return Boolean.TRUE.equals(fromVp);
	}

	public static void setProjectId(HttpSession ses, String idProject)
	{
		ses.setAttribute("projectId", idProject);
	}
	
	public static String getProjectId(HttpSession ses)
	{
		if (!isLoggedIn(ses)) {
			return null;
		}
		return (String)ses.getAttribute("projectId");
	}

	/**
	 * Stored without a login check, but read back only through getters that require isLoggedIn.
	 */
	public static void setMatrixCredentials(HttpSession ses, String userId, String deviceId, String accessToken)
	{
		ses.setAttribute("matrixUserId", userId);
		ses.setAttribute("matrixDeviceId", deviceId);
		ses.setAttribute("matrixAccessToken", accessToken);
	}

	public static String getMatrixAccessToken(HttpSession ses)
	{
		if (!isLoggedIn(ses)) {
			return null;
		}
		return (String)ses.getAttribute("matrixAccessToken");
	}

	public static String getMatrixUserId(HttpSession ses)
	{
		if (!isLoggedIn(ses)) {
			return null;
		}
		return (String)ses.getAttribute("matrixUserId");
	}

	public static String getMatrixDeviceId(HttpSession ses)
	{
		if (!isLoggedIn(ses)) {
			return null;
		}
		return (String)ses.getAttribute("matrixDeviceId");
	}

}
