/*
 * Serves the /projects endpoints of the web diagram API: adding members to a project, linking two
 * users, making a document thumbnail, rewriting diagram content URLs and issuing anonymous task
 * tokens. Every endpoint but the token one first calls validateAndGetUserInfoId; member and link
 * work goes to UserTask subclasses given USER_TASK_TIMEOUT. Rewriting runs through
 * ContentUrlRewriter, which can turn inline SVG images into stored assets, and thumbnails go
 * through ThumbnailTask, which reports failure only as an empty output file. The token endpoint
 * caches licence checks in LICENSE_CACHE and signs with JwtVerifier's key.
 */
package com.vp.vpserver.server.diagram.rest;

import com.auth0.jwt.JWT;
import com.vp.vpserver.server.model.TWProject;
import com.vp.vpserver.server.model.VPServerDesignPersistentManager;
import com.vp.vpserver.server.model.VPUser;
import com.vp.vpserver.server.model.VPUserCriteria;
import com.vp.vpserver.server.model.VPUser_TWProject;
import com.vp.vpserver.server.model.VPUser_TWProjectDAO;
import com.vp.vpserver.server.model.WebAsset;
import com.vp.vpserver.shared.webdiagram.WDAssetDTO;
import com.vp.vpserver.shared.webdiagram.WDProjectMemberDTO;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Base64;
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
import org.orm.PersistentTransaction;

import app.io.StreamUtil;
import app.license.LicenseServer;
import app.log.Logger;
import app.session.FeatureGate;
import app.session.JwtVerifier;
import app.session.UserTask;
import app.thumbnail.ThumbnailGenerator;
import app.user.UserProvisioner;
import common.util.EncodingUtils;
import core.diagram.DiagramUrlRewriter;

@Path("/projects")
public class WDProjectResource extends WDResource {

	private static final long USER_TASK_TIMEOUT = 60 * 1000;
	/**
	 * Tokens expire one hour after signing: 60 * 60 * 1000 milliseconds added to the current time.
	 */
	private static final long TOKEN_AGE = 60 * 60 * 1000;
	/** Licences the licence server accepted, by their data; every use synchronizes on it. */
	private static final WDProjectResource$LicenseValidationCache LICENSE_CACHE = new WDProjectResource$LicenseValidationCache(10 * 60 * 1000, 16);

	/** Adds the members (users made when missing) to the project with this twId. */
	@POST
	@Path("/{projectId}/members")
	@Consumes(MediaType.APPLICATION_JSON)
	public void addMembers(@PathParam("projectId") String projectId, List<WDProjectMemberDTO> members) throws Exception {
		// The caller's organization scopes both lookups below, so a project id from another
		// organization gives 404.
		VPUser caller = findUser(validateAndGetUserInfoId());
		// Hibernate's uniqueResult gives null when no project matches both twId and orgId.
		TWProject project = (TWProject) VPServerDesignPersistentManager.instance().getSession().createCriteria(TWProject.class)
				.add(Restrictions.eq("twId", projectId)).add(Restrictions.eq("orgId", caller.getOrgId())).uniqueResult();
		if (project == null) {
			throw new NotFoundException("Project not found");
		}
		new AddMembersTask(USER_TASK_TIMEOUT, caller, members, project).start();
	}

	/** Links the user with this e-mail to the signed-in user. */
	@POST
	@Path("/link")
	public void linkUser(@QueryParam("email") String email) throws Exception {
		VPUser caller = findUser(validateAndGetUserInfoId());
		VPUserCriteria criteria = new VPUserCriteria();
		criteria.add(Restrictions.eq("orgId", caller.getOrgId()));
		// Only a user in the caller's own organization with exactly this e-mail can match.
		criteria.createInfoCriteria().email.eq(email);
		VPUser other = criteria.uniqueVPUser();
		if (other == null) {
			throw new NotFoundException("User not found");
		}
		// The caller is always first and the found user second; LinkUserTask relies on that order.
		new LinkUserTask(USER_TASK_TIMEOUT, new VPUser[] {caller, other}).start();
	}

