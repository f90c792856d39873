package projectquery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static projectquery.ConvertProjectTest.query;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.GetResponse;

/**
 * The worker (ProcessVPPJobProcessor.main) on a thread of its own, fed through postMessageToQueue.
 * Each test waits for what its messages leave behind. Project files are looked up in a repository
 * folder of the test's own. Needs stubs/sql/auth.sql applied and RabbitMQ on 127.0.0.1:5672 (with
 * no other worker consuming the job queue).
 */
class ProcessVPPJobProcessorTest {
    static final String PROJECT = "worker-" + System.nanoTime();
    static final int ORG = 700000 + (int) (System.nanoTime() % 100000);
    static final String URL = "amqp://guest:guest@127.0.0.1:5672";

    @TempDir
    static Path dir;
    static Thread worker;

    @BeforeAll
    static void startWorker() throws Exception {
        Main.main(new String[] {"PrepareSchema", "{}"});
        System.setProperty("rabbitmq.url", URL);
        System.setProperty("vpserver.repository", dir.toString());
        System.setProperty("diagram.folder", dir.resolve("diagrams").toString());
        // Revisions 1 to 3 of the sample, with the package P1 named "Sales", "Sales 2", "Sales 3".
        for (int revision = 1; revision <= 3; revision++) {
            JSONObject project = new JSONObject(Files.readString(Path.of("stubs/sample/project.json")));
            project.getJSONArray("models").getJSONObject(0).put("name", "Sales" + (revision == 1 ? "" : " " + revision));
            Path folder = Files.createDirectories(dir.resolve("acme/" + PROJECT + "/" + revision));
            Files.writeString(folder.resolve("Sample.vpp"), project.toString());
            Files.copy(Path.of("stubs/sample/linked.json"), folder.resolve("linked.json"));
        }
        ProcessVPPJobProcessor.shutdownRequested.set(false);
        worker = new Thread(() -> {
            try {
                ProcessVPPJobProcessor.main(new String[0]);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        worker.start();
    }

    @AfterAll
    static void stopWorker() throws Exception {
        ProcessVPPJobProcessor.shutdownRequested.set(true);
        worker.join(10000);
        assertFalse(worker.isAlive());
    }

    static JSONObject job(String messageType, int revision) {
        return ProcessVPPJobProcessor.newMessageWithType(messageType).put("domain", "acme").put("dateTime", "1700000000000")
                .put("projectDirectory", PROJECT).put("projectName", "Sample").put("projectVppRevision", revision)
                .put("projectOrgId", 1).put("projectTwId", PROJECT);
    }

    static JSONObject update(int revision, String... updatedModelIds) {
        JSONObject job = job("updateToPostgreSQL", revision);
        for (String kind : new String[] {"Model", "Diagram", "Shape"}) {
            job.put("inserted" + kind + "Ids", new JSONArray()).put("deleted" + kind + "Ids", new JSONArray())
                    .put("updated" + kind + "Ids", new JSONArray(kind.equals("Model") ? updatedModelIds : new String[0]));
        }
        return job;
    }

    static void post(JSONObject message) {
        ProcessVPPJobProcessor.postMessageToQueue(message.toString());
    }

    /** Polls until the query gives the expected rows, for at most 30 seconds. */
    static void await(String expected, String sql) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        String actual = query(sql);
        while (!actual.equals(expected) && System.currentTimeMillis() < end) {
            Thread.sleep(200);
            actual = query(sql);
        }
        assertEquals(expected, actual);
    }

    @Test
    void updateWritesAndUpdatesTheProjectEnableConvertsItAgainAndDisableRemovesIt() throws Exception {
        String where = " WHERE \"projectId\" = '" + PROJECT + "'";
        String counts = "SELECT (SELECT count(*) FROM vpp.project" + where + ") || ' ' || (SELECT count(*) FROM vpp.model" + where
                + ") || ' ' || (SELECT count(*) FROM vpp.diagram" + where + ") || ' ' || (SELECT count(*) FROM vpp.shape" + where
                + ") || ' ' || (SELECT count(*) > 0 FROM vpp.composite_model" + where + ") || ' ' || (SELECT count(*) > 0 FROM vpp.property_value" + where
                + ") || ' ' || (SELECT count(*) > 0 FROM vpp.model_model_reference WHERE \"ownerModelProjectId\" = '" + PROJECT
                + "') || ' ' || (SELECT count(*) > 0 FROM vpp.model_diagram_reference WHERE \"ownerModelProjectId\" = '" + PROJECT + "')";
        String p1 = "SELECT name FROM vpp.model" + where + " AND id = 'P1'";

        post(update(1));
        await("[1 13 2 12 true true true true]", counts);
        assertEquals("[Sales]", query(p1));
        // Stored now, so only the listed ids are applied.
        post(update(2, "P1"));
        await("[Sales 2]", p1);
        // Enable converts in full although the project is stored and no ids are listed.
        post(job("enableProjectQuery", 3));
        await("[Sales 3]", p1);
        post(ProcessVPPJobProcessor.newMessageWithType("disableProjectQuery").put("orgId", 1).put("projectId", PROJECT));
        await("[0 0 0 0 false false false false]", counts);
    }

    @Test
    void teamServerRecordsAreUpsertedDeletedAndCleanedByOrganization() throws Exception {
        String users = "SELECT id || '|' || name FROM vpp.model WHERE \"orgId\" = " + ORG + " ORDER BY id";
        for (String user : new String[] {"U1|ann", "U2|bob", "U1|ann b"}) {
            String[] idName = user.split("\\|");
            post(userMessage(idName[0], "update").put("data", new JSONObject().put("modelType", "VPServer_VPUser").put("id", idName[0]).put("name", idName[1])));
        }
        await("[U1|ann b, U2|bob]", users);
        post(userMessage("U2", "delete"));
        await("[U1|ann b]", users);
        post(ProcessVPPJobProcessor.newMessageWithType("cleanOrganizationForProjectQuery").put("orgId", ORG));
        await("[]", users);
    }

    /** A broker that can't be reached makes the worker fail instead of returning as if it had run. */
    @Test
    void workerFailsWhenTheBrokerCannotBeReached() throws Exception {
        ConnectionFactory factory = new ConnectionFactory();
        factory.setUri(URL);
        // The running worker has read its setting once it consumes the job queue.
        try (Connection connection = factory.newConnection(); Channel channel = connection.createChannel()) {
            channel.queueDeclare("project_query_job_queue", true, false, false, null);
            for (int i = 0; i < 300 && channel.consumerCount("project_query_job_queue") == 0; i++) {
                Thread.sleep(100);
            }
        }
        System.setProperty("rabbitmq.url", "amqp://guest:guest@127.0.0.1:1");
        try {
            assertThrows(IOException.class, () -> ProcessVPPJobProcessor.main(new String[0]));
        } finally {
            System.setProperty("rabbitmq.url", URL);
        }
    }

    static JSONObject userMessage(String id, String action) {
        return ProcessVPPJobProcessor.newMessageWithType("updateVPServerDataToPostgreSQL").put("orgId", ORG)
                .put("dataId", id).put("dataModelType", "VPServer_VPUser").put("action", action);
    }

    /**
     * A message without the keys its handler needs goes through the three retry queues to the error
     * queue; one of an unknown type is dropped and never gets there. Without a broker policy that
     * dead-letters the retry queues, the test moves their messages back to the job queue itself.
     */
    @Test
    void failingMessageEndsInTheErrorQueueWithItsReason() throws Exception {
        String unknown = ProcessVPPJobProcessor.newMessageWithType("noSuchType").put("projectTwId", PROJECT).toString();
        String failing = ProcessVPPJobProcessor.newMessageWithType("updateToPostgreSQL").put("projectTwId", PROJECT).toString();
        ProcessVPPJobProcessor.postMessageToQueue(unknown);
        ProcessVPPJobProcessor.postMessageToQueue(failing);

        ConnectionFactory factory = new ConnectionFactory();
        factory.setUri(URL);
        try (Connection connection = factory.newConnection(); Channel channel = connection.createChannel()) {
            List<String> errors = new ArrayList<>();
            GetResponse found = null;
            long end = System.currentTimeMillis() + 60000;
            while (found == null && System.currentTimeMillis() < end) {
                for (int i = 0; i < 3; i++) {
                    GetResponse retry = channel.basicGet("project_query_retry_queue_" + i, true);
                    if (retry != null) {
                        channel.basicPublish("", "project_query_job_queue", retry.getProps(), retry.getBody());
                    }
                }
                // Others' messages are left unacked here and go back to the queue when the channel closes.
                for (GetResponse error; found == null && (error = channel.basicGet("project_query_error_queue", false)) != null; ) {
                    String body = new String(error.getBody(), StandardCharsets.UTF_8);
                    errors.add(body);
                    if (body.equals(failing)) {
                        found = error;
                        channel.basicAck(error.getEnvelope().getDeliveryTag(), false);
                    }
                }
                Thread.sleep(200);
            }
            assertNotNull(found);
            assertFalse(errors.contains(unknown));
            Map<String, Object> headers = found.getProps().getHeaders();
            assertEquals("3 3 org.json.JSONException: JSONObject[\"domain\"] not found.", headers.get("x-retries-count") + " "
                    + headers.get("x-final-retries-count") + " " + headers.get("x-error-reason"));
        }
    }
}
