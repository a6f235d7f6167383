package qsbk.app.doll.model;

/**
 * Answer of /select: the chat room id, its server address, the room's system message and status.
 */
public class LiveRoom {
    public long roomID;
    public String srvIP;
    public String sys_msg;
    public RoomStatus room_status;

    public static class RoomStatus {
        public int status;
        public String message;
    }
}
