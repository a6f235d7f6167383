package qsbk.app.doll.model;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A message this client sends. ci is given at creation, unique and increasing in the process,
 * so the server's echo can be matched with the sent queue.
 */
public class OutgoingMessage {
    private static final AtomicLong sClientMessageId = new AtomicLong(System.currentTimeMillis());

    public int p;
    public long i;
    public long o;
    public long ci;

    public OutgoingMessage() {
        ci = sClientMessageId.incrementAndGet();
    }

    public OutgoingMessage(int type, long userId) {
        this();
        p = type;
        i = userId;
    }

    public int getMessageType() {
        return p;
    }

    public long getClientMessageId() {
        return ci;
    }
}
