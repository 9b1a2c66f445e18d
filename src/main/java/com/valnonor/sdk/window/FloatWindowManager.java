/*
 * Shows a draggable floating icon in its own application window and docks it at the nearer side
 * edge. One lazily created manager inflates the layout hidden, adds it to the WindowManager once,
 * and afterwards only toggles its visibility. The touch listener moves the window with the finger
 * and on release docks it half off-screen at the left or right. A long press reveals a side view
 * for 2 seconds, goneview on the left or goneview1 on the right, and tapping it removes the icon
 * and clears the singleton. A plain tap opens WindowHome and hides the icon. The listeners share
 * ismover, left and wmParams.
 */
package com.valnonor.sdk.window;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.valnonor.sdk.util.DimensionUtil;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.UConstants;

public class FloatWindowManager {

    private static FloatWindowManager INSTANCE;

    private final Context mContext;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams wmParams;
    private View floatLayout;
    /**
     * Set once the finger passes the touch slop in the current gesture and reset on ACTION_DOWN;
     * read on ACTION_UP and by the long-click listener.
     */
    private boolean ismover = false;
    /**
     * Recomputed on every touch event from the finger's x position; also copied to
     * UConstants.LEFT_WINDOW on release.
     */
    private boolean left = true;
    private float downX;
    private float downY;

    /**
     * Screen size read once in init; docking and clamping keep using these values for the
     * manager's lifetime.
     */
    private int width;
    private int height;
    private View.OnTouchListener listener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // With width 1080, rawX 400 gives left true and rawX 700 gives false.
            left = event.getRawX() < width / 2;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ismover = false;
                    downX = event.getRawX();
                    downY = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Past the touch slop the touch is a drag: the pending long press is cancelled.
                    int slop = ViewConfiguration.get(mContext).getScaledTouchSlop();
                    if (Math.abs(event.getRawX() - downX) > slop || Math.abs(event.getRawY() - downY) > slop) {
                        ismover = true;
                        v.cancelLongPress();
                    }
                    // Centers the icon on the finger using the size measured in initFloatView.
                    wmParams.x = (int) event.getRawX() - v.getMeasuredWidth() / 2;
                    wmParams.y = (int) event.getRawY() - v.getMeasuredHeight() / 2;
                    //刷新
                    mWindowManager.updateViewLayout(floatLayout, wmParams);
                    break;
                case MotionEvent.ACTION_UP:
                    UConstants.LEFT_WINDOW = left;
                    if (left) {
                        // Docks half the icon past the left edge: an icon 120 px wide gives x =
                        // -60.
                        wmParams.x = -v.getWidth() / 2;
                    } else {
                        // On the right the icon also hangs half off-screen, e.g. screen 1080 and
                        // icon 120 give x 1020; while goneview1 shows it sits 65 dp further in, so
                        // at density 3 x = 1080 - (195 + 60) = 825.
                        if (findViewById("goneview1").getVisibility() == View.VISIBLE) {
                            wmParams.x = width - (DimensionUtil.dp2px(mContext, 65) + v.getWidth() / 2);
                        } else {
                            wmParams.x = width - v.getWidth() / 2;
                        }
                    }

