/*
 * Serializable description of one live room, carrying its stream addresses, cover, author and, for
 * some rooms, a doll detail block.
 */
package qsbk.app.core.model;

import java.io.Serializable;

public class CommonVideo implements Serializable {

    public long room_id;
    public String stream_id;
    public int live_type;
    public User author;
    public DollData doll_detail;
    public String thumb_url;
    public String audio_url;
    public String pull_url;

    /**
     * A room counts as a doll room exactly when the doll details object is present.
     */
    public boolean isDollRoom() {
        return doll_detail != null;
    }

    public boolean isPCLive() {
        // Only live type 1 is treated as a PC live; every other value is not.
        return live_type == 1;
    }

    public String getThumbUrl() {
        return thumb_url;
    }

    public String getAuthorAvatar() {
        // Null both when no author is attached and when the author has no avatar URL.
        return author != null ? author.headurl : null;
    }

    public String getAudioUrl() {
        return audio_url;
    }

    public String getPullUrl() {
        return pull_url;
    }
}
