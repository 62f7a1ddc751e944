/*
 * Holds one bot's data; BotAdapter's binding reads only the name and description.
 */
package com.selmetec.lichess.lichessui

data class BotItem(
        val botid: String,
        val botname: String,
        val botdescription: String,
        val elo: Int,
)
