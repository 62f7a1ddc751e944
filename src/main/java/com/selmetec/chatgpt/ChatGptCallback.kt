/*
 * Callbacks for showing a message, hiding loading and retrying.
 */
package com.selmetec.chatgpt

interface ChatGptCallback  {

    fun showMessage(message : String?)

    fun hideLoading()

    fun onRetry()
}
