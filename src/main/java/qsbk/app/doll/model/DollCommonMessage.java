package qsbk.app.doll.model;

/**
 * Local notices and every room type without its own class.
 */
public class DollCommonMessage extends LiveMessage {
    public LiveMessageContent m;

    @Override
    public LiveMessageContent getLiveMessageContent() {
        return m;
    }
}
