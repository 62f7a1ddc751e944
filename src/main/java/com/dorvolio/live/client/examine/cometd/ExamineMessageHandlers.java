/*
 * Applies per-board server messages to the examine boards held by the ExamineManager and then
 * notifies its listeners. Four handlers are registered with RouterBase, each bound to one
 * CommandType; each looks up the ExamineManager feature and does nothing when it is absent.
 * Membership messages go through the shared updateMember, which moves a user between the board's
 * owner, student and observer slots. When the client's own user leaves, updateMember also drops
 * the board from the manager. A full-board message stores the parsed board, while a board-state
 * message merges into the stored board if one exists; in both cases listeners are called after the
 * change.
 */
package com.dorvolio.live.client.examine.cometd;

import com.dorvolio.live.client.cometd.CometDClientFacade;
import com.dorvolio.live.client.cometd.handlers.BaseTypedHandler;
import com.dorvolio.live.client.cometd.handlers.RouterBase;
import com.dorvolio.live.client.examine.AbstractExamineManager;
import com.dorvolio.live.client.examine.Examine;
import com.dorvolio.live.client.examine.ExamineListener;
import com.dorvolio.live.client.examine.ExamineManager;
import com.dorvolio.live.client.examine.ExamineMember;
import com.dorvolio.live.client.user.User2;
import com.dorvolio.live.client.user.cometd.CometdUserParser;
import com.dorvolio.live.common.CommandType;
import com.dorvolio.live.common.examine.ExamineRole;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Examine board specific message handlers
 */
public class ExamineMessageHandlers extends RouterBase {
    /**
     * Registers the four per-board handlers with the router.
     */
    public ExamineMessageHandlers() {
        super(new FullExamineBoardHandler(), new ExamineBoardStateHandler(), new ExamineMemberStatusHandler(),
                new ExamineMembersHandler());
    }

    /**
     * Applies one member entry to the board and returns it as an ExamineMember. The role string is
     * compared with the ExamineRole names ignoring case, so "observer" and "OBSERVER" both select
     * Observer.
     */
    protected static ExamineMember updateMember(Examine examine, Map<String, Object> memberMap, CometDClientFacade client) {
        Object user = memberMap.get("user");
        String role = (String) memberMap.get("role");
        Boolean muted = (Boolean) memberMap.get("muted");

        User2 jcUser = CometdUserParser.parseUser(user);
        ExamineRole memberRole;
        // The new owner is removed from the student and observer sets. A previous owner is simply
        // replaced by setOwner and is not moved into either set.
        if (ExamineRole.Owner.toString().equalsIgnoreCase(role)) {
            memberRole = ExamineRole.Owner;
            examine.setOwner(jcUser);
            examine.removeStudent(jcUser.getUsername());
            examine.removeObserver(jcUser.getUsername());
        } else if (ExamineRole.Student.toString().equalsIgnoreCase(role)) {
            // Promoting a user to student removes them from the observers only. An owner who
            // arrives as a student keeps the owner slot.
            memberRole = ExamineRole.Student;
            examine.removeObserver(jcUser.getUsername());
            examine.addStudent(jcUser.getUsername());
        } else if (ExamineRole.Observer.toString().equalsIgnoreCase(role)) {
            memberRole = ExamineRole.Observer;
            examine.removeStudent(jcUser.getUsername());
            examine.addObserver(jcUser.getUsername());
        } else {
            // no known role: the user has left the board
            memberRole = null;
            // A null role also reaches this branch, because equalsIgnoreCase(null) is false.
            examine.removeStudent(jcUser.getUsername());
            examine.removeObserver(jcUser.getUsername());
            // The owner slot is cleared only when the departing username matches the current
            // owner's username.
            if (examine.getOwner() != null && examine.getOwner().getUsername().equals(jcUser.getUsername())) {
                examine.setOwner(null);
            }
            // The board is removed from the manager only when the departing user has the same
            // username as the client's own user. Other members leaving only update the sets.
            if (client.getUser().getUsername().equals(jcUser.getUsername())) {
                AbstractExamineManager examineManager = (AbstractExamineManager) client.getFeature(ExamineManager.class);
                if (examineManager != null) {
                    examineManager.removeExamine(examine);
                }
            }
        }
        // The returned member carries a null role when the user left. muted is passed through as
        // read and may be null.
        return new ExamineMember(jcUser, memberRole, muted);
    }

