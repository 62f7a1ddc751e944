/*
 * Runs a two-player chat whose messages live in Firebase Realtime Database under
 * AppConstants.chatPath/conversationId and appear through a FirebaseRecyclerAdapter that listens
 * only between onStart and onStop. A sent message is stored in Firebase first and then relayed to
 * chess.com live chat or lichess when those channels apply. The opponent's messages from those
 * services are written back into Firebase, so the one list shows every source. A ChatPresenter
 * built in onCreate supplies the challenge, both players and the chat id, and it calls back
 * through ChatView methods for block state, input locking and game start, so onCreate must run
 * before onCreateView. FriendRepository results set friendStatus, which picks the video-call icon
 * and what tapping it does; the header menu opens block, unblock or report dialogs.
 */
package com.selmetec.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.firebase.ui.database.SnapshotParser;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ble.dfu.BoardUtils;
import com.dorvinex.chessapp.helper.ChallengeHelper;
import com.dorvinex.chessapp.helper.ControllerFactory;
import com.dorvinex.chessapp.helper.OnlineGameController;
import com.dorvinex.chessapp.pojo.ChatFIR;
import com.dorvinex.chessapp.pojo.EngineGamePlay;
import com.dorvinex.chessapp.pojo.FriendlyMessage;
import com.dorvinex.chessapp.pojo.LocalChallenge;
import com.dorvinex.chessapp.pojo.LocalPlayer;
import com.dorvinex.chessapp.pojo.VideoCallObj;
import com.dorvinex.chessapp.ui.AppEventHandler;
import com.dorvinex.chessapp.ui.BoardViewFragment;
import com.dorvinex.chessapp.ui.ChallengeSettingsDialog;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.ui.VideoCallFragment;
import com.dorvinex.chessapp.ui.conversation.ConversationManager;
import com.dorvinex.chessapp.ui.conversation.VideoCallManager;
import com.dorvinex.chessapp.ui.conversation.VideoSessionTask;
import com.dorvinex.chessapp.ui.menupop.MenuAdapter;
import com.dorvinex.chessapp.ui.menupop.MenuItem2;
import com.dorvinex.chessapp.util.AppConstants;
import com.dorvinex.chessapp.util.ChallengeCreateListener;
import com.dorvinex.chessapp.util.ChallengeUtils;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Challenge;
import com.dorvinex.chessmoves.model.Player;
import com.dorvinex.common.util.PermissionUtil;
import com.selmetec.ChallengeChoiceDialog;
import com.selmetec.UserActionDialog;
import com.selmetec.ble.commands.BoardCommands;
import com.selmetec.ble.commands.CommandBase;
import com.selmetec.ble.message.ErrorLog2;
import com.selmetec.blockuser.ReportFragment;
import com.selmetec.boardview.ActualBoardSetupScreen;
import com.selmetec.challenge.ChallengeManager2;
import com.selmetec.chess.R;
import com.selmetec.chesscom.live.ChessComLiveManager;
import com.selmetec.chesscom.live.LiveSessionManager;
import com.selmetec.friend.Friend;
import com.selmetec.friend.FriendCallback;
import com.selmetec.friend.FriendRepository;
import com.selmetec.friend.FriendStatus;
import com.selmetec.lichess.LichessManager;
import com.selmetec.lichess.chat.models.Chat;
import com.selmetec.positionsetup.SetUpPositionOnBoard;
import com.selmetec.squareoffpro.FenCommandEncoder;
import com.quatelio.selmetec.model.ErrorResponse;
import com.quatelio.selmetec.model.VideoSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatFragment extends Fragment implements View.OnClickListener, LiveSessionManager.ChatCallback, VideoSessionTask.VideoSessionCallback, FriendCallback, ChallengeCreateListener, ChatMessageAdapter.ChatActionListener, AppEventHandler.ForegroundCheck, ChallengeChoiceDialog.ChallengeChoiceListener, LichessManager.ILichessChat, ChatView {
    /**
     * Static, so every instance shares it; set true in onStart and false in onStop.
     */
    public static boolean isChatOpen;
    /**
     * Set true on the first successful tap of send and never cleared in this class.
     */
    public static boolean hasSentMessage;
    private LinearLayoutManager messageLayoutManager;
    private ProgressBar progressBar;
    private EditText messageInput;
    private Button sendButton;
    private RecyclerView messageRecyclerView;
    /**
     * Points at the AppConstants.chatPath node; each conversation is a child keyed by
     * conversationId, and each message a push key below that.
     */
    private DatabaseReference chatDatabase;
    private FirebaseRecyclerAdapter messageAdapter;
    /**
     * Read from the presenter in onCreateView before setupViews, because the Firebase query and
     * every status write need it.
     */
    private String conversationId;
    private LiveSessionManager chessComLive;
    /**
     * Stays null when there is no chess.com live connection, and sendChessComMessage then skips
     * the relay.
     */
    private com.dorvolio.live.common.chat.ChatId chatListener;
    private AudioManager audioManager;
    private SoundPool soundPool;
    /**
     * Sound id returned by SoundPool.load in onActivityCreated and passed back to play.
     */
    private int messageSoundId;
    /**
     * Set once setupViews has built the adapter; onStop resets the unread count only after that.
     */
    private boolean adapterCreated;
    /**
     * True from onStart to onStop and also toggled by setUserVisibleHint; it decides the read
     * status written in onPendingMessage and gates the overflow menu and video-icon updates.
     */
    private boolean isActive;
    /**
     * Height in dp from the arguments; below 60 the chat is treated as embedded in the board
     * screen, so the back arrow is hidden.
     */
    private int topBarHeight;

    TextView opponentNameView;
    private ImageView challengeIcon, videoCallIcon, backIcon, boardImageIcon;
    boolean chatReady;

    /**
     * Chooses the overflow menu entries: unblock plus report when true, block plus report when
     * false.
     */
    private boolean isUserBlocked;
    /**
     * False until the presenter's first block-state callback, so that first answer only records
     * the state and does not pop the menu open.
     */
    private boolean blockStateKnown;
    private boolean isFromConversation;
    /**
     * -1 means the opponent has no entry in the friend list; otherwise it holds a FriendStatus
     * ordinal from onFriendsLoaded.
     */
    private int friendStatus = -1;
    /**
     * Shared across events: keys put by the block, report or unblock choices stay in the map and
     * are logged again with later sent-message events.
     */
    HashMap<String, Object> analyticsParams = new HashMap<>();

    /**
     * Holds "boardscreen" or "conversation" from setScreenName and goes into sent-message
     * analytics as "viewed".
     */
    private String viewedFrom;

    private ChatPresenter chatController;

    /**
     * Builds an unshown popup anchored to v with the given width in pixels; the caller adds the
     * click listener and calls show.
     */
    private ListPopupWindow createMenuPopup(View v, int width, List<MenuItem2> list) {
        ListPopupWindow popup = new ListPopupWindow(getContext());
        MenuAdapter adapter = new MenuAdapter(list);
        popup.setAnchorView(v);
        popup.setWidth(width);
        popup.setAdapter(adapter);
        return popup;
    }

    /**
     * Registered in onCreateView for the local "moveormsgavailable" action; a missing
     * "ismoveAvailable" extra counts as false and hides the board icon.
     */
    private BroadcastReceiver moveAvailableReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "moveormsgavailable":
                        if (intent.getBooleanExtra("ismoveAvailable", false)) {
                            boardImageIcon.setVisibility(View.VISIBLE);
                        } else {
                            boardImageIcon.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        }
    };

    /**
     * Wires the header icons, the Firebase-backed message list and the input row; it reads
     * conversationId and chatController.opponent, so both must already be set. The send button is
     * looked up after the TextWatcher is added, which works because the watcher only fires on
     * later typing.
     */
    private void setupViews(View v) {
        boardImageIcon = v.findViewById(R.id.board_img_icon);
        progressBar = v.findViewById(R.id.progressbar);
        messageRecyclerView = v.findViewById(R.id.messageRecyclerView);
        backIcon = v.findViewById(R.id.back);
        videoCallIcon = v.findViewById(R.id.videocall);
        // For example, a topBarHeight of 48 hides the back arrow and logs the screen as
        // "boardscreen"; 60 or more keeps it and logs "conversation".
        if (topBarHeight < 60) {
            backIcon.setVisibility(View.GONE);
            setScreenName("boardscreen");
        } else {
            setScreenName("conversation");
        }

        // Only userType 1 opponents get a video icon; updateVideoIcon later sets its image from
        // the friend status.
        if (chatController.opponent.userType == 1) {
            videoCallIcon.setVisibility(View.VISIBLE);
        } else {
            videoCallIcon.setVisibility(View.GONE);
        }
        videoCallIcon.setOnClickListener(this);

        backIcon.setOnClickListener(this);
        messageLayoutManager = new LinearLayoutManager(getActivity());
        // Stacks items from the bottom, so a short conversation sits next to the input and the
        // newest message is in view.
        messageLayoutManager.setStackFromEnd(true);
        chatDatabase = FirebaseDatabase.getInstance().getReference();
        chatDatabase = chatDatabase.child(AppConstants.chatPath);
        // Hides the progress bar as soon as any snapshot is parsed, and copies the push key into
        // the message id so onPendingMessage can write its status child later.
        SnapshotParser parser = new SnapshotParser<FriendlyMessage>() {
            @Override
            public FriendlyMessage parseSnapshot(DataSnapshot snapshot) {
                progressBar.setVisibility(View.GONE);
                FriendlyMessage friendlyMessage = snapshot.getValue(FriendlyMessage.class);
                if (friendlyMessage != null) {
                    friendlyMessage.setId(snapshot.getKey());
                }
                return friendlyMessage;
            }
        };
        // The query is the whole conversation node, so every message in it is loaded, ordered by
        // push key.
        FirebaseRecyclerOptions options = new FirebaseRecyclerOptions.Builder<FriendlyMessage>().setQuery(
                chatDatabase.child(conversationId), parser).build();
        messageAdapter = new ChatMessageAdapter(options, getContext(), chatController.opponent,
                chatController.currentPlayer, this);
        adapterCreated = true;

        messageAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                // Worked case: nine messages at positions 0 to 8 with 8 fully visible; one arrives
                // at 9, so the count is 10, 9 >= 9 and 8 == 9 - 1, and the list scrolls. Had the
                // user scrolled up so only position 5 is fully visible, nothing scrolls.
                int friendlyMessageCount = messageAdapter.getItemCount();
                int lastVisiblePosition = messageLayoutManager.findLastCompletelyVisibleItemPosition();
                // If the recycler view is initially being loaded or the
                // user is at the bottom of the list, scroll to the bottom
                // of the list to show the newly added message.
                if (lastVisiblePosition == -1 ||
                        (positionStart >= (friendlyMessageCount - 1) &&
                                lastVisiblePosition == (positionStart - 1))) {
                    messageRecyclerView.scrollToPosition(positionStart);
                    // Only the newest item is checked for a block or unblock notice, and only when
                    // the scroll condition above held.
                    handleBlockStatusMessage((FriendlyMessage) messageAdapter.getItem(friendlyMessageCount - 1));
                }
            }
        });

        messageRecyclerView.setLayoutManager(messageLayoutManager);
        messageRecyclerView.setAdapter(messageAdapter);

        messageInput = v.findViewById(R.id.messageEditText);
        // Enables send only for text that is not blank after trimming; typing "   " leaves it
        // disabled.
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1,
                                          int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.toString().trim().length() > 0) {
                    sendButton.setEnabled(true);
                } else {
                    sendButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        setupInputFocus();

        sendButton = v.findViewById(R.id.sendButton);
        // Sending needs a known opponent and non-empty text; the same text goes to Firebase,
        // chess.com and lichess before the field is cleared.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Editable editable = messageInput.getText();
                if (chatController.opponent == null) {
                    Toast.makeText(getContext(), getString(R.string.challenge_waiting), Toast.LENGTH_SHORT).show();
                } else if (!TextUtils.isEmpty(editable)) {
                    hasSentMessage = true;
                    // Tapping send counts as reading the conversation, so its unread counter is
                    // cleared first.
                    ConversationManager.getInstance().clearUnreadCount(chatController.getChatId());
                    // first store the message in firebase, then relay it to chess.com and lichess
                    sendMessage2(editable.toString(), chatController.opponent,
                            ChallengeHelper.createLocalPlayer(chatController.currentPlayer));
                    sendChessComMessage(editable.toString(), chatController.currentPlayer.getPlayerId());
                    sendLichessMessage(editable.toString(), chatController.currentPlayer.getPlayerId());
                    // Cleared after the three relays have read the text, which also disables send
                    // through the TextWatcher.
                    messageInput.setText("");
                    trackMessageSent(chatController.currentPlayer.getPlayerId());
                    logAnalyticsEvent("msg send");
                }

            }
        });
    }

    /**
     * Takes the shared chess.com live connection if one exists and registers this fragment as its
     * chat callback; with no connection both fields stay unset and incoming or outgoing chess.com
     * chat is skipped.
     */
    private void bindChessComLive() {
        LiveSessionManager manager = ChessComLiveManager.getInstance(getContext()).connection;
        this.chessComLive = manager;
        if (manager != null) {
            manager.setChatCallback(this);
            chatListener = this.chessComLive.getChatChannel();
        }
    }

    /**
     * Records where the chat is shown and logs it once as a UI action.
     */
    private void setScreenName(String screenName) {
        viewedFrom = screenName;
        ChessAppUtils.logUiAction(getContext(), "PlayerChat", screenName);
    }

    /**
     * Plays only when the ringer mode is normal and recordSound is true, at full volume on both
     * channels, no loop, normal rate.
     */
    private void playMessageSound(int messageSoundId, boolean recordSound) {
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            if (recordSound) {
                soundPool.play(messageSoundId, 1, 1, 0, 0, 1);
            }
        }
    }

    /**
     * Maps a menu index to a dialog: 0 block, 1 report, 2 unblock, each passing a different action
     * code (5, 6, 7) and icon to UserActionDialog; any other index does nothing.
     */
    private void showBlockReportDialog(int which) {
        switch (which) {
            case 0:
                // Marks the chosen action in the shared analytics map with a null value.
                analyticsParams.put("block", null);
                String message = getString(R.string.block_user_chat_desc);
                String title = getString(R.string.block_s, ChessAppUtils.formatName(chatController.opponent.displayName, false));
                if (getContext() != null) {
                    UserActionDialog.newInstance(chatController.opponent, title, message, 5, R.drawable.ic_block_white, R.string.yes_please, R.string.not_now).show(getChildFragmentManager(), "dialog");
                }
                break;
            case 1:
                analyticsParams.put("report", null);
                String report_message = getString(R.string.report_desc, ChessAppUtils.formatName(chatController.opponent.displayName, false));
                String report_title = getString(R.string.report_dlg_title, ChessAppUtils.formatName(chatController.opponent.displayName, false));
                if (getContext() != null) {
                    UserActionDialog.newInstance(chatController.opponent, report_title, report_message, 6, R.drawable.ic_report_white, R.string.yes_please, R.string.not_now).show(getChildFragmentManager(), "dialog");
                }
                break;
            case 2:
                analyticsParams.put("unblock", null);
                String unblock_message = getString(R.string.unblock_s, ChessAppUtils.formatName(chatController.opponent.displayName, false));
                if (getContext() != null) {
                    UserActionDialog.newInstance(chatController.opponent, unblock_message, null, 7, R.drawable.ic_unblock_icon, R.string.yes_please, R.string.not_now).show(getChildFragmentManager(), "dialog");
                }
                break;
        }
    }

    /**
     * The argument keys, including "localchallege" as spelled, must match the ones read in
     * onCreate.
     */
    public static ChatFragment newInstance(LocalChallenge challenge, int topBarHeight, boolean isFromConv) {
        ChatFragment fragment = new ChatFragment();
        Bundle in = new Bundle();
        in.putParcelable("localchallege", challenge);
        in.putInt("topbarheight", topBarHeight);
        in.putBoolean("isfromconv", isFromConv);
        fragment.setArguments(in);
        return fragment;
    }

    /**
     * The second argument is the receiver and the third the sender; the send button passes
     * opponent then current player, while the mirrors of chess.com and lichess messages swap them
     * so the opponent appears as author. The message always goes to Firebase, and the conversation
     * summary is also updated except for challenge types 5 and 10.
     */
    private void sendMessage2(String message, LocalPlayer player, LocalPlayer currentPlayer) {
        // Firebase builds the push key locally without a round trip, and push keys sort by
        // creation time, which keeps the list in send order.
        String usersDbKey = chatDatabase.child(conversationId).push().getKey();
        FriendlyMessage friendlyMessage = new FriendlyMessage();
        friendlyMessage.setText(message);
        friendlyMessage.setPlayerId(currentPlayer.playerId);
        // -1 marks a message not yet seen by the receiver; onPendingMessage later writes 1 or 0.
        friendlyMessage.setStatus(-1);
        // A server-side placeholder that Firebase replaces with server time on write; the same map
        // is reused for the summary entry below.
        Map<String, String> timestamp = ServerValue.TIMESTAMP;
        friendlyMessage.setTimestamp(timestamp);
        friendlyMessage.setReceiverId(player.playerId);
        friendlyMessage.setDisplayName(currentPlayer.displayName);
        // A failed write is only logged under "err_send_msg"; nothing is retried.
        chatDatabase.child(conversationId)
                .child(usersDbKey).setValue(friendlyMessage).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                ChessAppUtils.logUiAction(getContext(), "err_send_msg", e.getMessage());
            }
        });
        ChatFIR chatFir = new ChatFIR();
        chatFir.setMessage(message);
        chatFir.setStatus(-1);
        chatFir.setTimestamp(timestamp);
        // Starts the manager with the current player before sendMessage, so the summary has an
        // owner.
        ConversationManager.getInstance().start(chatController.currentPlayer);
        // Type 10 is the one sendLichessMessage relays to lichess; types 5 and 10 get no
        // conversation summary update.
        if (chatController.challenge.challengeType != 5 && chatController.challenge.challengeType != 10) {
            ConversationManager.getInstance().sendMessage(chatFir, ChallengeUtils.toPlayer(chatController.opponent), conversationId);
        }
    }

    @Override
    public void onPendingMessage(FriendlyMessage model) {
        if (isActive) {
            logAnalyticsEvent("msg received");
            model.setStatus(1);
            chatDatabase.child(conversationId)
                    .child(model.getId()).child("status").setValue(1);
        } else {
            model.setStatus(0);
            chatDatabase.child(conversationId)
                    .child(model.getId()).child("status").setValue(0);
        }
    }

    /**
     * Fills the shared map and logs it under two event names, "PlayerChat" and "chat".
     */
    private void trackMessageSent(String playerId) {
        analyticsParams.put("playerChatId", conversationId);
        analyticsParams.put("playerid", playerId);
        analyticsParams.put("game_id", chatController.challenge.challengeId);
        analyticsParams.put("viewed", viewedFrom);
        ChessAppUtils.logEventWithParams(getContext(), "PlayerChat", analyticsParams);
        ChessAppUtils.logEventWithParams(getContext(), "chat", analyticsParams);
    }

    /**
     * On every focus change, gained or lost, it posts a request for the soft keyboard; posting
     * waits until the view has been handled by the UI queue, and the null check covers a fragment
     * that detached meanwhile.
     */
    private void setupInputFocus() {
        messageInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                messageInput.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(messageInput, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                });
            }
        });
    }

    /**
     * Does nothing while inactive or when the activity is gone or finishing. showBlockedState and
     * showUnblockedState call this with the root view as the anchor, so the menu reopens with
     * updated entries after a block change (not on the block list's first answer, when the chat
     * opens).
     */
    private void showOverflowMenu(View anchor) {
        if (!isActive || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Builds and shows the popup on the UI thread, so block callbacks may call this from any
        // thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The list always has two entries: block or unblock first, report second.
                List<MenuItem2> menuItem2s = new ArrayList<>();
                if (isUserBlocked) {
                    menuItem2s.add(new MenuItem2(getString(R.string.unblock),
                            R.drawable.unblock_black_icon));
                    menuItem2s.add(new MenuItem2(getString(R.string.report),
                            R.drawable.ic_small_block_report));
                } else {
                    menuItem2s.add(new MenuItem2(getString(R.string.block),
                            R.drawable.ic_small_block_icon));
                    menuItem2s.add(new MenuItem2(getString(R.string.report),
                            R.drawable.ic_small_block_report));
                }
                ListPopupWindow window = createMenuPopup(anchor,
                        (int) ChessAppUtils.dpToPixels(180, getContext()), menuItem2s);
                // Set click listener
                window.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView,
                                            View view, int i, long l) {
                        window.dismiss();
                        // Worked mapping: when not blocked, 0 gives 0 (block) and 1 gives 1
                        // (report); when blocked, 0 becomes 2 (unblock) and 1 stays 1 (report).
                        int chatRequestIndex = i;
                        // when blocked, the first entry is "unblock" (dialog case 2)
                        if (isUserBlocked) {
                            if (i == 0) {
                                chatRequestIndex += 2;
                            }
                        }
                        showBlockReportDialog(chatRequestIndex);
                    }
                });
                window.show();
            }
        });
    }

    /**
     * Only request code 124 opens the video call; any other code is ignored.
     */
    private void handlePermissionResult(int requestCode) {
        if (requestCode == 124) {
            openVideoCall();
        }
    }

    /**
     * Sends the position to a supported physical board and then shows a setup screen whose
     * onStartGame starts the online game, so play begins only after that screen reports done. A
     * null FEN falls back to the standard chess starting position; with no supported board nothing
     * happens here.
     */
    private void startBoardSetup(final Challenge game, final Player opponent) {
        String fen;
        if (game.getGameState().getFen() != null) {
            fen = game.getGameState().getFen();
        } else {
            fen = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
        }
        if (BoardUtils.isSupportedBoard(BleConnectionManager.getInstance().lastScanResult)) {
            // The standard starting position goes out as one fixed raw command, while any other
            // position is encoded from its FEN.
            if (fen.equals("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1")) {
                BoardCommands moveCommand = CommandBase.createCommand(MainActivity.currentDeepLink);
                moveCommand.sendRawCommand("14#1*");
            } else {
                String fenCommand = FenCommandEncoder.getInstance().encodeFen(fen);
                BoardCommands moveCommand = CommandBase.createCommand(MainActivity.currentDeepLink);
                moveCommand.sendRawCommand(fenCommand);
            }
            if (BoardUtils.isSettingEnabled() && BoardUtils.isProBoard(BleConnectionManager.getInstance().lastScanResult)) {
                ActualBoardSetupScreen.newInstance(fen, new SetUpPositionOnBoard.IGamesettingDone() {
                    @Override
                    public void onStartGame(EngineGamePlay p1GamePlay, String fen) {
                        ChallengeUtils.startOnlineGame(game, opponent, (AppCompatActivity) getActivity());
                    }
                }).show(getChildFragmentManager(), "dialog");
            } else {
                ActualBoardSetupScreen.newInstance(fen, new SetUpPositionOnBoard.IGamesettingDone() {
                    @Override
                    public void onStartGame(EngineGamePlay p1GamePlay, String fen) {
                        ChallengeUtils.startOnlineGame(game, opponent, (AppCompatActivity) getActivity());
                    }
                }).show(getChildFragmentManager(), "dialog");
            }
        }
    }

    /**
     * Arguments, the chess.com binding and the log entry are only handled when arguments exist;
     * otherwise the presenter gets a null challenge. The presenter is built here because
     * onCreateView reads its chat id and players.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalChallenge challenge = null;
        if (getArguments() != null) {
            bindChessComLive();
            logBleEvent("A", "__", "onCrt");
            challenge = getArguments().getParcelable("localchallege");
            topBarHeight = getArguments().getInt("topbarheight");
            isFromConversation = getArguments().getBoolean("isfromconv", false);
        }
        chatController = new ChatPresenter(this);
        chatController.init(getContext(), challenge, isFromConversation);
        // Cleared here on every create and not read elsewhere in this class.
        chatReady = false;
        ChessAppUtils.launchActivity(getActivity(), "ChatFragment", ChatFragment.class);
        // Registers for lichess chat only when the manager instance exists.
        if (LichessManager.getInstance() != null) {
            LichessManager.getInstance().setChatListener(this);
        }
    }

    /**
     * Sizes the top bar, reads the chat id, shows the challenge icon only when opened from a
     * conversation, builds the list and registers the move receiver, in that order, because
     * setupViews needs conversationId.
     */
    @Nullable
    @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_chat, container, false);
        logBleEvent("A", "__", "onCreateView");
        opponentNameView = rootView.findViewById(R.id.opponentName);
        RelativeLayout topbar = rootView.findViewById(R.id.topbar);
        // Converts the dp height to pixels and replaces the bar's layout params, so any rules from
        // the layout file are dropped.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ChessAppUtils.dpToPixels(topBarHeight, getContext()));
        topbar.setLayoutParams(params);
        conversationId = chatController.getChatId();
        challengeIcon = rootView.findViewById(R.id.challengeicon);
        ImageView menuImg = rootView.findViewById(R.id.menuicon);
        menuImg.setOnClickListener(this);
        challengeIcon.setOnClickListener(this);
        if (isFromConversation) {
            challengeIcon.setVisibility(View.VISIBLE);
        } else {
            challengeIcon.setVisibility(View.GONE);
        }
        updateOpponentName();
        setupViews(rootView);
        IntentFilter filter = new IntentFilter();
        filter.addAction("moveormsgavailable");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(moveAvailableReceiver, filter);
        return rootView;
    }

    /**
     * Shows the opponent's formatted display name; called once while the view is built.
     */
    public void updateOpponentName() {
        String name = ChessAppUtils.formatName(chatController.opponent.displayName, false);
        opponentNameView.setText(name);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the SoundPool built in onActivityCreated, which runs once per view.
        if (soundPool != null) {
            soundPool.release();
        }
    }

    /**
     * Unregisters the receiver registered in onCreateView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(moveAvailableReceiver);
    }

    /**
     * Marks the chat active, tells the presenter it opened, starts the friend and message
     * listeners, and during an active video stream dims the challenge and back icons and removes
     * the challenge listener; the back arrow keeps its listener.
     */
    @Override
    public void onStart() {
        super.onStart();
        isActive = true;
        isChatOpen = true;
        logBleEvent("A", "__", "onStart");
        this.chatController.onChatOpened();
        FriendRepository.getInstance().listenFriends(chatController.currentPlayer.getPlayerId(), this);
        messageAdapter.startListening();
        messageInput.setFocusable(true);
        if (VideoCallManager.getInstance().streamActive) {
            challengeIcon.setAlpha(0.3f);
            backIcon.setAlpha(0.3f);
            challengeIcon.setOnClickListener(null);
        } else {
            challengeIcon.setAlpha(1.0f);
            backIcon.setAlpha(1.0f);
            challengeIcon.setOnClickListener(this);
        }
    }

    /**
     * Undoes onStart: resets the unread count only if the adapter was built, stops both listeners,
     * tells the presenter the chat closed and marks the chat inactive.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (adapterCreated) {
            ConversationManager.resetUnreadCount(conversationId, chatController.currentPlayer.getPlayerId());
        }
        if (messageAdapter != null) {
            messageAdapter.stopListening();
        }
        this.chatController.onChatClosed();
        FriendRepository.getInstance().stopListening();
        logBleEvent("A", "__", "onStop");
        messageInput.clearFocus();
        isActive = false;
        isChatOpen = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                getActivity().onBackPressed();
                break;
            case R.id.menuicon:
                showOverflowMenu(v);
                break;
            case R.id.challengeicon:
                // With an active challenge it shows the progress bar until a pending one is picked
                // and then offers accept or reject; otherwise it opens the settings dialog to
                // propose a new game.
                if (ChallengeManager2.getInstance().hasActiveChallenge()) {
                    progressBar.setVisibility(View.VISIBLE);
                    ChallengeManager2.getInstance().selectPendingChallenge(chatController.currentPlayer,
                            getContext(), new ChallengeManager2.ChallengeSelectionCallback() {
                                @Override
                                public void onChallengeSelected(Challenge challenge) {
                                    progressBar.setVisibility(View.GONE);
                                    ChallengeChoiceDialog.newInstance(challenge,
                                            ChallengeUtils.toPlayer(chatController.opponent),
                                            ChatFragment.this, true).show(getChildFragmentManager(),
                                            "enddialog");
                                }
                            });
                } else {
                    ChallengeSettingsDialog.newInstance(ChallengeUtils.toPlayer(chatController.opponent),
                            getResources().getString(R.string.game_settings),
                            getResources().getString(R.string.lets_selmetec)).show(
                            getChildFragmentManager(), "dialog");
                }
                break;
            case R.id.videocall:
                onVideoCallClicked();
                break;
        }
    }

    /**
     * Returns true only when the opponent is an accepted friend and the call is attempted; a
     * pending request prompts to accept (code 1), and any other status, including -1, offers to
     * send a friend request (code 2).
     */
    public boolean onVideoCallClicked() {
        if (friendStatus == FriendStatus.ACCEPTED.ordinal()) {
            logAnalyticsEvent("clk vide call");
            startVideoCallOrWarn();
            return true;
        } else if (friendStatus == FriendStatus.PENDING.ordinal()) {
            String message = getString(R.string.chat_accept_request, chatController.opponent.displayName);
            UserActionDialog.newInstance(chatController.opponent, message,
                    null, 1, 0, R.string.yes_please, R.string.not_now).show(getChildFragmentManager(), "dialog");
        } else {
            UserActionDialog.newInstance(chatController.opponent, getString(R.string.chat_friend_request), null, 2, 0,
                    R.string.btn_yes, R.string.btn_no).show(getChildFragmentManager(), "dialog");
        }
        return false;
    }

    public void showVideoIcon() {
        videoCallIcon.setVisibility(View.VISIBLE);
    }

    public void hideVideoIcon() {
        videoCallIcon.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        chatController.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Broadcasts the text under the "com.moversvd" action through the presenter and plays the
     * message sound.
     */
    @Override
    public void onTextResend(String message) {
        this.chatController.broadcast("com.moversvd", message, getContext());
        playMessageSound(messageSoundId, true);
    }

    /**
     * Passes the action to the controller chosen by the challenge type.
     */
    @Override
    public void onChallengeAction(Challenge challenge, int action) {
        ControllerFactory.createController(challenge.getChallengeType(), getContext()).handleChallengeInvitation(challenge, action, (AppCompatActivity) getActivity());
    }

    /**
     * Builds the sound pool once per view with up to three streams; onDestroyView releases it.
     * load returns the id at once while the sound finishes loading later.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity mainActivity = requireHostActivity();
        audioManager = (AudioManager) mainActivity.getSystemService(Context.AUDIO_SERVICE);
        soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        messageSoundId = soundPool.load(mainActivity, R.raw.message, 1);
    }

    @Override
    public void onAccept(Challenge challenge) {
        ChallengeManager2.getInstance().startChallenge(challenge, getContext(), (AppCompatActivity) getActivity());
    }

    /**
     * Declines through the controller with action 9, clears the active-game record of both players
     * for type 2 challenges, P2 only when present, and then opens the settings dialog so the user
     * can propose a game to the proposer.
     */
    @Override
    public void onReject(Challenge challenge, Player proposer) {
        ControllerFactory.createController(challenge.getChallengeType(), getContext()).handleChallengeInvitation(challenge, 9, (AppCompatActivity) getActivity());
        if (challenge.getChallengeType().intValue() == 2) {
            OnlineGameController.clearActiveGame(challenge.getChallengeId(), challenge.getP1().getPlayerId());
            if (challenge.getP2() != null && challenge.getP2().getPlayerId() != null) {
                OnlineGameController.clearActiveGame(challenge.getChallengeId(), challenge.getP2().getPlayerId());
            }
        }
        ChallengeSettingsDialog.newInstance(proposer, getResources().getString(R.string.game_settings), getResources().getString(R.string.lets_selmetec)).show(getChildFragmentManager(), "dialog");
    }

    /**
     * The controller is chosen from the target player's user type, not from the challengeType
     * argument; the progress bar is shown here and not hidden in this method.
     */
    @Override
    public void onCreateChallenge(Player player, int challengeType, int gameType, int timeControl, boolean isPrivate, boolean playFirstWhite, boolean showRated, int undoRequestCount, Integer optionalValue, Integer otherOptionalValue) {
        progressBar.setVisibility(View.VISIBLE);
        ControllerFactory.createController(ChallengeHelper.getChallengeTypeFromUser(player.getUserType()), getContext()).createChallenge(ChallengeHelper.prepareP1Info(getContext()), player, (AppCompatActivity) getActivity(), challengeType, gameType, timeControl, isPrivate, playFirstWhite, showRated, undoRequestCount, optionalValue, otherOptionalValue);
    }

    /**
     * Writes the same "ChatFG " prefixed text to ErrorLog2 and to the error log.
     */
    private void logBleEvent(String cmd, String level, String comment) {
        String log = "ChatFG " + comment;
        ErrorLog2.getInstance().logEntry(cmd, level, log);
        ChessAppUtils.logError(log);
    }

    /**
     * Passes the event text to ChessAppUtils.sendBleMessage and logError.
     */
    private void logAnalyticsEvent(String event) {
        ChessAppUtils.sendBleMessage(event);
        ChessAppUtils.logError(event);
    }

    /**
     * Packs the new session and token with the current player and sends them to the opponent as a
     * call invitation.
     */
    @Override
    public void onSessionReady(VideoSession session) {
        VideoCallObj videoCallObj = new VideoCallObj();
        videoCallObj.setSession(session.getSession());
        videoCallObj.setToken(session.getToken());
        videoCallObj.setPlayer(chatController.currentPlayer);
        com.dorvinex.chessapp.ui.conversation.ConversationManager.getInstance().sendVideoCall(videoCallObj, chatController.opponent.playerId);
    }

    @Override
    public void onSessionFailed() {
    }

    /**
     * Resets to -1 and then scans the whole list, skipping entries with no player; if the opponent
     * appears more than once the last match wins.
     */
    @Override
    public void onFriendsLoaded(List<Friend> friendList) {
        friendStatus = -1;
        if (friendList.size() > 0) {
            for (Friend friend : friendList) {
                if (friend.getPlayer() != null) {
                    if (chatController.opponent.playerId.equals(friend.getPlayer().getPlayerId())) {
                        friendStatus = friend.getFriendStatus();
                    }
                }
            }
        }
        updateVideoIcon();
    }

    /**
     * Acts only while active and for userType 1 opponents. Accepted shows the plain video icon;
     * pending shows the clock icon and asks again to accept each time friends load; anything else
     * shows the add-friend icon, with a toast when blocked. The chosen image is also passed to a
     * BoardViewFragment parent.
     */
    private void updateVideoIcon() {
        if (isActive && chatController.opponent.userType == 1) {
            int resid = 0;
            if (friendStatus == FriendStatus.ACCEPTED.ordinal()) {
                videoCallIcon.setVisibility(View.VISIBLE);
                videoCallIcon.setImageResource(resid = R.drawable.ic_video_icon);
            } else if (friendStatus == FriendStatus.PENDING.ordinal()) {
                videoCallIcon.setImageResource(resid = R.drawable.ic_video_icon_with_clock);
                String message = getString(R.string.chat_accept_request, chatController.opponent.displayName);
                UserActionDialog.newInstance(chatController.opponent, message,
                        null, 1, 0, R.string.yes_please, R.string.not_now).show(getChildFragmentManager(), "dialog");
            } else {
                if (friendStatus == FriendStatus.BLOCKED.ordinal()) {
                    Toast.makeText(getContext(), R.string.add_friend_err_opp_blocked, Toast.LENGTH_SHORT).show();
                }
                videoCallIcon.setImageResource(resid = R.drawable.ic_add_friend_video_icon);
            }
            if (getParentFragment() instanceof BoardViewFragment) {
                ((BoardViewFragment) getParentFragment()).setVideoCallIcon(resid);
            }
        }

    }

    /**
     * Returns true, with a toast, while a video stream is active, and false otherwise.
     */
    @Override
    public boolean isInForeground() {
        boolean flag = false;
        if (VideoCallManager.getInstance().streamActive) {
            flag = true;
            Toast.makeText(getContext(), R.string.ongoing_call, Toast.LENGTH_SHORT).show();
        }
        return flag;
    }

    /**
     * Becoming visible marks the chat active and rebinds every row; becoming hidden only marks it
     * inactive.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            isActive = true;
            messageAdapter.notifyDataSetChanged();
        } else {
            isActive = false;
        }
    }

    /**
     * Shows progress and hands the request to the presenter; the bar is hidden later by
     * onEmptyList, setBlockInProgress(false) or a parsed message.
     */
    @Override
    public void onAcceptRequested(String id, int position) {
        progressBar.setVisibility(View.VISIBLE);
        chatController.handleRequest(id, position);
    }

    @Override
    public void onRejectRequested(String id, int position) {
        progressBar.setVisibility(View.VISIBLE);
        chatController.declineRequest(id, position);
    }

    @Override
    public void onDeleteRequested(String id, int position) {
        progressBar.setVisibility(View.VISIBLE);
        chatController.deleteFriendRequest(id, position);

    }

    /**
     * INVISIBLE keeps the bar's space in the layout, unlike GONE used elsewhere.
     */
    @Override
    public void onEmptyList() {
        progressBar.setVisibility(View.INVISIBLE);
    }


    /**
     * Only the opponent's lichess lines are stored; the user's own lines were already written by
     * the send button, so storing them again would duplicate them.
     */
    @Override
    public void onChatMessage(Chat chatMessage, boolean isCurrentUser) {
        if (!isCurrentUser) {
            // mirror the opponent's lichess message into the firebase chat
            sendMessage2(chatMessage.getText(), ChallengeHelper.createLocalPlayer(chatController.currentPlayer), chatController.opponent);
        }
    }

    /**
     * Uses the chess.com connection to tell authors apart and mirrors only the opponent's lines,
     * with the opponent as sender.
     */
    @Override
    public void onChatMessage2(com.dorvolio.live.client.chat.ChatRoom room, com.dorvolio.live.client.chat.ChatMessage chatMessage) {
        if (!this.chessComLive.isCurrentUser(chatMessage.getAuthor())) {
            // mirror the opponent's chess.com message into the firebase chat
            sendMessage2(chatMessage.getMessage(), ChallengeHelper.createLocalPlayer(chatController.currentPlayer), chatController.opponent);
        }
    }

    /**
     * Sends on a new thread to keep the network call off the UI thread; it needs a chat channel
     * and a matching player id, which the send button always passes.
     */
    private void sendChessComMessage(String message, String currentPlayerId) {
        if (chatListener != null) {
            if (chatController.currentPlayer.getPlayerId().equals(currentPlayerId)) {
                Thread thread = new Thread() {
                    public void run() {
                        chessComLive.sendChatMessage(chatListener, message);
                    }
                };
                thread.start();
            }
        }
    }

    /**
     * Relays only for challenge type 10 games.
     */
    private void sendLichessMessage(String message, String currentPlayerId) {
        if (chatController.challenge.challengeType == 10 && chatController.currentPlayer.getPlayerId().equals(currentPlayerId)) {
            LichessManager.getInstance().sendMessage(message);
        }
    }

    @Override
    public void showBlockedState() {
        isUserBlocked = true;
        // The first state from the presenter is only recorded; later changes reopen the menu with
        // fresh entries.
        if (blockStateKnown) {
            showOverflowMenu(getView());
        }
        blockStateKnown = true;
    }

    @Override
    public void showUnblockedState() {
        isUserBlocked = false;
        if (blockStateKnown) {
            showOverflowMenu(getView());
        }
        blockStateKnown = true;
    }

    /**
     * false locks the input for a blocked user: send hidden, field disabled, centred hint, and
     * TYPE_NULL so no keyboard opens; true restores normal text entry.
     */
    @Override
    public void setLoading(boolean showInput) {
        if (!showInput) {
            sendButton.setVisibility(View.GONE);
            messageInput.setGravity(Gravity.CENTER);
            messageInput.setHint(R.string.cant_send_msg_since_you_are_blocked);
            messageInput.setInputType(InputType.TYPE_NULL);
            messageInput.setEnabled(false);
        } else {
            messageInput.setGravity(Gravity.CENTER_VERTICAL);
            sendButton.setVisibility(View.VISIBLE);
            messageInput.setHint(getString(R.string.type_a_message));
            messageInput.setInputType(InputType.TYPE_CLASS_TEXT);
            messageInput.setEnabled(true);
        }
    }

    @Override
    public void setBlockInProgress(boolean inProgress) {
        // Null-checked because the presenter may call this before the view is built.
        if (progressBar != null) {
            if (inProgress) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onRequestAccepted() {
    }


    /**
     * With a supported board connected the position is set up on the board first; otherwise the
     * online game starts at once.
     */
    @Override
    public void showChallengeDetails(Challenge challenge, Player player) {
        if (BleConnectionManager.getInstance() != null && BoardUtils.isSupportedBoard(BleConnectionManager.getInstance().lastScanResult)) {
            startBoardSetup(challenge, player);
        } else {
            ChallengeUtils.startOnlineGame(challenge, player, (AppCompatActivity) getActivity());
        }
    }

    @Override
    public void showReportDialog(LocalPlayer opponent, String conversationId) {
        // Replaces the main content with the report screen and adds it to the back stack, so back
        // returns to the chat.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, ReportFragment.newInstance(opponent, conversationId)).addToBackStack(null).commit();
    }

    @Override
    public void showToast(String message) {
        // Posts to the UI thread so the presenter may call it from any thread; skipped when
        // detached.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * When embedded in the board screen it broadcasts "com.startcall" for the host to handle. From
     * a conversation it checks permissions and opens the call when opponent status is 0 or 1 or a
     * stream is already active, and otherwise shows a busy toast.
     */
    public void startVideoCallOrWarn() {
        boolean useVideoCallManager;
        useVideoCallManager = VideoCallManager.getInstance().streamActive;
        int opponentStatus = chatController.opponent.status;
        if (!isFromConversation) {
            chatController.broadcast("com.startcall", null, getContext());
        } else if (opponentStatus == 1 ||
                opponentStatus == 0 ||
                useVideoCallManager) {
            requestPermissionOrRun(124, getContext(), this);
        } else {
            ChessAppUtils.showToast(getContext(), getString(R.string.videocall_user_is_busy_msg, ChessAppUtils.formatName(chatController.opponent.displayName, false)));
        }
    }

    /**
     * Dims the back arrow and replaces the main content with the call screen tagged "videocall",
     * on the back stack.
     */
    private void openVideoCall() {
        backIcon.setAlpha(0.3f);
        VideoCallFragment fragment = VideoCallFragment.newInstance(null, chatController.opponent);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, fragment, "videocall").addToBackStack(null).commit();
    }

    /**
     * With every permission already granted it runs the request code's action at once; otherwise
     * PermissionUtil asks for them with the same code.
     */
    public void requestPermissionOrRun(int requestCode, Context context, Fragment fragment) {
        if (PermissionUtil.hasAllPermissions(context)) {
            handlePermissionResult(requestCode);
        } else {
            PermissionUtil.requestPermissions(fragment, requestCode);
        }
    }

    @Override
    public void onError(ErrorResponse errorResponse) {
    }

    /**
     * Only messages addressed to the current user count: USER_BLOCK locks the input and
     * USER_UNBLOCK restores it; other types and a null receiver change nothing.
     */
    private void handleBlockStatusMessage(FriendlyMessage friendlyMessage) {
        if (friendlyMessage.getReceiverId() != null && friendlyMessage.getReceiverId().equals(chatController.currentPlayer.getPlayerId())) {
            if (MessageType.USER_BLOCK.ordinal() == friendlyMessage.getType()) {
                setLoading(false);
            } else if (MessageType.USER_UNBLOCK.ordinal() == friendlyMessage.getType()) {
                setLoading(true);
            }
        }
    }

    /**
     * Returns getActivity as is, so the result is null when the fragment is detached.
     */
    Activity requireHostActivity() {
        return getActivity();
    }
}
