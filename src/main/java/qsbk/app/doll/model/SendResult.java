package qsbk.app.doll.model;

/**
 * Content of message 9: the server's answer to a sent message; e is the error code, c its text.
 */
public class SendResult extends LiveMessageContent {
    public int e;

    public int getErrorCode() {
        return e;
    }
}
