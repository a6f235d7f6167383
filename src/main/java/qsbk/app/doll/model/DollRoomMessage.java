package qsbk.app.doll.model;

/**
 * Move to another chat server (11).
 */
public class DollRoomMessage extends LiveMessage {
    public RoomConnectInfo m;

    @Override
    public RoomConnectInfo getLiveMessageContent() {
        return m;
    }
}
