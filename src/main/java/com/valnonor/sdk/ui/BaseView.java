/*
 * Base for SDK views built from a layout looked up by name. The constructor inflates the
 * subclass's layout into rootView. The helpers find child views by name through MResource, set
 * text and click listeners, hide the keyboard, show short toasts and filter repeated clicks.
 */
package com.valnonor.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;

/**
 * BaseView View抽象类 仅作封装使用
 */
public abstract class BaseView {

    protected View rootView;

    protected LayoutInflater inflater;

    protected Activity mContext;

    /**
     * Time of the last accepted click, in milliseconds; it starts at 0, so the first click is
     * always accepted.
     */
    private long lastClickTime = 0;

    public BaseView(Activity context) {
        mContext = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // getLayoutId is called from this constructor before subclass fields are initialized, so
        // it must return a name without relying on subclass state. Inflating with a null parent
        // leaves the root's layout_ attributes unapplied.
        rootView = inflater.inflate(
                MResource.getLayoutId(context, getLayoutId()), null);
    }

    /**
     * 子类提供该BaseView对应的布局文件名称
     */
    protected abstract String getLayoutId();

    public View getRootView() {
        return rootView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findViewById(String viewName) {
        // The cast is unchecked, so a wrong target type fails with ClassCastException at the
        // caller's assignment.
        return (V) rootView.findViewById(MResource.getViewId(rootView.getContext(), viewName));
    }

    /**
     * 隐藏软键盘
     */
    protected void hideSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {

            inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }
    }

    /**
     * Toast
     */
    protected void toast(CharSequence charSequence) {
        if (charSequence == null) charSequence = "";
        Toast.makeText(mContext, charSequence, Toast.LENGTH_SHORT).show();
    }


    /**
     * 设置指定TextView的文本
     */
    protected void setText(String id, String message) {
        TextView textView = (TextView) findViewById(id);
        textView.setText(message);
    }

    /**
     * 为多个View设置同一个点击监听
     */
    protected void setOnClickListener(View.OnClickListener onClickListener, String... ids) {
        for (String id : ids) {
            View view = findViewById(id);
            view.setOnClickListener(onClickListener);
        }
    }
    /**
     * 500毫秒内重复点击时返回true
     */
    public boolean checkClick() {
        // Fast clicks do not move lastClickTime, so the 500 ms window counts from the last
        // accepted click: clicks at 1000, 1300 and 1600 give false, true, false.
        boolean fastClick = false;
        long time = System.currentTimeMillis();
        Logger.msg("currentTime: " + time + "\tlastClickTime: " + lastClickTime);
        if (time - lastClickTime < 500) {
            fastClick = true;
        } else {
            lastClickTime = time;
        }
        return fastClick;
    }
}
