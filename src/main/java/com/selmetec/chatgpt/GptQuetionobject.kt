/*
 * Data holder for a user question, a key and a prompt.
 */
package com.selmetec.chatgpt

data class GptQuetionobject(val userquetion : String,
                            val key : String,
                            val prompt : String)
