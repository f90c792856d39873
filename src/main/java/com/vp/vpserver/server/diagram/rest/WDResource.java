/*
 * Base for the web-diagram REST resources, giving them shared ways to authenticate a request. A
 * request is accepted through a user session, found by the X-VP-Session-Token header or else the
 * servlet session, and checked by SessionValidator. It can also be accepted as a render server,
 * recognised by a configured key at the end of the User-Agent, or through a JWT or a service token
 * sent in the Authorization header. Helpers also check an organization's online storage quota
 * before an upload. The request, response and header fields are injected per request by JAX-RS, so
 * every method depends on that injection having happened.
 */
package com.vp.vpserver.server.diagram.rest;

import com.auth0.jwt.exceptions.TokenExpiredException;
import com.auth0.jwt.interfaces.Payload;
import com.vp.vpserver.server.admin.rest.UnauthorizedException;
import com.vp.vpserver.server.model.VPOrganization;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.ForbiddenException;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import app.session.FeatureGate;
import app.session.JwtVerifier;
import app.session.SessionValidator;

import app.config.AppConfig;
import app.web.SessionIdResolver;
import app.auth.SessionManager;
import app.auth.UserSession;

import app.units.SizeUtil;
import app.log.Logger;

public class WDResource {

	@Context
	HttpServletRequest request;
	@Context
	HttpServletResponse response;

	/**
	 * When this header is present it takes precedence over the id taken from the servlet session.
	 */
	@HeaderParam("X-VP-Session-Token")
	protected String _sessionId;

	/**
	 * Validates with access level 5, edition id 0 and no organization check, and throws if the
	 * session is missing, invalid or fails validation.
	 */
	protected int validateAndGetUserInfoId() {
		return validateAndGetUserInfoId(
				5, // accessLevel
				0, // editionId
				false); // checkOrg
	}

	/**
	 * Validates the request; if validation fails with an unauthorized status,
	 * a result asking for a redirect to the login is returned instead.
	 *
	 * @return ValidateResult
	 */
	protected ValidateResult validateAndGetUserInfoIdAndRedirectLoginVpServer() {
		try {
			int userInfoId = validateAndGetUserInfoId(5, 0, false);
			return new ValidateResult(userInfoId);

		} catch (WebApplicationException e) {
			// Only a 401 becomes a redirect result; a 403, such as the redirect-flagged session in
			// getSession, is rethrown.
			if (Response.Status.UNAUTHORIZED.getStatusCode() == e.getResponse().getStatus()) {
				return new ValidateResult(true);
			}
			throw e;
		}
	}

	/**
	 * An auth token is checked first, then the render server, then the user session. The
	 * render-server path returns -1 because it yields no user id.
	 */
	protected int validateUser(boolean checkRenderServer, boolean checkAuthToken) {
		if (checkAuthToken) {
			Logger.error("[validateUser] AuthToken");
			return getUserInfoIdFromJwtToken();
		} else if (checkRenderServer) {
			Logger.error("[validateUser] RenderServer");
			validateUserOrRenderServer();
			return -1;
		} else {
			Logger.error("[validateUser] UserSession");
			return validateAndGetUserInfoId();
		}
	}

	protected int validateAndGetUserInfoId(int accessLevel, int editionId, boolean checkOrg) {
		UserSession session = getSession();
		SessionValidator.validate(request, session, accessLevel,
				new WebDiagramRequiredOnlineEdition(editionId),
				false,
				true,
				checkOrg);
		// The session is non-null here, because getSession throws instead of returning null.
		return session.getUserInfoId();
	}

	protected void validateUserOrRenderServer() {
		if (!isRenderServer()) {
			validateAndGetUserInfoId();
		}
	}

	protected boolean isRenderServer() {
		return isRenderServer(request);
	}

	/**
	 * This is true only when the feature mode is 1, a render-server key is configured and the
	 * User-Agent ends with "RenderServer/" followed by that key.
	 */
	protected static boolean isRenderServer(HttpServletRequest request) {
		boolean authorizeRenderServer = false;
		if (FeatureGate.getInstance().getMode() == 1) {
			String key = AppConfig.getInstance().getServerConfig().getRenderServerKey();
			if (key != null) {
				final String userAgent = request.getHeader("User-Agent");
				if (userAgent != null && userAgent.endsWith("RenderServer/" + key)) {
					authorizeRenderServer = true;
				}
			}
		}
		return authorizeRenderServer;
	}

	protected boolean validateReqForImportDocFromVpOnline(){
		boolean isImportDocFromVpOnline = isImportDocFromVpOnline();
		if (!isImportDocFromVpOnline) {
			validateAndGetUserInfoId();
		} else {
			// The marker alone proves nothing: the caller must also carry the service token.
			checkSpaceServiceToken();
		}
		// A true result means the service token has already been accepted; otherwise a user
		// session has been validated.
		return isImportDocFromVpOnline;
	}

	protected boolean isImportDocFromVpOnline() {
		return isImportDocFromVpOnline(request);
	}

