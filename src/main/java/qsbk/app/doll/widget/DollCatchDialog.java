/*
 * Builds and shows the dialog for a won round in one step: launch does nothing for a null or
 * finishing activity, and otherwise creates the dialog through the private constructor and shows
 * it. The picture, the description and the video line are each hidden when their value is empty;
 * the video path is put into a string resource format. The OK button dismisses the dialog.
 */
package qsbk.app.doll.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import qsbk.app.core.utils.AppManager;
import qsbk.app.doll.R;

/**
 * The "caught!" dialog of a won round: the doll's name, picture and description, and where the
 * round's screen recording is kept, if there is one.
 */
public class DollCatchDialog extends Dialog {

    private DollCatchDialog(Context context, String name, String picture, String describe, String videoPath) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.doll_catch_dialog);
        // The transparent window background lets the layout's own background give the dialog its
        // shape.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ((TextView) findViewById(R.id.doll_catch_dialog_name)).setText(name);
        ImageView pictureView = (ImageView) findViewById(R.id.doll_catch_dialog_picture);
        if (!TextUtils.isEmpty(picture)) {
            AppManager.getInstance().getImageProvider().loadImage(pictureView, picture);
        } else {
            pictureView.setVisibility(View.GONE);
        }
        setOptionalText(R.id.doll_catch_dialog_describe, describe);
        // An empty path passes null, which hides the video line; otherwise the path is formatted
        // into the resource string.
        setOptionalText(R.id.doll_catch_dialog_video,
                TextUtils.isEmpty(videoPath) ? null : context.getString(R.string.doll_catch_dialog_video, videoPath));
        findViewById(R.id.doll_catch_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Null or empty text hides the view; otherwise the text is set and the view keeps its layout
     * visibility.
     */
    private void setOptionalText(int id, String text) {
        TextView view = (TextView) findViewById(id);
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
        }
    }

    public static void launch(Activity activity, String name, String picture, String describe, String videoPath) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new DollCatchDialog(activity, name, picture, describe, videoPath).show();
    }
}
