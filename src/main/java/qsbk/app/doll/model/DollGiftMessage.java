package qsbk.app.doll.model;

/**
 * Gift (85).
 */
public class DollGiftMessage extends LiveMessage {
    public LiveMessageContent m;

    @Override
    public LiveMessageContent getLiveMessageContent() {
        return m;
    }
}
