/*
 * Fetches online bots from LichessManager on an IO coroutine and delivers non-null lists to a
 * BotListListener on the main thread. Constructing it registers it as the manager's bot listener.
 * From then on, bot lists pushed by the manager reach the same callback, and a received profile
 * triggers a fresh fetch.
 */
package com.selmetec.home

import com.selmetec.lichess.LichessManager
import com.selmetec.lichess.lichessui.BotItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HomeScreenHelper : LichessManager.ILichessBotListener {
    val listener: BotListListener
    constructor(listener: BotListListener) {
        this.listener = listener
        LichessManager.getInstance().setLichessBotListener(this)
    }
    fun getBotList() {
        // load the bots off the main thread, then hand them over on the main thread
        CoroutineScope(Dispatchers.IO).launch {
            val onlineBots = LichessManager.getInstance().getOnlineBots()

            // A null result from the manager is dropped, and the listener is not called.
            CoroutineScope(Dispatchers.Main).launch {
                if(onlineBots != null)
                    listener.onLichessBotReceived(onlineBots)
            }
        }
    }

    override fun onLichessBotReceived(botList: List<BotItem>?) {
        CoroutineScope(Dispatchers.Main).launch {
            if(listener != null && botList != null)
            listener.onLichessBotReceived(botList)
        }
    }

    override fun onProfileReceived() {
        getBotList()
    }
}
