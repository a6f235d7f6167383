package qsbk.app.doll.model;

/**
 * Comment (1).
 */
public class DollBaseMessage extends LiveMessage {
    public LiveMessageContent m;

    @Override
    public LiveMessageContent getLiveMessageContent() {
        return m;
    }
}
