package qsbk.app.doll.model;

import java.util.List;

/**
 * Gift rank (22): m.rd lists the top givers.
 */
public class DollNoticeMessage extends LiveMessage {
    public Content m;

    @Override
    public Content getLiveMessageContent() {
        return m;
    }

    public List<GiftRankItem> getRichData() {
        return m != null ? m.rd : null;
    }

    public static class Content extends LiveMessageContent {
        public List<GiftRankItem> rd;
    }
}
