/*
 * Subclasses the AndroidX FileProvider and adds no behavior, so files are served under this class
 * name.
 */
package com.dorvinex.chessapp.database;

import androidx.core.content.FileProvider;

public class AppFileProvider extends FileProvider {
}