    /**
     * Handles ExamineMembers messages, which carry a board id, an array of live members, a total
     * count and a limited flag under "examine".
     */
    protected static class ExamineMembersHandler extends BaseTypedHandler {

        public ExamineMembersHandler() {
            super(CommandType.ExamineMembers);
        }

        @Override
        public void handle(String dest, Map message, CometDClientFacade client) {
            ExamineManager examineManager = client.getFeature(ExamineManager.class);
            if (examineManager != null) {
                Map<String, Object> examineMap = (Map<String, Object>) message.get("examine");
                Long examineId = (Long) examineMap.get("id");
                Object[] members = (Object[]) examineMap.get("livemembers");
                Long totalmemberscount = (Long) examineMap.get("totalmemberscount");
                Boolean limited = (Boolean) examineMap.get("limited");

                // Only boards the manager already holds are updated. A members message for an
                // unknown id is dropped without any listener call.
                Examine board = examineManager.getExamine(examineId);
                if (board != null) {
                    // The total count is kept when absent, but limited is reset to false when
                    // absent. A message without "limited" therefore clears a previously set flag.
                    if (totalmemberscount != null) {
                        board.setTotalMembersCount(totalmemberscount);
                    }
                    board.setLimited(limited != null ? limited : false);
                    // Without "livemembers", the count and flag are still applied, but no listener
                    // is notified.
                    if (members != null) {
                        List<ExamineMember> memberList = new ArrayList<ExamineMember>(members.length);
                        for (Object member : members) {
                            // Entries are applied in array order. If the same user appears twice,
                            // the later role change is the one left on the board.
                            ExamineMember examineMember = updateMember(board, (Map<String, Object>) member, client);
                            memberList.add(examineMember);
                        }

                        for (ExamineListener listener : examineManager.getFeatures()) {
                            listener.onMembers(board, memberList);
                        }
                    }
                }
            }
        }
    }

    protected static class ExamineMemberStatusHandler extends BaseTypedHandler {

        public ExamineMemberStatusHandler() {
            super(CommandType.ExamineMemberStatus);
        }

        @Override
        public void handle(String dest, Map message, CometDClientFacade client) {
            ExamineManager examineManager = client.getFeature(ExamineManager.class);
            if (examineManager != null) {
                // The "member" map carries the board id under "id" next to the user, role and
                // muted fields that updateMember reads.
                Map<String, Object> memberMap = (Map<String, Object>) message.get("member");
                Examine board = examineManager.getExamine((Long) memberMap.get("id"));
                if (board != null) {
                    ExamineMember examineMember = updateMember(board, memberMap, client);

                    for (ExamineListener listener : examineManager.getFeatures()) {
                        listener.onMemberStatus(board, examineMember);
                    }
                }
            }
        }
    }

    protected static class ExamineBoardStateHandler extends BaseTypedHandler {

        public ExamineBoardStateHandler() {
            super(CommandType.ExamineBoardState);
        }

        @Override
        public void handle(String dest, Map message, CometDClientFacade client) {
            ExamineManager examineManager = client.getFeature(ExamineManager.class);
            if (examineManager != null) {
                // The message is parsed in full and merged into the stored board with updateFrom.
                // Listeners receive the stored instance when there is one; otherwise they receive
                // the parsed board, which is not added to the manager.
                Examine examine = ExamineMessageParser.parseBoard(message.get("examine"));
                Examine board = examineManager.getExamine(examine.getId());
                if (board != null) {
                    board.updateFrom(examine);
                    examine = board;
                }

                for (ExamineListener listener : examineManager.getFeatures()) {
                    listener.onBoardState(examine);
                }
            }
        }
    }

    protected static class FullExamineBoardHandler extends BaseTypedHandler {

        public FullExamineBoardHandler() {
            super(CommandType.FullExamineBoard);
        }

        @Override
        public void handle(String dest, Map message, CometDClientFacade client) {
            final AbstractExamineManager examineManager = (AbstractExamineManager) client.getFeature(ExamineManager.class);
            if (examineManager != null) {
                // A full board is stored without checking the ExamineBoards feature, unlike
                // ExamineBoardHandler, and listeners receive the same instance that was stored.
                Examine board = ExamineMessageParser.parseBoard(message.get("examine"));
                examineManager.addExamine(board);
                for (ExamineListener listener : examineManager.getFeatures()) {
                    listener.onFullBoard(board);
                }
            }
        }
    }
}
