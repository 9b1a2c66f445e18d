/*
 * Static helpers that the SDK's windows share. Images are fetched over HTTP on the shared
 * ThreadPoolManager pool, optionally clipped to a circle or rounded rectangle there, then set on
 * the ImageView through a main-looper Handler. The other helpers open a WebWindow, start the box
 * app through its URL scheme, check whether a package is installed, put text on the clipboard, and
 * read and write strings in one private SharedPreferences file.
 */
package com.valnonor.sdk.util;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.valnonor.sdk.window.WebWindow;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class Util {

    /**
     * Loads the image over HTTP off the main thread and sets it on the main thread. type 0 shows
     * it as it is, 1 round (the avatar), 2 with rounded corners.
     */
    public static void loadImage(String url, ImageView imageView, int type) {
        // Passes a null cache, so the main overload skips its cache write.
        loadImage(url, imageView, type, null, 0);
    }

    /**
     * As above; the loaded bitmap also fills slot position of cache, so a rebound row reuses it.
     */
    public static void loadImage(final String url, final ImageView imageView, final int type, final List<Bitmap> cache, final int position) {
        // A null or empty url starts no task, and the view keeps whatever it showed.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ThreadPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    InputStream in = connection.getInputStream();
                    Bitmap loaded = BitmapFactory.decodeStream(in);
                    in.close();
                    // decodeStream gives null for data it cannot decode. Nothing is then posted,
                    // and the view keeps its old image.
                    if (loaded == null) {
                        return;
                    }
                    // For type 1 the radius is half the shorter side. For example, a 200x120
                    // bitmap gets 60, so a square image becomes a circle and a wider one a pill.
                    // Any type other than 0 or 1 gets a fixed 12-pixel corner.
                    final Bitmap bitmap = type == 0 ? loaded : clip(loaded, type == 1 ? Math.min(loaded.getWidth(), loaded.getHeight()) / 2f : 12f);
                    // Decoding and clipping happen on the pool thread. The view and the cache list
                    // are touched only on the main thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // A position at or past the list's size skips the cache write, but the
                            // image is still set.
                            if (cache != null && position < cache.size()) {
                                cache.set(position, bitmap);
                            }
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    // Any failure, from connecting to decoding, is only logged, and the view is
                    // left unchanged.
                    Logger.msg("loadImage " + url + ": " + e);
                }
            }
        });
    }

    /**
     * Draws the source through a clamped BitmapShader into a same-sized ARGB_8888 bitmap, so
     * pixels outside the rounded rectangle stay transparent.
     */
    private static Bitmap clip(Bitmap source, float radius) {
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        return out;
    }

    public static void openWeb(Context context, String title, String url) {
        new WebWindow(context, title, url);
    }

    /**
     * Opens the box app at the given route; tells the user when the app is missing.
     */
    public static void toBox(Context context, String type) {
        try {
            // type is appended as given. Callers can therefore add parameters through it, as with
            // buy_detail&transform_id=7.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("yangtuobox://?type=" + type));
            // NEW_TASK lets a context that is not an activity start the app.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "未检测到羊托游APP，请先下载安装", Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks only for basic package info. A missing package throws
            // NameNotFoundException, which becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void Copy(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label is a fixed string. Only the text is what gets pasted.
        clipboard.setPrimaryClip(ClipData.newPlainText("simple text", text));
    }

    public static void saveSP(Context context, String key, String value) {
        // apply writes to disk asynchronously, but getSP in the same process sees the new value at
        // once.
        context.getSharedPreferences("valnonor_sdk", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getSP(Context context, String key) {
        // A key never saved reads as the empty string.
        return context.getSharedPreferences("valnonor_sdk", Context.MODE_PRIVATE).getString(key, "");
    }
}
