package qsbk.app.doll.model;

/**
 * Text content of a message.
 */
public class LiveMessageContent {
    public String c;
}
