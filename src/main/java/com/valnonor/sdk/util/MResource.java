/*
 * Every lookup goes through getIdByName, which asks Resources.getIdentifier for a name of the
 * given type in the app's package; the other methods only fix the type.
 */
package com.valnonor.sdk.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Finds the SDK's resources by name, so the SDK works whatever package the game merges them into.
 */
public class MResource {

    public static int getIdByName(Context context, String type, String name) {
        // Returns 0 when nothing matches, so a wrong name fails later, at the inflate or view
        // lookup that uses the id.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getIdByName(context, "layout", name);
    }

    public static int getViewId(Context context, String name) {
        return getIdByName(context, "id", name);
    }

    public static int getStyle(Context context, String name) {
        return getIdByName(context, "style", name);
    }

    public static int getColor(Context context, String name) {
        // With an id of 0, getColor and getDrawable throw Resources.NotFoundException.
        return context.getResources().getColor(getIdByName(context, "color", name));
    }

    public static Drawable getDrawable(Context context, String name) {
        return context.getResources().getDrawable(getIdByName(context, "drawable", name));
    }
}
