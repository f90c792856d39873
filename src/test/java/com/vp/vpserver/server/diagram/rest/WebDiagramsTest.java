/*
 * Starts the web host on a free port for one organization, with its two known users set through
 * system properties, and then calls it over HTTP with a client that keeps cookies. The tests cover
 * reserving, confirming and expiring export-video quota and the raised limits of a valid licence.
 * They also cover eviction of an older session for the same email, crash reports written to the
 * log directory, and project members, invitation links, document thumbnails, SVG externalization
 * and the anonymous task token. Database rows are read and written through the persistent
 * manager's session alongside the HTTP calls.
 */
package com.vp.vpserver.server.diagram.rest;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.hibernate.criterion.Restrictions;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.vp.vpserver.server.model.APIQuota;
import com.vp.vpserver.server.model.APIQuotaDAO;
import com.vp.vpserver.server.model.VPOrganization;
import com.vp.vpserver.server.model.VPServerDesignPersistentManager;
import com.vp.vpserver.server.model.VPUser;
import com.vp.vpserver.server.model.VPUserCriteria;
import com.vp.vpserver.server.model.VPUser_TWProject;
import com.vp.vpserver.server.web.WebHost;

import app.license.OnlineLicense;
import app.log.Logger;

/**
 * The web resources, the crash-report servlet, the single-session filter and the session listener
 * as the web host serves them from web.xml, called over HTTP by users of an organization of their
 * own.
 */
class WebDiagramsTest {
    /**
     * Static state shared by all tests and set once in startHost.
     */
    static Server server;
    static String base;
    static File logDir;
    static int orgId;

    @BeforeAll
    static void startHost() throws Exception {
        VPOrganization org = new VPOrganization();
        org.setName("Web");
        org.setDomain("web.example");
        VPServerDesignPersistentManager.instance().getSession().save(org);
        // The id is read after save; the host receives it as vpserver.orgId, and user() uses it to
        // scope lookups.
        orgId = org.getId();
        // the month's use counts every export-video row of the database: start from none
        VPServerDesignPersistentManager.instance().getSession().doReturningWork(
                c -> c.createStatement().executeUpdate("DELETE FROM APIQuota WHERE type = 'export-video'"));
        VPServerDesignPersistentManager.instance().disposeSession();
        logDir = Files.createTempDirectory("weblog").toFile();
        // These properties are set before WebHost.start; host.users lists the emails the host
        // knows, which the crash-report test relies on.
        System.setProperty("vpserver.orgId", String.valueOf(orgId));
        System.setProperty("host.users", "ann@web.example,bob@web.example");
        System.setProperty("log.file", new File(logDir, "host.log").getPath());
        Logger.setEnabled(false);
        server = WebHost.start(0);
        // Port 0 lets the system choose a free port, and the actual port is read back from the
        // first connector.
        base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    @AfterAll
    static void stopHost() throws Exception {
        // The properties are cleared so that later test classes in the same JVM don't inherit
        // them.
        server.stop();
        System.clearProperty("vpserver.orgId");
        System.clearProperty("host.users");
        System.clearProperty("log.file");
    }

    @Test
    void quotaIsReservedWithinTheMonthsLimitThenConfirmedOrDropped() throws Exception {
        Client ann = new Client();
        // Without a signed-in session the quota endpoint answers 401.
        assertEquals(401, ann.send("GET", "/rest/diagrams/quota?type=export-video", null, null).statusCode());
        int infoId = ann.login("ann@web.example");
        // Reservations carry the user info id shown after sign-in.
        String reserve = "/rest/diagrams/quota?userInfoId=" + infoId;
        assertEquals(204, ann.json("POST", reserve, job("j1", 100)).statusCode());
        // 100 plus 1150 exceeds the month's limit and is refused, while 100 plus 50 below is
        // accepted, so the total in use becomes 150.
        assertEquals(429, ann.json("POST", reserve, job("j2", 1150)).statusCode());
        assertEquals(204, ann.json("POST", reserve, job("j3", 50)).statusCode());
        assertEquals("150", ann.text(ann.send("GET", "/rest/diagrams/quota?type=export-video", null, null)));
        // Confirming false drops j3 and true keeps j1, so the total falls back to 100; an unknown
        // job gives 404.
        assertEquals(204, ann.json("PUT", "/rest/diagrams/quota/j3/confirm", "false").statusCode());
        assertEquals(204, ann.json("PUT", "/rest/diagrams/quota/j1/confirm", "true").statusCode());
        assertEquals(404, ann.json("PUT", "/rest/diagrams/quota/j9/confirm", "true").statusCode());
        // a reservation older than an hour no longer counts
        quota("j4", 1, 3601 * 1000);
        assertEquals("100", ann.text(ann.send("GET", "/rest/diagrams/quota?type=export-video", null, null)));

        // an expired licence leaves the limits as they are, a valid one raises them
        OnlineLicense license = new OnlineLicense();
        license.setUserInfoId(infoId);
        license.setLimit(1);
        // Expired one second ago, so the same 1150-second request is still refused.
        license.setExpiryTime(System.currentTimeMillis() - 1000);
        VPServerDesignPersistentManager.instance().getSession().save(license);
        assertEquals(429, ann.json("POST", reserve, job("j2", 1150)).statusCode());
        // Valid for another hour, so the licence now raises the limit and the request fits.
        license.setExpiryTime(System.currentTimeMillis() + 3600 * 1000);
        VPServerDesignPersistentManager.instance().getSession().save(license);
        assertEquals(204, ann.json("POST", reserve, job("j2", 1150)).statusCode());
    }

    @Test
    void aSecondSignInOfTheSameEmailEvictsTheFirstSessionOnItsNextRequest() throws Exception {
        Client first = new Client();
        Client second = new Client();
        first.login("bob@web.example");
        // Signing in with the same email from a second client makes the first client's session
        // stale.
        second.login("bob@web.example");
        HttpResponse<byte[]> evicted = first.send("GET", "/rest/diagrams/quota?type=export-video", null, null);
        // The stale session gets one redirect to the logout page with a reason; after that it is
        // signed out (401), while the second client still gets 200.
        assertEquals(302, evicted.statusCode());
        assertTrue(evicted.headers().firstValue("Location").get().endsWith("/Logout?reason=session_evicted"));
        assertEquals(401, first.send("GET", "/rest/diagrams/quota?type=export-video", null, null).statusCode());
        assertEquals(200, second.send("GET", "/rest/diagrams/quota?type=export-video", null, null).statusCode());
    }

    @Test
    void aCrashReportIsWrittenOnlyForAKnownEmail() throws Exception {
        Client client = new Client();
        // An email the host doesn't know writes no file.
        client.form("/servlet/crashreport", "type=client&CUSTOM_DATA=" + URLEncoder.encode("USER_LOGIN=nobody@web.example", StandardCharsets.UTF_8));
        assertEquals(0, logDir.list().length);
        // A known email writes exactly one report, whose body includes the posted STACK field.
        client.form("/servlet/crashreport", "type=client&STACK=boom&CUSTOM_DATA=" + URLEncoder.encode("USER_LOGIN=ann@web.example", StandardCharsets.UTF_8));
        File[] reports = logDir.listFiles();
        assertEquals(1, reports.length);
        assertTrue(reports[0].getName().startsWith("postmania_client_"));
        assertTrue(new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.UTF_8).contains("STACK='boom'"));
    }

