/*
 * Shows the invite window, where tapping the "re_2" view calls Util.toBox with the context and the
 * key "invite".
 */
package com.valnonor.sdk.window;

import android.content.Context;
import android.view.View;

import com.valnonor.sdk.util.Util;

public class WindowInvite extends BaseWindow {
    public WindowInvite(Context context) {
        super(context);
    }

    @Override
    protected String getLayoutId() {
        return "valnonor_window_invite";
    }

    @Override
    protected void init() {
        findViewById("re_2").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.toBox(mContext,"invite");
            }
        });
    }
}
