/*
 * Holds one chat entry; type selects the row layout and thumb selects the feedback state in
 * ChatGptMessageAdapter.
 */
package com.selmetec.chatgpt

data class ChatGptMessage(
    val key: String,
    val message: String,
    val type: Int,
    var quetions:List<String>,
    var thumb:Int
) {
    override fun toString(): String {
        return "ChatGptMessage(message='$message', type=$type, quetion=$quetions, thumb=$thumb)"
    }
}
