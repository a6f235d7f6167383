package qsbk.app.doll.model;

/**
 * Content of message 19: i online users, c gifts, d duration, v likes.
 */
public class LiveStatistics {
    public long i;
    public long c;
    public long d;
    public long v;
}
