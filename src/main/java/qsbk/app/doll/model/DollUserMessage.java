package qsbk.app.doll.model;

/**
 * User notice (10).
 */
public class DollUserMessage extends LiveMessage {
    public LiveMessageContent m;

    @Override
    public LiveMessageContent getLiveMessageContent() {
        return m;
    }
}