	/** The thumbnail (PNG) of a web diagram made from the office document sent. */
	@POST
	@Path("/thumbnail")
	@Consumes(MediaType.APPLICATION_OCTET_STREAM)
	@Produces("image/png")
	public byte[] createThumbnail(@QueryParam("documentType") String documentType, @QueryParam("webdiagramId") String webdiagramId,
			InputStream document) throws Exception {
		validateAndGetUserInfoId();
		// Both temp files exist, empty, from here on, so a thumbnail file still empty after the
		// task means nothing was written.
		File sourceFile = File.createTempFile("office", null);
		File tempFile = File.createTempFile("thumbnail", ".png");
		try {
			// REPLACE_EXISTING is needed because createTempFile has already made the target file.
			Files.copy(document, sourceFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			new ThumbnailTask(documentType, sourceFile, webdiagramId, tempFile).run();
			// Zero length is the only sign the generator failed, since ThumbnailTask logs its
			// exceptions instead of throwing them.
			if (tempFile.length() == 0) {
				throw new BadRequestException("No thumbnail can be made from this document");
			}
			return Files.readAllBytes(tempFile.toPath());
		} finally {
			// Both files are removed whether the copy, the task or the length check fails.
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
		return new ContentUrlRewriter(chartId2DocId_out, docId2DocId_out, projectId2ProjectId_out, externalizeSvg)
				.rewrite(content);
	}

	/** A token for an anonymous task, issued only for a licence the licence server accepts. */
	@POST
	@Path("/anonymous-task-token")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.TEXT_PLAIN)
	public String createAnonymousTaskToken(WDProjectResource$AnonymousTaskTokenRequest tokenRequest) {
		// The four licence fields joined by newlines key the cache, so a change in any one of them
		// is a miss.
		String key = tokenRequest.getLicenseType() + "\n" + tokenRequest.getActivationCode() + "\n"
				+ tokenRequest.getLicenseEmail() + "\n" + tokenRequest.getSerialNumber();
		WDProjectResource$CacheEntry entry;
		// The lock is held only for the cache read and write, not during LicenseServer.validate,
		// so two first requests for one licence may both call the server; the later put wins.
		synchronized (LICENSE_CACHE) {
			entry = LICENSE_CACHE.getIfFresh(key, System.currentTimeMillis());
		}
		if (entry == null) {
			Long licenseValue = LicenseServer.validate(tokenRequest.getLicenseType(), tokenRequest.getActivationCode(),
					tokenRequest.getLicenseEmail(), tokenRequest.getSerialNumber());
			// A null result is a rejection and is not cached, so the next request asks the server
			// again.
			if (licenseValue == null) {
				throw new ForbiddenException("Licence not valid");
			}
			entry = new WDProjectResource$ParsedLicense(licenseValue, tokenRequest.getLicenseType()).toCacheEntry();
			synchronized (LICENSE_CACHE) {
				LICENSE_CACHE.put(key, entry);
			}
		}
		// The token carries the licence type and value from the entry, cached or new, and expires
		// TOKEN_AGE after now; algorithm throws UnauthorizedException when jwt.secret is missing.
		return JWT.create().withClaim("licenseType", entry.licenseType).withClaim("licenseValue", entry.licenseValue)
				.withExpiresAt(new Date(System.currentTimeMillis() + TOKEN_AGE)).sign(JwtVerifier.algorithm());
	}

	private static VPUser findUser(int userInfoId) throws PersistentException {
		VPUserCriteria criteria = new VPUserCriteria();
		criteria.createInfoCriteria().userInfoId.eq(userInfoId);
		return criteria.uniqueVPUser();
	}

	/**
	 * Overrides the base URL rewrite so that, with externalizeSvg set, inline SVG images become
	 * stored assets; every other URL, and every failed conversion, goes to the base rewrite.
	 */
	private static class ContentUrlRewriter extends DiagramUrlRewriter {
		private final boolean externalizeSvg;

		ContentUrlRewriter(LinkedHashMap<String, Long> chartId2DocId_out,
				LinkedHashMap<String, Long> docId2DocId_out, LinkedHashMap<String, Long> projectId2ProjectId_out,
				boolean externalizeSvg_) {
			super(chartId2DocId_out, docId2DocId_out, projectId2ProjectId_out);
			externalizeSvg = externalizeSvg_;
		}

		@Override
		protected String rewriteUrl(String tagName,String currentUrl){
			// Only URLs that start with "data:image/svg+xml," with the comma straight after the
			// media type qualify; a ";base64" form does not match and goes to the base rewriter.
			if (externalizeSvg && "image".equals(tagName) && currentUrl.startsWith("data:image/svg+xml,")){
				File tempSvg = null;
				try {
					tempSvg = File.createTempFile("external","svg");
					String data = currentUrl.substring(currentUrl.indexOf(",") + 1);
					byte[] svg;
					try {
						// Base64 is tried first; the decoder throws IllegalArgumentException on
						// text that is not Base64, which switches to percent-decoding.
						svg = Base64.getDecoder().decode(data);
					} catch (IllegalArgumentException notBase64) {
						// Not Base64: the data is percent-encoded SVG text, in which '+' stands for itself.
						svg = URLDecoder.decode(data.replace("+", "%2B"), StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8);
					}
					// The bytes go to disk and are read back as text, because the asset is created
					// from both the file and its source text.
					StreamUtil.writeBytes(tempSvg, svg);
					String source;
					FileInputStream fin = null;
					try {
						fin = new FileInputStream(tempSvg);
						source =  EncodingUtils.readText(fin);
					}finally {
						if (fin != null) {
							fin.close();
						}
					}

					WDAssetDTO webDiagramDTO = new WDAssetDTO();
					webDiagramDTO.setContentType("image/svg+xml");
					webDiagramDTO.setIsPublic(false);
					webDiagramDTO.setType("image");
					webDiagramDTO.setCreateAt(System.currentTimeMillis());
					WebAsset asset= WDAssetResource.createAssetImpl(webDiagramDTO, tempSvg, source);
					// The new URL is built from the organization's domain, the fixed assets path
					// and the asset id with ".svg" added.
					return "https://" + FeatureGate.getOrganization().getDomain() + "/rest/diagrams/assets/"+asset.getAssetId()+".svg";
				}catch(IOException | IllegalArgumentException ex){
					// IO, decoding and persistence failures are all logged and fall through to the
					// base rewrite of the original URL.
					Logger.error(ex);
				} catch (PersistentException e) {
					Logger.error(e);
				} finally {
					// The temp file is removed whether the asset was made or not.
					if (tempSvg!= null){
						tempSvg.delete();
					}
				}
			}
			return super.rewriteUrl(tagName,currentUrl);
		}
	}

	private static class AddMembersTask extends UserTask<VPUser> {
		private final List members;
		private final TWProject project;

		AddMembersTask(long timeout, VPUser user, List members, TWProject project) {
			super(timeout, user);
			this.members = members;
			this.project = project;
		}

		@Override
		protected void run(VPUser caller) throws Throwable {
			// One transaction covers all members, so a failure on any member undoes the links
			// already saved for earlier ones.
			PersistentTransaction t = null;
			try {
				t = VPServerDesignPersistentManager.instance().getSession().beginTransaction();
				for (WDProjectMemberDTO member : (List<WDProjectMemberDTO>)members) {
					// A member whose provisioning gives null is skipped without failing the
					// others.
					VPUser user = UserProvisioner.provisionUser(null, caller, member.getName(), member.getEmail(), null);

					if (project != null && user != null){
						VPUser_TWProject vpUserProject = VPUser_TWProjectDAO.createVPUser_TWProject();
						// The member's write permission decides whether this link lets the user
						// update the project.
						vpUserProject.setUpdateProject(member.getWritePermission());
						vpUserProject.setvPUser(user);
						vpUserProject.settWProject(project);
						VPUser_TWProjectDAO.save(vpUserProject);
					}
				}

				t.commit();
			} catch (Throwable th) {
				// Throwable is caught, so errors as well as exceptions are logged and rolled back
				// before being rethrown.
				Logger.error(th);
				if (t != null) {
					t.rollback();
				}
				throw th;
			}
		}

	}

	private static class LinkUserTask extends UserTask<VPUser[]> {
		LinkUserTask(long timeout, VPUser[] p) {
			super(timeout, p);
		}

		@Override
		protected void run(VPUser[] p) throws Throwable {
			// p[0] is the caller and p[1] the user found by e-mail, as linkUser builds the array.
			UserProvisioner.linkUsers(null, p[0], p[1], null);
		}

	}

	/**
	 * Generates the thumbnail bytes and writes them to tempFile; any exception is logged and
	 * leaves the file as it was, which createThumbnail reads as failure.
	 */
	private static class ThumbnailTask implements Runnable {
		ThumbnailTask(String documentType, File sourceFile, String webdiagramId, File tempFile) {
			this.documentType = documentType;
			this.sourceFile = sourceFile;
			this.webdiagramId = webdiagramId;
			this.tempFile = tempFile;
		}

		private final String documentType;
		private final File sourceFile;
		private final String webdiagramId;
		private final File tempFile;

		@Override
		public void run() {
			try {
				byte[] content = ThumbnailGenerator.generate(documentType, sourceFile, webdiagramId);
				// Closed in finally, so the file is released even when the copy fails.
				OutputStream out = new FileOutputStream(tempFile);
				try {
					StreamUtil.copy(new ByteArrayInputStream(content), out);
				} finally {
					out.close();
				}

			} catch (Exception e) {
				// Only Exception is caught here; an Error still leaves run and reaches
				// createThumbnail.
				Logger.warn(
					"Failed on synchronize thumbnail from office-document (when creating) to its 'webdiagram': " + sourceFile
						.getAbsolutePath());
				Logger.error(e);
			}
		}
	}
}
