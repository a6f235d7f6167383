package qsbk.app.doll.model;

/**
 * Global gift tip (91): text with a picture path expanded through the image templates.
 */
public class DollTipMessage extends LiveMessage {
    public MessageContentTemplate m;

    @Override
    public MessageContentTemplate getLiveMessageContent() {
        return m;
    }
}
