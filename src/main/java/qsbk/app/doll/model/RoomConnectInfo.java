package qsbk.app.doll.model;

/**
 * Content of message 11: r room id, i server address, c delay in seconds before moving there.
 */
public class RoomConnectInfo {
    public long r;
    public String i;
    public int c;
}
