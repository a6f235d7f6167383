/*
 * Keeps the builder only in the field that newInstance sets, and onCreateDialog hands the whole
 * dialog to the builder, passing itself so button clicks can dismiss it.
 */
package qsbk.app.core.widget;

import android.app.Dialog;
import android.os.Bundle;

/**
 * Shows the dialog of a SimpleDialog.Builder.
 */
public class DialogFragment extends android.support.v4.app.DialogFragment {

    private SimpleDialog.Builder mBuilder;

    public static DialogFragment newInstance(SimpleDialog.Builder builder) {
        DialogFragment fragment = new DialogFragment();
        fragment.mBuilder = builder;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return mBuilder.onBuildDialog(getActivity(), this);
    }
}
