/*
 * What a WebPlugin asks of the screen hosting it: starting activities for a result, taking focus,
 * and giving the current activity.
 */
package qsbk.app.core.web.ui;

import android.app.Activity;
import android.content.Intent;

import qsbk.app.core.web.plugin.WebPlugin;

public interface WebHost {

    void startActivityForResult(WebPlugin plugin, Intent intent, int requestCode);

    void setFocusPlugin(WebPlugin plugin);

    Activity getCurActivity();
}
