/*
 * Runs a RabbitMQ worker that takes JSON jobs from the job queue, and also gives other code a
 * static way to post jobs to that queue. main reads the broker URL and installs INT and TERM
 * handlers that only set a shutdown flag. runConsumer then initializes the workspace and
 * registries, declares the queues and subscribes a JobConsumer with manual acks. handleDelivery
 * parses each message, runs the handler registered for its "messageType" and acks it. On any
 * exception it republishes the message to the next retry queue, or to the error queue once the
 * retries are used up. The publishing side, postMessageToQueue, has its own lazily created static
 * connection and channel, guarded by double-checked locking on channelLock.
 */
package projectquery;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.Envelope;
import com.rabbitmq.client.MessageProperties;
import com.vp.vpserver.server.admin.rest.CleanOrganizationForProjectQueryHandler;
import com.vp.vpserver.server.admin.rest.DisableProjectInPostgreSQLHandler;
import com.vp.vpserver.server.admin.rest.EnableProjectInPostgreSQLHandler;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import app.config.AppConfig;
import app.sync.UpdateToPostgreSQLHandler;
import app.sync.VpServerDataHandler;
import app.jdbc.Environment;

import sun.misc.Signal;

import app.runtime.ModelListener;
import app.runtime.RuntimeFlags;
import app.biz.JobConsumer;
import app.biz.MessageHandler;
import app.log.Logger;
import app.workspace.Workspace;
import app.registry.ModelRegistry;
import app.workspace.WorkspaceCleaner;
import app.diagnostics.Diagnostics;
import app.diagnostics.ResourceRegistry;
import app.tracking.ProjectTracker;
import app.ResourceLoader;

public class ProcessVPPJobProcessor {

    /**
     * Filled once in the static block and keyed by the value of "messageType"; a type with no
     * entry is acked without running anything.
     */
    private static Map<String, MessageHandler> handlersByType;

    static {
        Map<String, MessageHandler> handlers = new HashMap<>();
        handlers.put("updateToPostgreSQL", UpdateToPostgreSQLHandler.createMessageHandler());
        handlers.put("enableProjectQuery", EnableProjectInPostgreSQLHandler.createMessageHandler());
        handlers.put("disableProjectQuery", DisableProjectInPostgreSQLHandler.createMessageHandler());
        handlers.put(CleanOrganizationForProjectQueryHandler.MESSAGE_TYPE, CleanOrganizationForProjectQueryHandler.createMessageHandler());
        handlers.put("updateVPServerDataToPostgreSQL", VpServerDataHandler.createMessageHandler());

        handlersByType = handlers;
    }

    /**
     * Set in runConsumer before basicConsume, and used by handleDelivery and republishOrDeadLetter
     * for acks and republishing, so deliveries must not arrive before it is set.
     */
    public Channel channel;
    private final String amqpUrl;

    // Used to keep track of when a worker thread is busy.
    // If SIGINT is received while a thread is busy, the current thread
    // will finish processing.
    public static final AtomicBoolean taskRunning = new AtomicBoolean(false);
    /**
     * Set by the INT and TERM handlers; runConsumer's wait loop ends only when this is true and
     * taskRunning is false.
     */
    public static final AtomicBoolean shutdownRequested = new AtomicBoolean(false);

    // key of the message type in the message JSON
    private final static String MESSAGE_TYPE_KEY = "messageType";

    // Constants
    private static final String QUEUE_PREFIX = "project_query_";
    private static final String JOB_QUEUE = QUEUE_PREFIX + "job_queue";
    private static final String ERROR_QUEUE = QUEUE_PREFIX + "error_queue";
    /**
     * A message's retry count picks its next queue here, so three entries allow at most three
     * retries before the error queue.
     */
    private static final String[] RETRY_QUEUES = {
        QUEUE_PREFIX + "retry_queue_0",
        QUEUE_PREFIX + "retry_queue_1",
        QUEUE_PREFIX + "retry_queue_2",
    };

    private static final String RABBITMQ_URL_PROPERTY = "rabbitmq.url";

    // Lazy initialization with double-checked locking
    private static Connection sharedConnection = null;
    /**
     * volatile so that the unlocked first read in getSharedChannel sees a fully published channel;
     * sharedConnection is only written from inside the lock in the shown callers.
     */
    private static volatile Channel sharedChannel = null;
    private static final Object channelLock = new Object();

