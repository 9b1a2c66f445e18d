/*
 * Dialog that takes its theme from the "ValnonorDialog" style and, once created, shows the
 * "dialog_gift_receive" layout, both looked up by name through MResource.
 */
package com.valnonor.sdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import com.valnonor.sdk.util.MResource;

/**
 * 礼包码
 */
public class GiftReceiveDialog extends AlertDialog {

    protected GiftReceiveDialog(Context context) {
        super(context, MResource.getStyle(context, "ValnonorDialog"));
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set only after super.onCreate, so the layout is loaded when the
        // dialog is first shown, not in the constructor.
        setContentView(MResource.getLayoutId(getContext(), "dialog_gift_receive"));
    }
}
