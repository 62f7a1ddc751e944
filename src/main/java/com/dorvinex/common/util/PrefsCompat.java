/*
 * Saves SharedPreferences edits with apply, which reflection looks up once when the class loads.
 * It falls back to the synchronous commit when apply is absent or the reflective call throws.
 */
package com.dorvinex.common.util;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PrefsCompat {

    private static final Method applyMethod = findApplyMethod();

    public static void apply(SharedPreferences.Editor editor) {
        if (applyMethod != null) {
            try {
                applyMethod.invoke(editor);
                return;
            } catch (InvocationTargetException e) {
            } catch (IllegalAccessException ignored) {
            }
        }
        // Reached only when apply was missing or failed, so the edit is still written.
        editor.commit();
    }

    private static Method findApplyMethod() {
        try {
            return SharedPreferences.Editor.class.getMethod("apply");
        } catch (NoSuchMethodException ignored) {
            return null;
        }
    }
}
