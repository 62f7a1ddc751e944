/*
 * Callback that receives a list of strings as its result.
 */
package com.dorvinex.chessapp.util;

import java.util.List;

public interface ListResultListener {
    void onListReceived(List<String> result);
}
