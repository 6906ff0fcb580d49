/*
 * Resolves skin colours, colour lists and drawables by resource name, from either the app's own
 * resources or another installed package's. Each public call first picks the Resources object
 * (resources), then finds the numeric id by name and type in the matching package (id), then reads
 * the value. A null or empty package name, or the app's own name, means the app itself. A package
 * that cannot be opened falls back to the app's resources and logs an error.
 */
package com.fm1031.app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Looks up skin resources by name in the skin package (BaseApp.themePackageName): the app's own
 * package, or an installed skin package holding resources of the same names.
 */
public class ReflectionUtil {

    public static int color(Context context, String skinPkgName, String name) {
        Resources res = resources(context, skinPkgName);
        // An unknown name makes getIdentifier return 0, which getColor rejects with
        // Resources.NotFoundException.
        return res.getColor(id(context, res, skinPkgName, name, "color"));
    }

    public static ColorStateList colorStateList(Context context, String skinPkgName, String name) {
        Resources res = resources(context, skinPkgName);
        return res.getColorStateList(id(context, res, skinPkgName, name, "color"));
    }

    public static Drawable drawable(Context context, String skinPkgName, String name) {
        Resources res = resources(context, skinPkgName);
        return res.getDrawable(id(context, res, skinPkgName, name, "drawable"));
    }

    /**
     * The skin package's resources; the app's own when no other package is named or it cannot be
     * opened.
     */
    private static Resources resources(Context context, String skinPkgName) {
        if (isOwn(context, skinPkgName)) {
            return context.getResources();
        }
        try {
            // CONTEXT_IGNORE_SECURITY lets the other package's context be created without the
            // usual security restrictions; only its resources are read.
            return context.createPackageContext(skinPkgName, Context.CONTEXT_IGNORE_SECURITY).getResources();
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("ReflectionUtil", "skin package not found: " + skinPkgName);
            return context.getResources();
        }
    }

    private static int id(Context context, Resources res, String skinPkgName, String name, String type) {
        // The package given to getIdentifier must match the Resources being searched. After a
        // fallback in resources, res is the app's own instance and the skin name would find
        // nothing, so this identity comparison switches to the app's package name.
        String pkg = isOwn(context, skinPkgName) || res == context.getResources()
                ? context.getPackageName() : skinPkgName;
        return res.getIdentifier(name, type, pkg);
    }

    private static boolean isOwn(Context context, String skinPkgName) {
        // Uses StringUtil.empty, so a blank but non-empty name is treated as a real package name.
        return StringUtil.empty(skinPkgName) || skinPkgName.equals(context.getPackageName());
    }
}