                    // Keeps the icon vertically on screen: a negative y becomes 0, and with screen
                    // height 1920 and measured height 120 a y of 1900 becomes 1800.
                    if (wmParams.y < 0) {
                        wmParams.y = 0;
                    } else {
                        wmParams.y = Math.min(height - v.getMeasuredHeight(), wmParams.y);
                    }
                    mWindowManager.updateViewLayout(floatLayout, wmParams);
                    break;
            }
            // ACTION_UP after a drag is consumed, so ivFloat's click listener does not fire; every
            // other event goes on to the click and long-click listeners.
            if (ismover && event.getAction() == MotionEvent.ACTION_UP) {
                v.setPressed(false);
                return true;
            }
            return false;
        }
    };

    private FloatWindowManager(Context activity) {
        this.mContext = activity;
        init();
    }

    /**
     * Returns the existing manager when there is one; the context is used only to build a new
     * manager, which happens again only after removeFloatView clears INSTANCE.
     */
    public static FloatWindowManager getInstance(Context activity) {
        if (INSTANCE == null) {
            synchronized (FloatWindowManager.class) {
                INSTANCE = new FloatWindowManager(activity);
            }
        }
        return INSTANCE;
    }

    /**
     * 初始化　window 样式
     */
    private void init() {
        Logger.msg("初始化悬浮窗");
        width = DimensionUtil.getWidth(mContext);
        height = DimensionUtil.getHeight(mContext);

        wmParams = new WindowManager.LayoutParams();

        // 取得系统窗口
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        //设置window type

        wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;

        // 设置图片格式，效果为背景透明
        wmParams.format = PixelFormat.RGBA_8888;

        //设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）

        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

        //设置浮动窗口的初始位置
        wmParams.gravity = Gravity.START | Gravity.TOP;

        //设置悬浮窗口位置和长宽数据

        wmParams.x = 0;
        // Starts at the left edge 500 px down; FLAG_LAYOUT_NO_LIMITS set above lets later negative
        // x values push the window past the screen edge.
        wmParams.y = 500;

        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //获取浮动窗口视图所在布局
        floatLayout = inflater.inflate(MResource.getIdByName(mContext, "layout", "valnonor_view_float"), null);

        // Added hidden; showFloatView makes it visible only while UConstants.SHOW_WINDOW is true.
        floatLayout.setVisibility(View.GONE);

        mWindowManager.addView(floatLayout, wmParams);

        initFloatView();
    }

    private void initFloatView() {
        ImageView ivFloat = findViewById("iv_float");
        // Measured once with unspecified bounds so getMeasuredWidth and getMeasuredHeight are
        // already set when the first drag reads them.
        floatLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        ivFloat.setOnTouchListener(listener);
        ivFloat.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Ignored during a drag or while either side view is already shown, so a second
                // long press cannot queue another delayed hide or another 65 dp shift.
                if (ismover || findViewById("goneview1").getVisibility() == View.VISIBLE || findViewById("goneview").getVisibility() == View.VISIBLE)
                    return true;

                findViewById("goneview1").setVisibility(left ? View.GONE : View.VISIBLE);
                findViewById("goneview").setVisibility(left ? View.VISIBLE : View.GONE);

                if (left)
                    findViewById("goneview").postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Skipped after removeFloatView, which nulls floatLayout; a newer
                            // manager may already be INSTANCE.
                            if (floatLayout != null) {
                                findViewById("goneview").setVisibility(View.GONE);
                            }
                        }
                    }, 2000);
                else
                    findViewById("goneview1").postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (floatLayout != null) {
                                findViewById("goneview1").setVisibility(View.GONE);
                                // Undoes the 65 dp shift made when goneview1 was shown, returning
                                // the icon to its docked right-edge place.
                                wmParams.x = wmParams.x + DimensionUtil.dp2px(mContext, 65);
                                mWindowManager.updateViewLayout(floatLayout, wmParams);
                            }
                        }
                    }, 2000);

                if (!left) {
                    // On the right the icon moves 65 dp further in to leave room for goneview1,
                    // using the same formula as ACTION_UP.
                    wmParams.x = width - (DimensionUtil.dp2px(mContext, 65) + view.getWidth() / 2);
                    mWindowManager.updateViewLayout(floatLayout, wmParams);
                }

                return true;
            }
        });
        findViewById("goneview").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeFloatView();
            }
        });
        findViewById("goneview1").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeFloatView();
            }
        });
        ivFloat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hides the icon; the manager and its window stay, so showFloatView can bring
                // it back.
                new WindowHome(mContext);
                hideFloatView();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private <V extends View> V findViewById(String id) {
        // Resolves the name with MResource.getIdByName under type "id"; null if the layout has no
        // such view, cast unchecked to the caller's type.
        return (V) floatLayout.findViewById(MResource.getIdByName(mContext, "id", id));
    }

    /**
     * 显示悬浮窗
     */
    public void showFloatView() {
        // Does nothing after removeFloatView or while UConstants.SHOW_WINDOW is false.
        if (floatLayout != null && UConstants.SHOW_WINDOW)
            floatLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏悬浮窗
     */
    public void hideFloatView() {
        if (floatLayout != null)
            floatLayout.setVisibility(View.GONE);
    }

    /**
     * 移除悬浮窗
     */
    public void removeFloatView() {
        // Runs at most once per manager, since floatLayout becomes null; clearing INSTANCE makes
        // the next getInstance build a new manager and window, and delayed hides still pending
        // find floatLayout null and skip.
        mWindowManager.removeView(floatLayout);
        floatLayout = null;
        INSTANCE = null;
    }
}
