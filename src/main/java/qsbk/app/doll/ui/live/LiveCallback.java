package qsbk.app.doll.ui.live;

import qsbk.app.core.model.User;

/**
 * What the room's animation views ask of the room: whether messages come too fast (or the device
 * is weak) for heavy animations, and a click on an animated user.
 */
public interface LiveCallback {

    boolean isMessageOverloadOrLowDevice();

    boolean isMessageOverload();

    void onAnimAvatarClick(User user);
}
