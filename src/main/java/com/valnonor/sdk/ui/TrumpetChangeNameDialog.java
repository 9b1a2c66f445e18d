package com.valnonor.sdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import com.valnonor.sdk.util.MResource;

/**
 * Shows the dialog_gift_receive layout in the ValnonorDialog style. It binds no views or listeners.
 */
public class TrumpetChangeNameDialog extends AlertDialog {
    protected TrumpetChangeNameDialog(Context context) {
        super(context, MResource.getStyle(context, "ValnonorDialog"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayoutId(getContext(), "dialog_gift_receive"));
    }
}
