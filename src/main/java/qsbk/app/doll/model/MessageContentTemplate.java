package qsbk.app.doll.model;

/**
 * Text with a picture: p is the picture path, expanded through the image template named by t.
 */
public class MessageContentTemplate extends LiveMessageContent {
    public String t;
    public String p;
}