    @Test
    void projectMembersLinksThumbnailsSvgAssetsAndTokens() throws Exception {
        Client ann = new Client();
        ann.login("ann@web.example");
        // Adding a member by email creates the user and a project access row, with writePermission
        // stored as updateProject.
        assertEquals(204, ann.json("POST", "/rest/diagrams/projects/sample/members",
                "[{\"name\":\"Carl\",\"email\":\"carl@web.example\",\"writePermission\":true}]").statusCode());
        VPUser carl = user("carl@web.example");
        VPUser_TWProject access = (VPUser_TWProject) VPServerDesignPersistentManager.instance().getSession()
                .createCriteria(VPUser_TWProject.class).add(Restrictions.eq("vPUser", carl)).uniqueResult();
        assertEquals("sample", access.gettWProject().getTwId());
        assertTrue(access.getUpdateProject());

        // Linking by email records the signed-in user's twId as the invited user's inviter.
        assertEquals(204, ann.send("POST", "/rest/diagrams/projects/link?email=carl@web.example", null, null).statusCode());
        assertEquals(user("ann@web.example").getTwId(), user("carl@web.example").getInvitedByVPUserId());

        // A minimal docx is a zip holding word/document.xml, which is enough for the thumbnail
        // endpoint to return a PNG.
        ByteArrayOutputStream docx = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(docx)) {
            zip.putNextEntry(new ZipEntry("word/document.xml"));
            zip.write("<document/>".getBytes(StandardCharsets.UTF_8));
        }
        HttpResponse<byte[]> thumbnail = ann.send("POST", "/rest/diagrams/projects/thumbnail?documentType=docx&webdiagramId=w1",
                "application/octet-stream", docx.toByteArray());
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(thumbnail.body(), 4));

        String svg = "<svg xmlns=\"http://www.w3.org/2000/svg\"><circle r=\"5\"/></svg>";
        // Two embedded SVGs, one base64-encoded and one percent-encoded; with externalizeSvg=true,
        // each data URI is replaced by an asset link under the organization's domain.
        String content = "<svg><image href=\"data:image/svg+xml," + Base64.getEncoder().encodeToString(svg.getBytes(StandardCharsets.UTF_8))
                + "\"/><image href=\"data:image/svg+xml,%3Csvg%2F%3E\"/></svg>";
        String rewritten = new String(ann.send("POST", "/rest/diagrams/projects/content?externalizeSvg=true", "text/plain",
                content.getBytes(StandardCharsets.UTF_8)).body(), StandardCharsets.UTF_8);
        // Group 1 captures the path so it can be fetched from this host; calling find twice walks
        // both rewritten images in order.
        Matcher asset = Pattern.compile("href=\"https://web\\.example(/rest/diagrams/assets/\\d+\\.svg)\"").matcher(rewritten);
        assertTrue(asset.find(), rewritten);
        assertEquals(svg, ann.text(ann.send("GET", asset.group(1), null, null)));
        // a percent-encoded one too
        assertTrue(asset.find(), rewritten);
        assertEquals("<svg/>", ann.text(ann.send("GET", asset.group(1), null, null)));

        // A fresh client that is not signed in is refused with 403 when it asks for an anonymous
        // task token with this licence data.
        assertEquals(403, new Client().json("POST", "/rest/diagrams/projects/anonymous-task-token",
                "{\"licenseType\":1,\"activationCode\":\"A-1\",\"licenseEmail\":\"ann@web.example\",\"serialNumber\":\"S-1\"}").statusCode());
    }

    /**
     * JSON body reserving the given number of export-video seconds under a job id.
     */
    static String job(String jobId, int seconds) {
        return "{\"type\":\"export-video\",\"quota\":" + seconds + ",\"jobId\":\"" + jobId + "\",\"diagramId\":\"d1\",\"projectId\":\"p1\"}";
    }

    /**
     * Inserts a quota row directly through the DAO, bypassing the endpoint, with its time set age
     * milliseconds in the past.
     */
    static void quota(String jobId, int status, long age) throws Exception {
        APIQuota quota = APIQuotaDAO.createAPIQuota();
        quota.setJobId(jobId);
        quota.setType("export-video");
        quota.setQuota(30);
        quota.setStatus((short) status);
        quota.setTime(System.currentTimeMillis() - age);
        APIQuotaDAO.save(quota);
    }

    static VPUser user(String email) throws Exception {
        // The session is dropped first so the lookup doesn't reuse entities from an earlier one;
        // the user is matched by email within this test's organization.
        VPServerDesignPersistentManager.instance().disposeSession();
        VPUserCriteria criteria = new VPUserCriteria();
        criteria.add(Restrictions.eq("orgId", orgId));
        criteria.createInfoCriteria().email.eq(email);
        return criteria.uniqueVPUser();
    }

    /** A browser: keeps its cookies, follows no redirect. */
    static class Client {
        /**
         * HttpClient's default builder follows no redirects, which lets tests see the 302
         * responses, and the cookie manager carries the session cookie between calls.
         */
        final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

        HttpResponse<byte[]> send(String method, String path, String contentType, byte[] body) throws Exception {
            HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path)).method(method,
                    body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray(body));
            if (contentType != null) {
                request.header("Content-Type", contentType);
            }
            return http.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
        }

        HttpResponse<byte[]> json(String method, String path, String json) throws Exception {
            return send(method, path, "application/json", json.getBytes(StandardCharsets.UTF_8));
        }

        HttpResponse<byte[]> form(String path, String form) throws Exception {
            return send("POST", path, "application/x-www-form-urlencoded", form.getBytes(StandardCharsets.UTF_8));
        }

        String text(HttpResponse<byte[]> response) {
            return new String(response.body(), StandardCharsets.UTF_8);
        }

        /** Signs in at the login page and opens the page it leads to; returns the user info id it shows. */
        int login(String email) throws Exception {
            // Posting the login form must answer with a redirect; the following GET of /login
            // shows the signed-in page, from which the id is parsed.
            assertEquals(302, form("/login", "email=" + URLEncoder.encode(email, StandardCharsets.UTF_8)).statusCode());
            Matcher m = Pattern.compile("user info id (\\d+)").matcher(text(send("GET", "/login", null, null)));
            assertTrue(m.find());
            return Integer.parseInt(m.group(1));
        }
    }
}
