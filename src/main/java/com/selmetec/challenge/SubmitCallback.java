/*
 * Two-way outcome callback for a challenge submission, carrying no error details.
 */
package com.selmetec.challenge;

public interface SubmitCallback {
    void onSuccess();
    void onFailure();
}
