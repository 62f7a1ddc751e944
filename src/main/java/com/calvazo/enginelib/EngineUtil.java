/*
 * Works out where the engine's files live. It picks the native library filename by asking native
 * code whether SIMD is available, builds paths under the app's native library directory and files
 * directory, and copies the network file out of the assets only when it is missing. The static
 * initializer loads the helper library and ignores a link failure, so callers fall back to the
 * non-SIMD build instead of crashing. A small parser pulls space-delimited values out of text.
 */
package com.calvazo.enginelib;

import android.content.Context;

import java.io.File;

public class EngineUtil {

    private static final String TAG = EngineUtil.class.getSimpleName();

    static {
        // If loading fails here, any later call to isSimdSupported throws UnsatisfiedLinkError,
        // which getEngineLibName catches.
        try {
            System.loadLibrary("engineutil");
        } catch (UnsatisfiedLinkError e) {
        }
    }


    public static native boolean isSimdSupported();

    /**
     * Existence is the only test, so a file already at that path is reused as is. Because
     * AssetCopier deletes output after a failed copy, a failed attempt is retried on the next
     * call.
     */
    public static void ensureNnueFile(Context context) {
        if (!hasNnueFile(context)) {
            AssetCopier.copyAsset(context, "nn-82215d0fd0df.nnue", getNnueFile(context));
        }
    }

    public static String getEngineLibName() {
        boolean simd;
        // Any exception or link error counts as no SIMD. A true result gives "libstockfish.so" and
        // anything else gives "libstockfish_nosimd.so".
        try {
            simd = EngineUtil.isSimdSupported();
        } catch (Exception | UnsatisfiedLinkError ex) {
            simd = false;
        }
        return "lib" + (simd ? "stockfish" : "stockfish_nosimd") + ".so";
    }

    /**
     * Only builds the path. The file is not checked for existence.
     */
    public static File getEngineLibFile(Context context) {
        String libname = EngineUtil.getEngineLibName();
        File file = new File(EngineUtil.getNativeLibDir(context), libname);
        return file;
    }

    /**
     * Uses the same name as the asset copied in ensureNnueFile, so hasNnueFile and the copy target
     * always refer to the same file.
     */
    public static File getNnueFile(Context context) {
        return new File(context.getFilesDir(), "nn-82215d0fd0df.nnue");
    }

    private static final char[] ABI_X86;
    private static final char[] ABI_ARMEABI_V7A;
    private static final char[] ABI_MIPS;
    private static final char[] ABI_X86_64;
    private static final char[] ABI_ARM64_V8A;
    private static final char[] ABI_MIPS64;
    private static final char[] ABI_ARMEABI;
    private static final char[] CHMOD_COMMAND;
    private static final char[] CHMOD_MODE;

    static {
        ABI_X86 = new char[]{'x', '8', '6'};
        ABI_ARMEABI_V7A = new char[]{'a', 'r', 'm', 'e', 'a', 'b', 'i', '-', 'v', '7', 'a'};
        ABI_MIPS = new char[]{'m', 'i', 'p', 's'};
        ABI_X86_64 = new char[]{'x', '8', '6', '_', '6', '4'};
        ABI_ARM64_V8A = new char[]{'a', 'r', 'm', '6', '4', '-', 'v', '8', 'a'};
        ABI_MIPS64 = new char[]{'m', 'i', 'p', 's', '6', '4'};
        ABI_ARMEABI = new char[]{'a', 'r', 'm', 'e', 'a', 'b', 'i'};
        CHMOD_COMMAND = new char[]{'c', 'h', 'm', 'o', 'd'};
        CHMOD_MODE = new char[]{'7', '5', '5'};
    }

    public static String getNativeLibDir(Context mContext) {
        return mContext.getApplicationInfo().nativeLibraryDir;
    }

    /**
     * The value starts right after the first match of key and runs to the next space or to the end
     * of the text. For data "depth 12 score 30" and key "depth ", the start is index 6 and the
     * next space is at index 8, giving "12". An absent key gives null. The key is matched
     * anywhere, including inside a longer word.
     */
    public static String extractValue(String data, String key) {
        String value = null;
        int index = data.indexOf(key);
        if (index != -1) {
            int endIndex = data.indexOf(' ', index + key.length());
            if (endIndex != -1)
                value = data.substring(index + key.length(), endIndex);
            else
                value = data.substring(index + key.length());
        }
        return value;
    }


    public static boolean hasNnueFile(Context context) {
        File file = getNnueFile(context);
        return file.exists();
    }
}