	protected static boolean isImportDocFromVpOnline(HttpServletRequest request) {
		boolean importDocFromVpOnline = false;
		if (FeatureGate.getInstance().getMode() == 1) {
			final String userAgent = request.getHeader("User-Agent");
			Logger.debug("validateReqForImportDocFromVpOnline " + userAgent);
			// Only the suffix of the User-Agent is checked, and only when the feature mode is 1.
			if (userAgent != null && userAgent.endsWith("Import-Diagram-From-Archive=true"))
				importDocFromVpOnline = true;
		}
		return importDocFromVpOnline;
	}

	protected UserSession getSession() {
		String sessionId = _sessionId == null? SessionIdResolver.resolve(request.getSession()): _sessionId;
		UserSession session = SessionManager.getInstance().findSession(sessionId);
		if(session != null && SessionManager.getInstance().isValid(session)){
			// A valid session that is flagged for redirect is refused with 403 instead of being
			// returned.
			if(session.isRedirect()){
				throw new ForbiddenException("Redirect: /postmania.jsp");
			}
			return session;
		}
		throw new WebApplicationException(Response.Status.UNAUTHORIZED);
	}

	protected int getUserInfoId() {
		UserSession session = getSession();
		return session.getUserInfoId();
	}

	protected void checkOnlineStorageQuota(Long fileSize) throws OutOfDiskSpaceException {
		// The check is skipped when self-hosted, when limits are not enforced, for render servers
		// and when the size is unknown; otherwise it throws when the file will not fit.
		if (AppConfig.isSelfHosted())
			return;
		if (!FeatureGate.isLimitEnforced())
			return;
		if (isRenderServer())
			return;
		if (fileSize==null)
			return;

		VPOrganization organization = FeatureGate.getOrganization();
		long onlineStorageSize = organization.getCurrentOnlineStorageUsage() + organization.getSpaceStorageUsage(); // KB
		long onlineStorageLimit = organization.getOnlineStorageUsageLimit(); //  KB
		// Every figure is in KB. Example: a limit of 1000, usage of 900 and a 200 KB file give a
		// diff of -100, so the error asks for 100 KB more.
		long diff = onlineStorageLimit - onlineStorageSize - SizeUtil.toKilobytes(fileSize); //KB
		if (diff<0) {
			throw new OutOfDiskSpaceException("Insufficient storage space: Your account has reached the maximum disk quota. Please free up some space or upgrade your plan to continue using this service. You need an additional " +
					(-diff) + "KB of storage space to complete this operation.");
		}
	}

	protected String getAuthorizationHeader() {
		return request.getHeader("Authorization");
	}

	protected boolean isAuthorizationHeaderExists() {
		return getAuthorizationHeader() != null;
	}

	/**
	 * Returns null when there is no Authorization header. An expired token is turned into
	 * UnauthorizedException, and other verification failures propagate from JwtVerifier.
	 */
	private Payload getJwtPayload() {
		String authorizationToken = getAuthorizationHeader();
		if (authorizationToken != null) {
			try {
				return JwtVerifier.verify(authorizationToken);
			} catch (TokenExpiredException e) {
				throw new UnauthorizedException("Expired");
			}
		}
		return null;
	}

	protected void checkJwtToken() {
		Payload payload = getJwtPayload();
		if (payload != null) {
			return;
		}

		throw new WebApplicationException(401);
	}

	/**
	 * space.properties is read from WEB-INF on every call, so a change to the token takes effect
	 * without a restart.
	 */
	protected final void checkSpaceServiceToken() {
		try {
			String authorizationHeader = getAuthorizationHeader();
			if (authorizationHeader == null) {
				throw new UnauthorizedException("Invalid Authorization");
			}

			Properties p = new Properties();
			String rootDirPath = request.getServletContext().getRealPath("/WEB-INF");
			File config = new File(rootDirPath, "space.properties");
			InputStream is = new FileInputStream(config);
			try {
				p.load(is);
			} finally {
				is.close();
			}

			String serviceToken = p.getProperty("service.token");

			// The header must equal "Bearer " plus the configured token exactly, with the same
			// case and spacing.
			if (serviceToken == null || !authorizationHeader.equals("Bearer " + serviceToken)) {
				throw new UnauthorizedException("Invalid Authorization");
			}
		} catch (UnauthorizedException e) {
			// This is rethrown as is so that only unexpected failures, such as a missing file, go
			// through the logging branch.
			throw e;
		} catch (Exception e) {
			// Without a readable service token nobody is authorized.
			Logger.debug(e);
			throw new UnauthorizedException("Invalid Authorization");
		}
	}

	protected int getUserInfoIdFromJwtToken() {
		Payload payload = getJwtPayload();
		if (payload != null) {
			// The user id comes from the token's userInfoId claim.
			return payload.getClaim("userInfoId").asInt();
		}

		throw new WebApplicationException(401);
	}

	/**
	 * The outcome of a validation: the user info id of a valid session, or a request to redirect to
	 * the login.
	 */
	public static class ValidateResult {
		/**
		 * This is -1 whenever the result asks for a redirect to the login.
		 */
		private final int userInfoId;
		private final boolean redirectToLogin;

		ValidateResult(int userInfoId) {
			this.userInfoId = userInfoId;
			this.redirectToLogin = false;
		}

		ValidateResult(boolean redirectToLogin) {
			this.userInfoId = -1;
			this.redirectToLogin = redirectToLogin;
		}

		public int getUserInfoId() {
			return userInfoId;
		}

		public boolean isRedirectToLogin() {
			return redirectToLogin;
		}
	}
}
