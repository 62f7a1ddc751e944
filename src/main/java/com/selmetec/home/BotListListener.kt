/*
 * Callback that hands a finished list of bot items to its consumer.
 */
package com.selmetec.home

import com.selmetec.lichess.lichessui.BotItem

interface BotListListener {
    fun onLichessBotReceived(botList: List<BotItem>)
}
