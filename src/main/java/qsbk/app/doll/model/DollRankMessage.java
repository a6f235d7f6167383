package qsbk.app.doll.model;

/**
 * A barrage line (24): m.c text, m.t barrage type, m.pr price.
 */
public class DollRankMessage extends LiveMessage {
    public Content m;

    @Override
    public Content getLiveMessageContent() {
        return m;
    }

    public static class Content extends LiveMessageContent {
        public String t;
        public long pr;
    }
}
