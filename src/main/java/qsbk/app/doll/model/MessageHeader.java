package qsbk.app.doll.model;

/**
 * The first read of a socket frame: only the type, which picks the message class.
 */
public class MessageHeader {
    public int p;
}