    /**
     * Private: only main creates an instance, with a URL it has already checked for null.
     */
    private ProcessVPPJobProcessor(String amqpUrl) {
        this.amqpUrl = amqpUrl;
    }

    /**
     * Puts the type under the same key that handleDelivery reads, so a message built here is sent
     * to the matching handler.
     */
    public static JSONObject newMessageWithType(String messageType) {
        JSONObject newMessage = new JSONObject();
        newMessage.put(MESSAGE_TYPE_KEY, messageType);
        return newMessage;
    }

    /**
     * initialize runs before any broker connection, so workspace, registries and resources are
     * ready before the first delivery reaches a handler.
     */
    private void runConsumer() throws IOException, URISyntaxException, NoSuchAlgorithmException, KeyManagementException {
        Logger.enable(true);
        initialize();
        ConnectionFactory connectionFactory = new ConnectionFactory();

        connectionFactory.setUri(amqpUrl);

        connectionFactory.setAutomaticRecoveryEnabled(true);
        connectionFactory.setTopologyRecoveryEnabled(true);
        connectionFactory.setNetworkRecoveryInterval(5000);  // every 5 secs, try to create a connection
        connectionFactory.setRequestedHeartbeat(30);  // every 30 secs to maintain connection alive (heartbeat)
        
        Connection connection = null;
        try {
            connection = connectionFactory.newConnection();
            channel = connection.createChannel();
            Logger.info(" [*] Waiting for messages in " + JOB_QUEUE + ". To exit press CTRL+C");

            channel.basicQos(1); 
            // prefetchCount=1 tells the channel to only push to each consumer N messages at a time.
            // This is a smoothing mechanism to stop a consumer from being overloaded if it encounters
            // a flurry of messages. If there are not prefetch restraints, then Rabbit will push 
            // all the outstanding messages out to each consumer in turn.

            // Declared as the publisher declares the job queue. A broker policy gives the retry
            // queues their delay and dead-letters them back to the job queue (see the README).
            channel.queueDeclare(JOB_QUEUE, true, false, false, null);
            // Every queue is declared durable with no arguments; if the broker already holds one
            // of these queues with different settings, the declaration fails and the worker stops
            // through the catch below.
            for (String retryQueue : RETRY_QUEUES) {
                channel.queueDeclare(retryQueue, true, false, false, null);
            }
            channel.queueDeclare(ERROR_QUEUE, true, false, false, null);

            JobConsumer consumer = new JobConsumer(this, channel);
            // autoAck is false, so each message stays unacked until handleDelivery or
            // republishOrDeadLetter acks it explicitly.
            channel.basicConsume(JOB_QUEUE, false, consumer);

            // Polls once a second; a signal while a task runs keeps the loop going until
            // taskRunning drops, so the current job is not cut off.
            while (!shutdownRequested.get() || taskRunning.get()) {
                TimeUnit.SECONDS.sleep(1);
            }
            Logger.info("close channel and connection");
            // The channel is closed before its connection; closing the connection last also stops
            // the recovery threads that would keep the process running.
            channel.close();
            connection.close();
        } catch (IOException | TimeoutException | InterruptedException e) {
            // Logged and thrown on, so the worker fails visibly; an opened connection is closed
            // first, as its threads would keep the process alive.
            Logger.error(e);
            if (connection != null) {
                connection.abort();
            }
            throw new IOException(e);
        }
    }

    /**
     * Order matters here: a temp workspace is set up first, then the model listener and registries
     * are started, runtime flags are turned off, and resources are loaded last.
     */
    private void initialize() throws IOException {
        createTempWorkspace();
        Workspace.register(new ModelListener());
        ModelRegistry.getInstance().start();

        Diagnostics.start();

        ProjectTracker.start();

        RuntimeFlags.setEnabled(false);

        initResources();
    }

    private void initResources() {
        ResourceLoader.initResources(ResourceRegistry.getInstance().getResources());
    }

    private void createTempWorkspace() throws IOException {
        // createTempFile reserves a unique name; deleting the file right away leaves only that
        // path, which is handed to WorkspaceCleaner.clean.
        File tempWorkspace = File.createTempFile("vpuml", "workspace");
        tempWorkspace.delete();
        WorkspaceCleaner.clean(tempWorkspace);
    }

