/*
 * Callback that receives the name of a selected file.
 */
package com.dorvinex.common.controller;

public interface FileOpenListener {
    void onFileSelected(String fileName);
}
