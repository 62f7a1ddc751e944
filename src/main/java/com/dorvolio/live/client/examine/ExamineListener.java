package com.dorvolio.live.client.examine;

import com.dorvolio.live.client.ClientListener;
import com.dorvolio.live.client.user.User2;

import java.util.Collection;

/**
 * <code>ExamineListener</code> describes interface of class, that listens for <code>Examine</code> events.
 *
 * @see ClientListener
 */

public interface ExamineListener extends ClientListener {

	/**
	 * Called when new <code>User</code> enters the <code>Examine</code> board.
	 *
	 * @param info information about <code>Examine</code> id
	 * @param user <code>User</code> who entered
	 */
	void onRsvpAdded(Long info, User2 user);

	/**
	 * Called when new <code>Examine</code> is created on Examine server
	 *
	 * @param examine new <code>examine</code>
	 */
	void onFullBoard(Examine examine);

	/**
	 * Called when <code>User</code> leave the <code>Examine</code> board or disconnected.
	 *
	 * @param info information about <code>Examine</code> id
	 * @param user <code>User</code> who left or disconnected
	 */
	void onRsvpRemoved(Long info, User2 user);

	/**
	 * Called when existing <code>Examine</code> has been started
	 *
	 * @param examine <code>Examine</code> to add
	 */
	void onBoardState(Examine examine);

	/**
	 * Called when <code>User</code>s list was changed
	 *
	 * @param examine  information about <code>Examine</code>
	 * @param newList list of members
	 */
	void onMembers(Examine examine, Collection<ExamineMember> newList);

	/**
	 * Called when examine is changed on Examine server
	 *
	 * @param examine <code>examine</code> to update
	 */
	void onBoardUpdated(Examine examine);

	/**
	 * Called when a member is changed for given examine
	 *
	 * @param examine  information about <code>Examine</code>
	 * @param newMember changed member
	 */
	void onMemberStatus(Examine examine, ExamineMember newMember);

	/**
	 * Called when examine is deleted on Examine server
	 *
	 * @param examine deleted <code>examine</code>
	 */
	void onBoardClosed(Examine examine);

	/**
	 * Called when examines were removed on Examine server
	 * @param examines removed <code>examines</code>
	 */
	boolean onBoardList(Collection<? extends Examine> examines);

	/**
	 * Called when examine is closed on Examine server
	 *
	 * @param id <code>id</code> of closed Examine
	 */
	void onInviteCancelled(Long id);
}