    /**
     * Copies the incoming headers, so the delivered message's map is never changed, and overwrites
     * any earlier "x-retries-count" with the new count.
     */
    private Map<String, Object> withRetryCount(int retry, Map<String, Object> headers) {
        Map<String, Object> newHeaders = new HashMap<>();
        if (headers != null) {
            newHeaders.putAll(headers);
        }

        newHeaders.put("x-retries-count", retry);
        return newHeaders;
    }

    /**
     * The retry count so far picks the target: 0 sends to retry_queue_0 with count 1, 2 sends to
     * retry_queue_2 with count 3, and 3 sends to the error queue. Publishing comes before the ack,
     * so if basicPublish throws, the original is left unacked and the exception propagates.
     */
    private void republishOrDeadLetter(long deliveryTag, String body, int retries, Map<String, Object> headers, String errorReason) throws IOException {
        if (retries < RETRY_QUEUES.length) {
            // Instead of nack-ing with requeue=true, this publishes a new
            // message to the next retry queue.

            String nextQueue = RETRY_QUEUES[retries];
            int retryNumber = retries + 1;
            Logger.info("     Retrying message. Sending to " + nextQueue + " (retry #" + retryNumber + ")");

            AMQP.BasicProperties props = new AMQP.BasicProperties.Builder()
                    .contentType("application/json")
                    .deliveryMode(2) //persist message on disk
                    .headers(withRetryCount(retryNumber, headers))
                    .build();

            // The default exchange "" routes by queue name, so the message goes straight to
            // nextQueue.
            channel.basicPublish("", nextQueue, props, body.getBytes(StandardCharsets.UTF_8));
            channel.basicAck(deliveryTag, false); // Ack the original one.
        } else {
            // Out of retries: the message is sent to the error queue.

            Logger.info("     Max retries reached for '" + body + "'. Sending to " + ERROR_QUEUE);
            AMQP.BasicProperties props = new AMQP.BasicProperties.Builder()
                    .contentType("application/json")
                    .deliveryMode(2) //persist message on disk
                    .headers(withFinalRetryHeaders(retries, headers, errorReason))  
                    .build();
            channel.basicPublish("", ERROR_QUEUE, props, body.getBytes(StandardCharsets.UTF_8));
            channel.basicAck(deliveryTag, false); // Ack the original one.
        }
    }

    /**
     * Keeps the original headers and adds the final count, the error text and the time of failure
     * in epoch milliseconds, so the error queue shows why a message stopped.
     */
    private Map<String, Object> withFinalRetryHeaders(int retry, Map<String, Object> headers, String errorReason) {
        Map<String, Object> newHeaders = new HashMap<>();

        if (headers != null) {
            newHeaders.putAll(headers);
        }
        newHeaders.put("x-final-retries-count", retry);
        newHeaders.put("x-error-reason", errorReason);
        newHeaders.put("x-error-timestamp", System.currentTimeMillis() );
        
        return newHeaders;
    }

    /**
     * The URL must be present or startup fails at once; the signal handlers only set a flag, and
     * runConsumer then blocks until shutdown.
     */
    public static void main(String[] args) throws IOException, URISyntaxException, NoSuchAlgorithmException, KeyManagementException {
        String amqpUrl = Environment.getSystemOrEnv(RABBITMQ_URL_PROPERTY);
        if (amqpUrl == null) {
            throw new IllegalArgumentException("Use -Drabbitmq.url to specify RabbitMQ URL");
        }
        ProcessVPPJobProcessor processor = new ProcessVPPJobProcessor(amqpUrl);

        // set the signal handler to wait for the current task to finish
        // before exiting.
        Signal.handle(new Signal("INT"), sig -> {
            Logger.debug("SIGINT received. Finishing current task...");
            shutdownRequested.set(true);
        });
        Signal.handle(new Signal("TERM"), sig -> {
            Logger.debug("SIGTERM received. Finishing current task...");
            shutdownRequested.set(true);
        });

        processor.runConsumer();
    }

