package qsbk.app.doll.model;

/**
 * Round result notice (21, 51).
 */
public class DollResultMessage extends LiveMessage {
    public LiveMessageContent m;

    @Override
    public LiveMessageContent getLiveMessageContent() {
        return m;
    }
}
