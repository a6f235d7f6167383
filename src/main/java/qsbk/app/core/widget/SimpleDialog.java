/*
 * Builds a plain alert dialog from a style, a message and up to two button labels. build() wraps
 * the builder in a DialogFragment, whose onCreateDialog calls back onBuildDialog. Subclasses
 * change what a button does by overriding the two click methods, which by default only dismiss the
 * fragment.
 */
package qsbk.app.core.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class SimpleDialog {

    /**
     * A message with a positive and an optional negative button; shown by AppManager.showDialogFragment.
     */
    public static class Builder {

        /**
         * A theme resource passed straight to AlertDialog.Builder.
         */
        protected int mStyle;
        protected String mMessage;
        protected String mPositiveAction;
        protected String mNegativeAction;

        public Builder(int style) {
            mStyle = style;
        }

        public Builder message(String message) {
            mMessage = message;
            return this;
        }

        public Builder positiveAction(String action) {
            mPositiveAction = action;
            return this;
        }

        public Builder negativeAction(String action) {
            mNegativeAction = action;
            return this;
        }

        /**
         * Runs from the positive button's click listener; an override that still wants the dialog
         * closed must dismiss the fragment itself.
         */
        public void onPositiveActionClicked(DialogFragment fragment) {
            fragment.dismiss();
        }

        public void onNegativeActionClicked(DialogFragment fragment) {
            fragment.dismiss();
        }

        public DialogFragment build() {
            return DialogFragment.newInstance(this);
        }

        protected Dialog onBuildDialog(Context context, final DialogFragment fragment) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, mStyle).setMessage(mMessage);
            // A null label leaves that button out, so a builder with no actions shows only the
            // message.
            if (mPositiveAction != null) {
                builder.setPositiveButton(mPositiveAction, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onPositiveActionClicked(fragment);
                    }
                });
            }
            if (mNegativeAction != null) {
                builder.setNegativeButton(mNegativeAction, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onNegativeActionClicked(fragment);
                    }
                });
            }
            return builder.create();
        }
    }
}
