/*
 * Acts as a RabbitMQ consumer on a channel and passes each message to ProcessVPPJobProcessor. It
 * raises that class's static taskRunning flag while a delivery is handled, so the flag tells
 * whether work is in progress.
 */
package app.biz;

import java.io.IOException;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;

import projectquery.ProcessVPPJobProcessor;

/**
 * Hands each delivery of the job queue to the processor, with taskRunning set while it runs. A
 * delivery that arrives after INT/TERM is left unacked, so the broker hands it out again once the
 * channel closes.
 */
public class JobConsumer extends DefaultConsumer {
    private final ProcessVPPJobProcessor processor;

    public JobConsumer(ProcessVPPJobProcessor processor, Channel channel) {
        super(channel);
        this.processor = processor;
    }

    @Override
    public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body) throws IOException {
        // The flag is raised before the shutdown check, so it is set for the whole call, even for
        // a delivery that is skipped.
        ProcessVPPJobProcessor.taskRunning.set(true);
        try {
            // A skipped delivery is neither processed nor acknowledged here.
            if (!ProcessVPPJobProcessor.shutdownRequested.get()) {
                processor.handleDelivery(consumerTag, envelope, properties, body);
            }
        } finally {
            ProcessVPPJobProcessor.taskRunning.set(false);
        }
    }
}
