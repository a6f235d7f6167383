package qsbk.app.core.web.plugin;

import android.content.Intent;

/**
 * A web page plugin; activities it starts through its WebHost hand their result back here.
 */
public abstract class WebPlugin {

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
