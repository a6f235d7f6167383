package qsbk.app.doll.model;

/**
 * Broadcast (89). Also keeps the round this client plays, shared across the room.
 */
public class DollBroadcastMessage extends LiveMessage {
    private static long sRoundId;

    public LiveMessageContent m;

    @Override
    public LiveMessageContent getLiveMessageContent() {
        return m;
    }

    public static long getRoundId() {
        return sRoundId;
    }

    public static void setRoundId(long roundId) {
        sRoundId = roundId;
    }
}
