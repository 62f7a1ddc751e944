/*
 * Receives the response text of a BlockApi request, or null.
 */
package com.selmetec.blockuser;

public interface ReportCallback {
    public void onReported(String result);
}
