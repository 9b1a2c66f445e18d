/*
 * Builds a sliding panel shown as an application-attached dialog window, sized and animated by
 * screen orientation: a 430 dp bottom sheet in portrait, a 375 dp left side panel otherwise. Both
 * constructors inflate the subclass's named layout into a new FrameLayout, add it to the
 * WindowManager, register the window with UConstants, then call the subclass's init and slide the
 * panel in. dismiss slides the panel back out and removes the window when the animation ends,
 * while remove takes it out at once. Subclasses look up views by resource name through
 * findViewById and can drop repeated clicks with checkClick.
 */
package com.valnonor.sdk.window;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.domain.WindowMessage;
import com.valnonor.sdk.util.DimensionUtil;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.UConstants;

public abstract class BaseWindow {
    protected Context mContext;
    /**
     * rootView is the FrameLayout created in the constructor, not the inflated layout; the
     * layout's own root is its child 0, which initWindow, showAnim and dismiss cast and animate.
     */
    protected View rootView;
    private WindowManager mWindowManager;
    private WindowMessage windowMessage;
    /**
     * True only for ORIENTATION_PORTRAIT; landscape and any other orientation value leave it
     * false, so they get the landscape size and animations.
     */
    private boolean portrait;

    public BaseWindow(Context context) {
        this.mContext = context;

        // With attachToRoot true, inflate returns the passed FrameLayout, so that frame, holding
        // the layout as its single child, becomes rootView.
        View view = LayoutInflater.from(context).inflate(MResource.getLayoutId(context, getLayoutId()), new FrameLayout(context), true);

        rootView = view;
        // Taps that reach the outer frame, not consumed by a clickable view inside the panel, go
        // to UConstants.removeAllWindows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UConstants.removeAllWindows();
            }
        });
        Configuration mConfiguration = this.mContext.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            portrait = false;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            portrait = true;
        }

        // portrait must already be set here, because setSize reads it while the window is being
        // added.
        initWindow();

        if (findViewById("iv_back") != null) {
            findViewById("iv_back").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }
        UConstants.addWindow(this);
        // init runs inside the base constructor, before the subclass's field initializers and
        // constructor body; a subclass field with an initializer is overwritten after init
        // returns.
        init();
        showAnim();
    }

    public BaseWindow(Context context, WindowMessage windowMessage) {
        this.mContext = context;

        View view = LayoutInflater.from(context).inflate(MResource.getLayoutId(context, getLayoutId()), new FrameLayout(context), true);

        rootView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UConstants.removeAllWindows();
            }
        });

        Configuration mConfiguration = this.mContext.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            portrait = false;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            portrait = true;
        }

        // Only this constructor sets windowMessage; a window built with the one-argument
        // constructor sends nothing on dismiss.
        this.windowMessage = windowMessage;
        initWindow();

        if (findViewById("iv_back") != null) {
            findViewById("iv_back").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }
        UConstants.addWindow(this);
        init();
        showAnim();
    }

    private void initWindow() {
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        //设置LayoutParams相关参数

        //flags和format在下面重新设置
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        layoutParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_TOUCH_MODAL passes touches outside the window's bounds on to the windows behind
        // it instead of holding them here.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        //add the view to the window;
        mWindowManager.addView(rootView, layoutParams);

        // The cast relies on rootView being the constructor's FrameLayout; child 0 was inflated
        // into a FrameLayout, so its params are FrameLayout.LayoutParams.
        FrameLayout frameLayout = (FrameLayout) rootView;
        View childAt = frameLayout.getChildAt(0);
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) childAt.getLayoutParams();
        setSize(flp);
    }

    /**
     * Portrait gives a full-width sheet 430 dp tall, landscape a full-height panel 375 dp wide;
     * showAnim and dismiss slide by the same two distances, so changing one size means changing
     * the matching animation.
     */
    private void setSize(ViewGroup.LayoutParams layoutParams) {
        if (portrait) {
            layoutParams.height = DimensionUtil.dp2px(mContext, 430);
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.width = DimensionUtil.dp2px(mContext, 375);
        }
    }

    protected abstract String getLayoutId();

    protected abstract void init();

    /**
     * Resolves the name through MResource.getViewId; the result is null when the layout has no
     * such view and is cast to whatever type the caller assigns.
     */
    public <V extends View> V findViewById(String id) {
        return rootView.findViewById(MResource.getViewId(getRootView().getContext(), id));
    }

    /**
     * Requires the named view to exist and to be a TextView.
     */
    protected void setText(String viewId, String text) {
        ((TextView) findViewById(viewId)).setText(text);
    }

    //隐藏软键盘
    protected void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) {
            // Uses rootView's window token, so it only has an effect while the window is attached.
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }

    }

    public Context getContext() {
        return mContext;
    }

    protected View getRootView() {
        return rootView;
    }

    /**
     * Portrait slides the panel up from 430 dp below its place, landscape in from 375 dp to the
     * left, each over 300 ms; fill-after holds it at the end position.
     */
    public void showAnim() {
        TranslateAnimation anim;
        if (portrait) {
            anim = new TranslateAnimation(0, 0, DimensionUtil.dp2px(mContext, 430), 0);
        } else {
            anim = new TranslateAnimation(-DimensionUtil.dp2px(mContext, 375), 0, 0, 0);
        }
        anim.setDuration(300);
        anim.setFillEnabled(true);//设置为true--会执行动画效果。
        anim.setFillAfter(true);//设置动画
        ((FrameLayout) rootView).getChildAt(0).startAnimation(anim);
    }

    public void dismiss() {

        // Cleared first so a tap on the frame during the 300 ms exit animation does not also reach
        // removeAllWindows.
        getRootView().setOnClickListener(null);
        if (windowMessage != null)
            windowMessage.sendmessage("1");
        TranslateAnimation anim;
        // Mirror of showAnim: the panel ends 430 dp lower or 375 dp to the left and is held there
        // by fill-after until the view is removed.
        if (portrait) {
            anim = new TranslateAnimation(0, 0, 0, DimensionUtil.dp2px(mContext, 430));
        } else {
            anim = new TranslateAnimation(0, -DimensionUtil.dp2px(mContext, 375), 0, 0);
        }
        anim.setDuration(300);
        anim.setFillEnabled(true);//设置为true--会执行动画效果。
        anim.setFillAfter(true);//设置动画
        ((FrameLayout) rootView).getChildAt(0).startAnimation(anim);

        // Attached after startAnimation yet still gets the end event, because the animation only
        // starts running on a later frame.
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // mWindowManager is nulled here and in remove, so each window can be removed only
                // once, by either path.
                mWindowManager.removeView(getRootView());
                mWindowManager = null;
                UConstants.removeWindow();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    public void remove() {
        mWindowManager.removeView(getRootView());
        mWindowManager = null;
    }

    /**
     * Null or empty text shows nothing.
     */
    public void toast(CharSequence s) {
        if (!TextUtils.isEmpty(s))
            Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
    }

    /**
     * Every named view must exist; with no ids nothing is set.
     */
    protected void setOnClickListener(View.OnClickListener clickListener, String... ids) {
        for (String id : ids)
            findViewById(id).setOnClickListener(clickListener);
    }

    //由于各种原因的点击事件重复
    private long lastClickTime = 0;

    /**
     * Returns true for a click within 1000 ms of the last accepted one and leaves lastClickTime
     * unchanged: with lastClickTime 10000, a click at 10600 returns true, one at 11200 returns
     * false and stores 11200.
     */
    public boolean checkClick() {
        long currentTime = System.currentTimeMillis();
        Logger.msg("currentTime: " + currentTime + "\tlastClickTime: " + lastClickTime);
        if (currentTime - lastClickTime < 1000) {
            return true;
        } else {
            lastClickTime = currentTime;
            return false;
        }
    }
}
