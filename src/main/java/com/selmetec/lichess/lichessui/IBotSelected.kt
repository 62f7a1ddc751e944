/*
 * Receives the id, name, description and list position of the bot the user tapped.
 */
package com.selmetec.lichess.lichessui

interface IBotSelected {
    fun onBotSelected(botid: String, botName: String, botDescription: String, position: Int)
}
