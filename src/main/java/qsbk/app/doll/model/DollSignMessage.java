package qsbk.app.doll.model;

/**
 * Balance (14): m.b is the user's doll balance.
 */
public class DollSignMessage extends LiveMessage {
    public Content m;

    @Override
    public Content getLiveMessageContent() {
        return m;
    }

    public long getDollBalance() {
        return m.b;
    }

    public static class Content extends LiveMessageContent {
        public long b;
    }
}
