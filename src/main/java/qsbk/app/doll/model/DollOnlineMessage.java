package qsbk.app.doll.model;

/**
 * Send result (9).
 */
public class DollOnlineMessage extends LiveMessage {
    public SendResult m;

    @Override
    public SendResult getLiveMessageContent() {
        return m;
    }
}
