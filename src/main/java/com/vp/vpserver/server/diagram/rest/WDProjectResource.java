package com.vp.vpserver.server.diagram.rest;

import com.auth0.jwt.JWT;
import com.vp.vpserver.server.model.TWProject;
import com.vp.vpserver.server.model.VPServerDesignPersistentManager;
import com.vp.vpserver.server.model.VPUser;
import com.vp.vpserver.server.model.VPUserCriteria;
import com.vp.vpserver.shared.webdiagram.WDProjectMemberDTO;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import javax.ws.rs.BadRequestException;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.ForbiddenException;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.hibernate.criterion.Restrictions;
import org.orm.PersistentException;

import app.license.LicenseServer;
import app.session.JwtVerifier;

@Path("/projects")
public class WDProjectResource extends WDResource {

	private static final long USER_TASK_TIMEOUT = 60 * 1000;
	private static final long TOKEN_AGE = 60 * 60 * 1000;
	/** Licences the licence server accepted, by their data; every use synchronizes on it. */
	private static final WDProjectResource$LicenseValidationCache LICENSE_CACHE = new WDProjectResource$LicenseValidationCache(10 * 60 * 1000, 16);

	/** Adds the members (users made when missing) to the project with this twId. */
	@POST
	@Path("/{projectId}/members")
	@Consumes(MediaType.APPLICATION_JSON)
	public void addMembers(@PathParam("projectId") String projectId, List<WDProjectMemberDTO> members) throws Exception {
		VPUser caller = findUser(validateAndGetUserInfoId());
		TWProject project = (TWProject) VPServerDesignPersistentManager.instance().getSession().createCriteria(TWProject.class)
				.add(Restrictions.eq("twId", projectId)).add(Restrictions.eq("orgId", caller.getOrgId())).uniqueResult();
		if (project == null) {
			throw new NotFoundException("Project not found");
		}
		new WDProjectResource$10(this, USER_TASK_TIMEOUT, caller, members, project).start();
	}

	/** Links the user with this e-mail to the signed-in user. */
	@POST
	@Path("/link")
	public void linkUser(@QueryParam("email") String email) throws Exception {
		VPUser caller = findUser(validateAndGetUserInfoId());
		VPUserCriteria criteria = new VPUserCriteria();
		criteria.add(Restrictions.eq("orgId", caller.getOrgId()));
		criteria.createInfoCriteria().email.eq(email);
		VPUser other = criteria.uniqueVPUser();
		if (other == null) {
			throw new NotFoundException("User not found");
		}
		new WDProjectResource$11(this, USER_TASK_TIMEOUT, new VPUser[] {caller, other}).start();
	}

	/** The thumbnail (PNG) of a web diagram made from the office document sent. */
	@POST
	@Path("/thumbnail")
	@Consumes(MediaType.APPLICATION_OCTET_STREAM)
	@Produces("image/png")
	public byte[] createThumbnail(@QueryParam("documentType") String documentType, @QueryParam("webdiagramId") String webdiagramId,
			InputStream document) throws Exception {
		validateAndGetUserInfoId();
		File sourceFile = File.createTempFile("office", null);
		File tempFile = File.createTempFile("thumbnail", ".png");
		try {
			Files.copy(document, sourceFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			new WDProjectResource$13(this, documentType, sourceFile, webdiagramId, tempFile).run();
			if (tempFile.length() == 0) {
				throw new BadRequestException("No thumbnail can be made from this document");
			}
			return Files.readAllBytes(tempFile.toPath());
		} finally {
			sourceFile.delete();
			tempFile.delete();
		}
	}

	/** The diagram content with its URLs rewritten; with externalizeSvg, embedded SVG images become assets. */
	@POST
	@Path("/content")
	public String rewriteContent(@QueryParam("externalizeSvg") @DefaultValue("false") boolean externalizeSvg, String content) {
		validateAndGetUserInfoId();
		LinkedHashMap<String, Long> chartId2DocId_out = new LinkedHashMap<String, Long>();
		LinkedHashMap<String, Long> docId2DocId_out = new LinkedHashMap<String, Long>();
		LinkedHashMap<String, Long> projectId2ProjectId_out = new LinkedHashMap<String, Long>();
		return new WDProjectResource$1(this, chartId2DocId_out, docId2DocId_out, projectId2ProjectId_out, externalizeSvg)
				.rewrite(content);
	}

	/** A token for an anonymous task, issued only for a licence the licence server accepts. */
	@POST
	@Path("/anonymous-task-token")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.TEXT_PLAIN)
	public String createAnonymousTaskToken(WDProjectResource$AnonymousTaskTokenRequest tokenRequest) {
		String key = tokenRequest.getLicenseType() + "\n" + tokenRequest.getActivationCode() + "\n"
				+ tokenRequest.getLicenseEmail() + "\n" + tokenRequest.getSerialNumber();
		WDProjectResource$CacheEntry entry;
		synchronized (LICENSE_CACHE) {
			entry = LICENSE_CACHE.getIfFresh(key, System.currentTimeMillis());
		}
		if (entry == null) {
			Long licenseValue = LicenseServer.validate(tokenRequest.getLicenseType(), tokenRequest.getActivationCode(),
					tokenRequest.getLicenseEmail(), tokenRequest.getSerialNumber());
			if (licenseValue == null) {
				throw new ForbiddenException("Licence not valid");
			}
			entry = new WDProjectResource$ParsedLicense(licenseValue, tokenRequest.getLicenseType()).toCacheEntry();
			synchronized (LICENSE_CACHE) {
				LICENSE_CACHE.put(key, entry);
			}
		}
		return JWT.create().withClaim("licenseType", entry.licenseType).withClaim("licenseValue", entry.licenseValue)
				.withExpiresAt(new Date(System.currentTimeMillis() + TOKEN_AGE)).sign(JwtVerifier.algorithm());
	}

	private static VPUser findUser(int userInfoId) throws PersistentException {
		VPUserCriteria criteria = new VPUserCriteria();
		criteria.createInfoCriteria().userInfoId.eq(userInfoId);
		return criteria.uniqueVPUser();
	}
}
