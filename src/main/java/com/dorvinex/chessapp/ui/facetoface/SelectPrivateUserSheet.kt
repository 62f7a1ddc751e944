/*
 * A bottom sheet for choosing players. It loads the current player's friends through
 * FriendRepository and searches other players from the text field. It keeps the picks in two lists
 * that hold the same players: selectedIds holds their ids and selectedUsers holds their objects.
 * The friend list, the search list and the strip of picked players all report back here through
 * SelectionListener. This sheet then updates both selection lists, sets isSelected on the rows on
 * screen, and builds new adapters. Save hands selectedIds to the parent fragment, which must
 * implement ListResultListener.
 */
package com.dorvinex.chessapp.ui.facetoface

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dorvinex.chessapp.async.PlayerSearchTask
import com.dorvinex.chessapp.util.ChessAppUtils
import com.dorvinex.chessapp.util.ListResultListener
import com.dorvinex.chessapp.util.PlayersCallback
import com.dorvinex.chessmoves.model.Player
import com.selmetec.chess.R
import com.selmetec.friend.Friend
import com.selmetec.friend.FriendCallback
import com.selmetec.friend.FriendRepository
import com.quatelio.selmetec.model.ErrorResponse

class SelectPrivateUserSheet : BottomSheetDialogFragment(), FriendCallback, PlayersCallback,
  View.OnClickListener, TextWatcher, View.OnKeyListener, SelectionListener {


  private var friendList: RecyclerView? = null
  private var allUserList: RecyclerView? = null
  private var addedUserView : RecyclerView? = null
  private var selectAllBox : CheckBox? = null
  private var searchText: EditText? = null
  private var searchIcon: ImageView? = null
  private var cancelIcon: ImageView? = null
  private var saveButton: Button? = null
  private var friendManager: FriendRepository? = null
  private var player: Player? = null
  /**
   * Ids handed to the parent on save. This list stays in step with selectedUsers, and each
   * playerId appears at most once because every add first checks isNotSelected.
   */
  private val selectedIds: MutableList<String> = mutableListOf()
  /**
   * The player objects shown in the strip. Each entry is stored with isSelected set to true, and
   * that matters for the equality match in unselectAllFriends.
   */
  private val selectedUsers : MutableList<PrivateUser> = mutableListOf()
  private var listener: ListResultListener? = null
  private var searchView : SearchView? = null
  /**
   * The rows from the latest search. onPlayersLoaded rebuilds this list, and deselectInAllUsers
   * changes flags in it.
   */
  private var allUserList1 : MutableList<PrivateUser> = mutableListOf()
  /**
   * The friend rows on screen. showFriendList replaces this list, so select-all and uncheck work
   * on the same objects the adapter shows.
   */
  private var friendUserList : MutableList<PrivateUser> = mutableListOf()
  private var gameId : String? = null
  private var allFriendLayout : RelativeLayout? = null
  /**
   * player and gameId are set here, before onCreateView uses player?.playerId to start listening
   * for friends.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setStyle(STYLE_NO_FRAME, R.style.AppBottomSheetDialogTheme)
    friendManager = FriendRepository.getInstance()
    player = ChessAppUtils.loadPlayer(requireContext())
    gameId = arguments?.getString("gameid")
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    val view: View = inflater.inflate(R.layout.select_private_user, container, false)

    friendList = view.findViewById(R.id.friendlist)
    allUserList = view.findViewById(R.id.alluserlist)
    searchText = view.findViewById(R.id.searchtext)
    searchIcon = view.findViewById(R.id.searchicon)
    saveButton = view.findViewById(R.id.saveandcontine)
    cancelIcon = view.findViewById(R.id.cancelicon)
    selectAllBox = view.findViewById(R.id.selectall)
    addedUserView = view.findViewById(R.id.addeduserview)
    allFriendLayout = view.findViewById(R.id.allfriendlayout)
    // The two lists run vertically and the strip of picked players runs horizontally.
    friendList?.layoutManager = LinearLayoutManager(context)
    allUserList?.layoutManager = LinearLayoutManager(context)
    addedUserView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    searchView?.setOnClickListener(this)
    saveButton?.setOnClickListener(this)
    cancelIcon?.setOnClickListener(this)
    // Both lists start hidden. showFriendList or showAllUsers makes them visible once data
    // arrives.
    if(friendList!= null)
      friendList!!.visibility = View.GONE
    if(allUserList!= null)
      allUserList!!.visibility = View.GONE
    if(allUserList!= null)
      allUserList!!.visibility = View.GONE

    friendManager?.listenFriends(player?.playerId, this)


    searchIcon?.setOnClickListener(this)
    searchText?.setOnKeyListener(this)
    searchText?.addTextChangedListener(this)
    selectAllBox?.setOnClickListener(this)
    return view
  }

  override fun onStart() {
    super.onStart()
  }

  /**
   * Every friend row starts with isSelected false. The result is passed to showFriendList, which
   * keeps it as friendUserList.
   */
  override fun onFriendsLoaded(friendList: List<Friend>?) {
    friendUserList = mutableListOf()
    friendList?.listIterator()?.forEach{
      friend -> friendUserList.add(PrivateUser(friend.player, false))
    }
    showFriendList(friendUserList)
  }

  /**
   * An empty list leaves the visibility and adapter as they were. Nothing is hidden in that case.
   */
  private fun showFriendList(friendsList : MutableList<PrivateUser>){
    friendUserList = friendsList
    if(friendsList.size > 0){
      allFriendLayout?.visibility = View.VISIBLE
      friendList?.visibility = View.VISIBLE
      var adapter = SelectUserAdapter(friendsList, requireContext(), this)
      friendList?.adapter = adapter
    }
  }

  /**
   * A null or empty result hides the search list and removes its adapter, so results from an
   * earlier search stop showing.
   */
  private fun showAllUsers(allUsers: MutableList<PrivateUser>?) {
    if (allUsers != null && allUsers.size > 0) {
      allUserList?.visibility = View.VISIBLE
      var adapter = SelectUserAdapter(allUsers, requireContext(), this)
      allUserList?.adapter = adapter
    } else {
      allUserList?.visibility = View.GONE
      allUserList?.adapter = null
    }
  }

  /**
   * Save sends selectedIds to the parent fragment as this list itself, then closes the sheet. The
   * select-all branch reads the checkbox after it has toggled, so checked means select every
   * friend.
   */
  override fun onClick(v: View?) {
    if (v?.id == R.id.saveandcontine) {
      val fragment = parentFragment
      listener = fragment as ListResultListener
      listener?.onListReceived(selectedIds)
      dismiss()
    } else if(v?.id == R.id.cancelicon){
      dismiss()
    } else if(v?.id == R.id.selectall){
      if(selectAllBox?.isChecked == true)
        selectAllFriends()
      else
        unselectAllFriends()
    }
  }

  /**
   * Builds new copies of the friend rows with isSelected true. It adds only players not already
   * picked, matched by playerId. For example, with friends A and B where A is already picked, only
   * B goes into selectedIds and selectedUsers. All friends are still shown as checked.
   */
  private fun selectAllFriends() {
    val list : MutableList<PrivateUser> = mutableListOf()
    for(friend in friendUserList){
      val user = PrivateUser(friend.player, true)
      list.add(user)
      if(isNotSelected(user)) {
        selectedIds.add(friend.player.playerId)
        selectedUsers.add(user)
      }
    }
    showFriendList(list)
    refreshAddedUsers()

  }

  /**
   * Scans selectedUsers by playerId, so the isSelected flag and object identity do not affect the
   * result.
   */
  private fun isNotSelected(user: PrivateUser): Boolean {
    for(addedUser in selectedUsers){
      if(user.player.playerId == addedUser.player.playerId){
        return false
      }
    }
    return true
  }

  /**
   * Takes only friends out of both selection lists. Players picked from search who are not friends
   * stay selected. selectedIds drops every occurrence of each friend id.
   */
  private fun unselectAllFriends() {
    val friendUncheckedList : MutableList<PrivateUser> = mutableListOf()
    var temp : MutableList<String> = mutableListOf()
    var temp1 : MutableList<PrivateUser> = mutableListOf()
    for(friend in friendUserList){
      val user = PrivateUser(friend.player, false)
      friendUncheckedList.add(user)
      temp.add(user.player.playerId)
      // selected entries are stored with isSelected = true, so match them that way
      temp1.add(PrivateUser(friend.player, true))
    }
    selectedIds.removeAll(temp)
    selectedUsers.removeAll(temp1)
    showFriendList(friendUncheckedList)
    refreshAddedUsers()
  }

  /**
   * Each search result starts unselected, even if that player is already in selectedUsers.
   */
  override fun onPlayersLoaded(allPlayers: List<Player>?) {
    allUserList1 = mutableListOf()
    allPlayers?.listIterator()?.forEach {
        player -> allUserList1.add(PrivateUser(player, false))
    }
    showAllUsers(allUserList1)
  }

  override fun onPlayerSaved(data: String?, context: Context?) {
  }

  /**
   * Sets the flag on the row's own object, so when that list is bound again the box stays checked.
   * The playerId check stops a second entry when the same player is checked in both the friend
   * list and the search list.
   */
  override fun onUserAdded(user: PrivateUser) {
    user.isSelected = true
    if (isNotSelected(user)) {
      selectedIds.add(user.player.playerId)
      selectedUsers.add(user)
    }
    refreshAddedUsers()
  }

  /**
   * Enter, on key-down only, runs a search with the trimmed text. Returning false lets the
   * EditText handle the key as usual.
   */
  override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
    if (keyCode == KeyEvent.KEYCODE_ENTER && event?.action == KeyEvent.ACTION_DOWN) {
      val searchText = searchText!!.text.toString().trim { it <= ' ' }
      if (searchText.isNotEmpty()) {
        searchUsers(searchText, player?.playerId, context)
      }
    }
    return false
  }

  /**
   * Passes this sheet to PlayerSearchTask together with the query and the current playerId. No
   * search runs here directly.
   */
  fun searchUsers(searchText : String?, palyerid : String?, context : Context?){
    PlayerSearchTask(this, searchText, 1,
      null,
      palyerid, context).execute()
  }

  override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

  }

  /**
   * Searches run only when the text is longer than 3 characters. For example, typing "magn" starts
   * a search but "mag" does not. Each keystroke after that starts another PlayerSearchTask.
   */
  override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    if(s != null && s.length > 3){
      searchUsers(s.toString(), player?.playerId, context)
    }
  }

  override fun afterTextChanged(s: Editable?) {

  }

  override fun onError(error: ErrorResponse?) {

  }

  override fun onRequestAccepted() {

  }

  /**
   * Builds a new adapter around the live selectedUsers list instead of notifying changes, so the
   * strip always matches the current selection.
   */
  fun refreshAddedUsers(){
    val adapter = AddedUserAdapter(selectedUsers, requireContext(), this)
    addedUserView?.adapter = adapter
  }

  /**
   * Called either by a friend or search row whose box was unchecked, or by the cancel control in
   * the strip. The updates below bring both lists back into step with the strip.
   */
  override fun onUserRemoved(user: PrivateUser) {
    selectedIds.remove(user.player.playerId)
    // Matched by playerId, as onUserAdded keeps one entry per player, so the strip's entry goes
    // whichever row (friend or search result) reported the removal.
    selectedUsers.removeAll { it.player.playerId == user.player.playerId }
    refreshAddedUsers()
    uncheckFriend(user)
    deselectInAllUsers(user)
  }

  /**
   * If the removed player is a friend, select-all is cleared because not every friend is selected
   * any more. The friend list is always bound again.
   */
  private fun uncheckFriend(user: PrivateUser) {
    for(friend in friendUserList){
      if(user.player.playerId == friend.player.playerId){
        friend.isSelected = false
        selectAllBox?.isChecked = false
      }
    }
    showFriendList(friendUserList)
  }

  /**
   * Clears the flag on the matching search rows and binds the list again, so the box shows
   * unchecked when the removal came from the strip.
   */
  private fun deselectInAllUsers(user: PrivateUser) {
    for(friend in allUserList1){
      if(user.player.playerId == friend.player.playerId){
        friend.isSelected = false
      }
    }
    showAllUsers(allUserList1)
  }

  companion object {
    /**
     * Stores gameid under the "gameid" key, which onCreate reads back from arguments.
     */
    fun  newInstance(gameid : String?) : SelectPrivateUserSheet{
      val args = Bundle()
      args.putString("gameid", gameid)
      val sheet = SelectPrivateUserSheet()
      sheet.arguments = args
      return sheet
    }
  }

}
