package com.selmetec.analysispro.engine;

import com.selmetec.analysispro.util.AppUtils;

import java.io.File;
import java.io.IOException;

@Deprecated
public class LegacyFileUtils {

    /**
     * Delegates to {@link AppUtils#setFileExecutable(File)}.
     *
     * @param fileOrDir The file or directory to pass on.
     * @throws IOException
     */
    static public void delete(File fileOrDir) throws IOException {
        // Despite the method name, nothing is deleted; the file is only made executable.
        AppUtils.setFileExecutable(fileOrDir);

    }


}
