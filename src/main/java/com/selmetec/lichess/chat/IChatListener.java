/*
 * Callback that receives chat lines once they are converted into Chat objects.
 */
package com.selmetec.lichess.chat;

import com.selmetec.lichess.chat.models.Chat;

public interface IChatListener {

	public void onChatReceived(Chat pChat);

}
