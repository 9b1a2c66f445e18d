package com.valnonor.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valnonor.sdk.util.MResource;

/**
 * Dialog in the ValnonorDialog style, built by chained calls; views are named by resource name.
 */
public class BaseDialog extends Dialog {

    protected Context mContext;

    public BaseDialog(Context context) {
        super(context, MResource.getStyle(context, "ValnonorDialog"));
        mContext = context;
    }

    /**
     * Inflates the layout at once, so its views can be read right after.
     */
    public BaseDialog setContentView(String layout) {
        setContentView(MResource.getLayoutId(mContext, layout));
        return this;
    }

    /**
     * Neither back nor an outside tap closes the dialog.
     */
    public BaseDialog setIrrevocable() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        return this;
    }

    public BaseDialog setText(String id, String text) {
        ((TextView) findViewById(id)).setText(text);
        return this;
    }

    public BaseDialog setVisible(String id, boolean visible) {
        findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public BaseDialog setClickListener(String id, final DialogClickListener listener) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(BaseDialog.this, v);
            }
        });
        return this;
    }

    public View findViewById(String id) {
        return findViewById(MResource.getViewId(mContext, id));
    }

    public interface DialogClickListener {
        void onClick(BaseDialog dialog, View v);
    }
}
