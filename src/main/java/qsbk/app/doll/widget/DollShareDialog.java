package qsbk.app.doll.widget;

/**
 * Sharing of a doll round. The room clears the redirect url when a new round starts.
 */
public class DollShareDialog {
    public static String mShareRedirectUrl;
}
