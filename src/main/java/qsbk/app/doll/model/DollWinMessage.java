package qsbk.app.doll.model;

/**
 * Live statistics (19).
 */
public class DollWinMessage extends LiveMessage {
    public LiveStatistics m;

    @Override
    public LiveStatistics getLiveMessageContent() {
        return m;
    }
}
