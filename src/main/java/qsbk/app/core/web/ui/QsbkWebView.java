/*
 * A WebView whose onDestroy takes it out of its parent ViewGroup before stopping the load and
 * destroying it, so it is no longer in the view tree when destroyed.
 */
package qsbk.app.core.web.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;

public class QsbkWebView extends WebView {

    public QsbkWebView(Context context) {
        super(context);
    }

    public QsbkWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onDestroy() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        stopLoading();
        destroy();
    }
}
