package qsbk.app.doll.model;

/**
 * Room state (13); only the normal type (t 0) is shown.
 */
public class DollStateMessage extends LiveMessage {
    public Content m;

    @Override
    public Content getLiveMessageContent() {
        return m;
    }

    public boolean isNormalType() {
        return m.t == 0;
    }

    public static class Content extends LiveMessageContent {
        public int t;
    }
}
