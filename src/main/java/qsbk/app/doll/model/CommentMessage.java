package qsbk.app.doll.model;

/**
 * A comment (p 1) or a barrage line (p 24) sent by this client: m.c text, m.t barrage type,
 * m.pr barrage price.
 */
public class CommentMessage extends OutgoingMessage {
    public Content m;

    public CommentMessage(int type, long userId) {
        super(type, userId);
    }

    public static class Content {
        public String c;
        public String t;
        public long pr;
    }
}
