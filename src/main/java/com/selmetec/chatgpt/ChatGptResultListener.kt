/*
 * Listener for clear, start, question-answer and loaded-history events.
 */
package com.selmetec.chatgpt

interface ChatGptResultListener {
    fun onCleared()

    fun onStarted()
    fun onAnswer(question : String?,answer : String?)

    fun onHistoryLoaded(history : List<ChatGptMessage>?)
}
