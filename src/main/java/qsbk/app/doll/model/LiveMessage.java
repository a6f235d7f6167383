package qsbk.app.doll.model;

import qsbk.app.core.model.User;

/**
 * A room message as read from the socket. Subclasses carry the content in their own "m" field.
 * Types -1 (system) and -2 (connect notice) are only made locally.
 */
public class LiveMessage {
    public int p;
    public long i;
    public long o;
    public long ci;
    public long sq;
    public long oc;
    public long gc;
    public LoginUser u;

    public int getMessageType() {
        return p;
    }

    public long getSeqId() {
        return sq;
    }

    public long getUserId() {
        return i;
    }

    public long getOrigin() {
        return o;
    }

    public long getClientMessageId() {
        return ci;
    }

    public long getOnlineUserCount() {
        return oc;
    }

    public long getReceivedGiftCount() {
        return gc;
    }

    public Object getLiveMessageContent() {
        return null;
    }

    public String getContent() {
        Object content = getLiveMessageContent();
        return content instanceof LiveMessageContent ? ((LiveMessageContent) content).c : null;
    }

    public LoginUser getUser() {
        return u;
    }

    public void setUser(LoginUser user) {
        u = user;
    }

    public String getUserAvatar() {
        return u != null ? u.av : null;
    }

    public void setUserAvatar(String avatar) {
        if (u != null) {
            u.av = avatar;
        }
    }

    public String getUserAvatarTemplate() {
        return u != null ? u.t : null;
    }

    public int getUserLevel() {
        return u != null ? u.l : 0;
    }

    public int getUserAdmin() {
        return u != null ? u.ad : 0;
    }

    /**
     * The sender as a core User, or null when the message carries no sender.
     */
    public User getConvertedUser() {
        if (u == null) {
            return null;
        }
        User user = new User();
        user.id = i;
        user.origin = o;
        user.name = u.n;
        user.headurl = u.av;
        user.level = u.l;
        return user;
    }

    public boolean isHistoryCommentMessage() {
        return p == 1 && ci == -1;
    }

    public boolean isLoveMessage() {
        return p == 3;
    }

    public boolean isCommentMessage() {
        return p == 1;
    }

    public boolean isConnectMessage() {
        return p == -2;
    }

    private static LiveMessage createLocalMessage(int type, long userId, String text) {
        DollCommonMessage message = new DollCommonMessage();
        message.p = type;
        message.i = userId;
        message.m = new LiveMessageContent();
        message.m.c = text;
        return message;
    }

    public static LiveMessage createSystemMessage(long userId, String text) {
        return createLocalMessage(-1, userId, text);
    }

    public static LiveMessage createConnectMessage(String text) {
        return createLocalMessage(-2, 0, text);
    }

    public static LiveMessage createAnchorSuspendMessage(long userId, String text) {
        return createLocalMessage(17, userId, text);
    }

    public static LiveMessage createCommentLiveMessage(long userId, String text) {
        return createLocalMessage(1, userId, text);
    }

    public static CommentMessage createCommentMessage(long userId, String text) {
        CommentMessage message = new CommentMessage(1, userId);
        message.m = new CommentMessage.Content();
        message.m.c = text;
        return message;
    }

    public static CommentMessage createBarrageMessage(long userId, String text, String type, long price) {
        CommentMessage message = new CommentMessage(24, userId);
        message.m = new CommentMessage.Content();
        message.m.c = text;
        message.m.t = type;
        message.m.pr = price;
        return message;
    }

    public static OutgoingMessage createHeartBeatMessage(long origin) {
        OutgoingMessage message = new OutgoingMessage(0, 0);
        message.o = origin;
        return message;
    }
}
