/*
 * Maps a resource name to its id in the context's own package, by type drawable or array, through
 * getIdentifier. A null context or name gives 0 without any lookup.
 */
package com.wellaza.sdk.core.util;

import android.content.Context;

/** Resource ids looked up by name; 0 when there is no such resource. */
public class ResourceLoader {

    public static int getResDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getArrayId(Context context, String name) {
        return getId(context, name, "array");
    }

    private static int getId(Context context, String name, String type) {
        if (context == null || name == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