    /**
     * Any exception thrown inside the try goes to the retry path, including bad JSON, a missing
     * "messageType" and handler failures. A message with no retry header counts as 0 retries.
     */
    public final void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body) throws IOException {
        String message = new String(body, StandardCharsets.UTF_8);
        long deliveryTag = envelope.getDeliveryTag();
        
        Map<String, Object> headers = properties.getHeaders();
        int retries = 0;
        if (headers != null && headers.containsKey("x-retries-count") ) {
            retries = (int) headers.get("x-retries-count");
        }
        
        Logger.info("     Current retry count: " + retries);

        try {
            Logger.info("\n");
            Logger.info("===== handleDeliveryImpl >>");
            Logger.info(message);
            Logger.info("\n");

            JSONObject json = new JSONObject(message);
            String messageType = json.getString(MESSAGE_TYPE_KEY);

            // invoke message handler
            MessageHandler messageHandler = handlersByType.get(messageType);
            if (messageHandler != null) {
                messageHandler.handleMessage(json);
            }

            // The ack comes only after the handler returns, so a handler exception leaves the
            // message to be republished instead of acked.
            channel.basicAck(deliveryTag, false);            
        } catch (Exception e) {
            e.printStackTrace();
            // String.valueOf(e) gives the exception's class name plus its message, and this is
            // stored as "x-error-reason" if the message reaches the error queue.
            republishOrDeadLetter(deliveryTag, message, retries, headers, String.valueOf(e));
        }
    }

    /**
     * A null connection counts as closed, so the first call to getSharedConnection always creates
     * one.
     */
    private static boolean isConnectionOpen(Connection connection) {
        if (connection == null) {
            return false;
        }
        return connection.isOpen();
    }

    /**
     * Reuses the cached connection while it is open, otherwise builds one from the URL in
     * AppConfig. That is a different source from the -Drabbitmq.url used by the consumer. Clearing
     * sharedChannel ensures no channel from the old connection is reused.
     */
    private static Connection getSharedConnection() throws KeyManagementException, NoSuchAlgorithmException, URISyntaxException, IOException, TimeoutException {
        Connection connection = sharedConnection;
        if (!isConnectionOpen(connection)) {
            ConnectionFactory connectionFactory = new ConnectionFactory();
            String amqpUrl = AppConfig.getInstance().getSettings().getRabbitmqUrl();
            if (amqpUrl == null || amqpUrl.length() == 0) {
                Logger.error("Missing \"" + RABBITMQ_URL_PROPERTY + "\".");
                throw new IOException("Missing \"" + RABBITMQ_URL_PROPERTY + "\".");
            }
            connectionFactory.setUri(amqpUrl);
            connectionFactory.setAutomaticRecoveryEnabled(true);
            connectionFactory.setTopologyRecoveryEnabled(true);
            connection = connectionFactory.newConnection();
            sharedConnection = connection;
            sharedChannel = null;
        }
        return connection;
    }

    /**
     * The first check skips the lock in the common case of an open channel; the second check under
     * the lock stops two threads from each opening a channel. Each new channel declares the job
     * queue, so publishing works even if no consumer has declared it yet.
     */
    private static Channel getSharedChannel() throws KeyManagementException, NoSuchAlgorithmException, URISyntaxException, IOException, TimeoutException {
        Channel channel = sharedChannel;
        if (channel == null || !channel.isOpen()) {
            synchronized (channelLock) {
                channel = sharedChannel;  // re-read after acquiring lock
                if (channel == null || !channel.isOpen()) {
                    channel = getSharedConnection().createChannel();
                    channel.queueDeclare(JOB_QUEUE, true, false, false, null);
                    sharedChannel = channel;
                }
            }
        }
        return channel;
    }

    /**
     * Failures are logged and swallowed: the caller gets no exception and the message is not sent
     * or retried here. Clearing sharedChannel makes the next call open a fresh channel.
     */
    public static void postMessageToQueue(String message) {
        Logger.debug("[postMessageToQueue] start");

        try {
            Channel channel = getSharedChannel();
            
            Logger.debug("[postMessageToQueue] channel-ready");

            Logger.info("\n");
            Logger.info("===== postMessageToQueue >>");
            Logger.info(message);
            Logger.info("\n");

            channel.basicPublish(
                "",
                JOB_QUEUE,
                MessageProperties.PERSISTENT_TEXT_PLAIN, //persist message on disk
                message.getBytes(StandardCharsets.UTF_8)
            );

            Logger.debug("[postMessageToQueue] basicPublish-ed");
        } catch (IOException | TimeoutException | KeyManagementException | NoSuchAlgorithmException | URISyntaxException e) {
            Logger.error("Error publishing message: " + e.getMessage());
            e.printStackTrace();
            
            // Reset channel on error so next call will create a new one
            sharedChannel = null;
        }

        Logger.debug("[postMessageToQueue] end");
    }
}
