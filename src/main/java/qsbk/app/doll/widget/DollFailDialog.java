/*
 * A no-title dialog with a transparent window background that inflates its own layout and
 * dismisses itself from its close button; callers create and show it.
 */
package qsbk.app.doll.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import qsbk.app.doll.R;

/**
 * Tells the player that the round's catch failed.
 */
public class DollFailDialog extends Dialog {

    public DollFailDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.doll_fail_dialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        findViewById(R.id.doll_fail_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
