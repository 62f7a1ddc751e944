package localservers;

import com.dorvinex.chessapp.util.AppConstants;
import com.dorvinex.common.controller.GameHelper;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the game server writes to the app's Realtime Database (the in-memory stand-in, the same
 * tree the app reads): a sent challenge or a matched seek under the challenge and both players' active challenges,
 * a new player's users/{id}/playerinfo, and friends/{player}/{other} records ({player, friendStatus, sentOn, lastModified}; statuses are
 * FriendStatus ordinals: 0 pending, 1 accepted, 2 rejected, 3 blocked) kept by the friend calls;
 * and its engine seated in an open lobby challenge that no one takes within ENGINE_SEAT_DELAY_MS.
 * It watches the games it stored: one whose gameState reaches status 4 (over) is kept as a finished
 * game (ChessMovesServer.storeGame), with the PGN of its moves, for the players' history and record.
 */
final class AppDatabase {

    /** How long an open challenge waits in the lobby untaken before the game server seats its engine in it. */
    static final long ENGINE_SEAT_DELAY_MS = 10000;
    /** Open challenges in the lobby, by id, while no one has taken them. */
    private static final Map<String, Object> untaken = new ConcurrentHashMap<>();

    /** friendStatus of "player/other", the server's own copy of the records. */
    static final Map<String, Integer> friends = new ConcurrentHashMap<>();

    private AppDatabase() {
    }

    /**
     * Applies a friend call (path: method, acting player, other player) to the records; answers the
     * refusal code of a request (600 sent before, 602 blocked by the other player), else null.
     */
    static Integer friends(String method, String[] path) {
        if (path.length < 3) return null;
        String me = path[1], other = path[2];
        switch (method) {
            case "addFriend":
                if (Integer.valueOf(3).equals(friends.get(other + "/" + me))) return 602;
                if (friends.containsKey(other + "/" + me)) return 600;
                setFriend(other, me, 0);
                break;
            case "acceptFriend":
                setFriend(me, other, 1);
                setFriend(other, me, 1);
                break;
            case "rejectFriend":
                setFriend(me, other, 2);
                break;
            case "friendrequest":
                setFriend(other, me, null);
                break;
            case "friend":
                setFriend(me, other, null);
                setFriend(other, me, null);
                break;
            case "blockUser":
                setFriend(me, other, 3);
                setFriend(other, me, null);
                break;
            case "unblockUser":
                setFriend(me, other, null);
                break;
            default:
        }
        return null;
    }

    private static void setFriend(String player, String other, Integer status) {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("friends/" + player + "/" + other);
        if (status == null) {
            friends.remove(player + "/" + other);
            ref.removeValue();
            return;
        }
        friends.put(player + "/" + other, status);
        JsonObject known = ChessMovesServer.players.get(other);
        Map<String, Object> friend = new HashMap<>();
        friend.put("player", known != null ? toTree(known, false) : Map.of("playerId", other));
        friend.put("friendStatus", status);
        friend.put("sentOn", System.currentTimeMillis());
        friend.put("lastModified", System.currentTimeMillis());
        ref.setValue(friend);
    }

    /** Fields the client sends as strings (@JsonString longs) that the database holds as numbers. */
    private static final Set<String> LONGS = Set.of("challengeCreateDate", "lastModified", "clocks",
            "p1MoveTimeLeft", "p2MoveTimeLeft", "timeStamp", "basetime", "gameStartTimestamp", "increment");

    /** A new player's record users/{id}/playerinfo, which profiles read. */
    static void storeUser(JsonObject player) {
        FirebaseDatabase.getInstance().getReference("users/" + player.get("playerId").getAsString() + "/playerinfo")
                .setValue(toTree(player, false));
    }

    /** The game two matching seeks make: the first seek's challenge, the second seeker its p2, started (status 2). */
    static void storeMatch(JsonObject first, JsonObject second) {
        JsonObject game = first.deepCopy();
        game.addProperty("challengeId", FirebaseDatabase.getInstance().getReference().push().getKey());
        game.add("p2", second.get("p1"));
        boolean p1White = game.has("isWhite") && game.get("isWhite").getAsInt() == 1;
        game.add(p1White ? "white" : "black", game.get("p1"));
        game.add(p1White ? "black" : "white", game.get("p2"));
        JsonObject state = game.has("gameState") ? game.getAsJsonObject("gameState") : new JsonObject();
        state.addProperty("status", 2);
        game.add("gameState", state);
        storeChallenge(game);
    }

    /**
     * Watches the lobby: an open challenge still there after ENGINE_SEAT_DELAY_MS gets the game
     * server's engine as its P2 (user type AppConstants.noChallengeValue, rated as the challenger)
     * and starts (status 2) under challenges/ and the challenger's active challenges.
     */
    static void seatEngineInUntakenChallenges() {
        Timer timer = new Timer("engine-seat", true);
        FirebaseDatabase.getInstance().getReference("lobby").addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
                untaken.put(snapshot.getKey(), snapshot.getValue());
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Object challenge = untaken.remove(snapshot.getKey());
                        if (challenge != null) seatEngine(snapshot.getKey(), (Map<String, Object>) challenge);
                    }
                }, ENGINE_SEAT_DELAY_MS);
            }

            @Override
            public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
                untaken.replace(snapshot.getKey(), snapshot.getValue());
            }

            @Override
            public void onChildRemoved(DataSnapshot snapshot) {
                untaken.remove(snapshot.getKey());
            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    private static void seatEngine(String id, Map<String, Object> challenge) {
        Map<String, Object> p1 = (Map<String, Object>) challenge.get("p1");
        Map<String, Object> engine = new HashMap<>();
        engine.put("playerId", "engine");
        engine.put("displayName", "Engine");
        engine.put("userType", AppConstants.noChallengeValue);
        engine.put("isWithSqf", 2);
        if (p1.get("elo") != null) engine.put("elo", p1.get("elo"));
        Map<String, Object> game = new HashMap<>(challenge);
        game.put("p2", engine);
        Map<String, Object> state = new HashMap<>((Map<String, Object>) challenge.get("gameState"));
        state.put("status", 2);
        game.put("gameState", state);
        Map<String, Object> update = new HashMap<>();
        update.put("lobby/" + id, null);
        update.put(AppConstants.challengesPath + "/" + id, game);
        update.put(AppConstants.playersPath + "/" + p1.get("playerId") + "/active/" + id, game);
        FirebaseDatabase.getInstance().getReference().updateChildren(update);
    }

    /** Stores a game the server starts; no move of it is acknowledged yet (ack 0). */
    static void storeChallenge(JsonObject challenge) {
        challenge.getAsJsonObject("gameState").addProperty("ack", 0);
        Object value = toTree(challenge, false);
        String id = challenge.get("challengeId").getAsString();
        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        Map<String, Object> update = new HashMap<>();
        update.put(AppConstants.challengesPath + "/" + id, value);
        for (String player : new String[]{"p1", "p2"}) {
            update.put(AppConstants.playersPath + "/" + challenge.getAsJsonObject(player).get("playerId").getAsString()
                    + "/active/" + id, value);
        }
        root.updateChildren(update);
        watchGame(root.child(AppConstants.challengesPath).child(id));
    }

    /** Once the game's state says it is over (status 4), stores the game as it then stands, its moves as PGN. */
    private static void watchGame(DatabaseReference game) {
        game.child("gameState").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot state) {
                Object status = state.child("status").getValue();
                if (!(status instanceof Number) || ((Number) status).intValue() != 4) return;
                game.child("gameState").removeEventListener(this);
                game.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot finished) {
                        JsonObject stored = new Gson().toJsonTree(finished.getValue()).getAsJsonObject();
                        galtetix.game.Game played = new galtetix.game.Game();
                        for (DataSnapshot move : finished.child("moves").getChildren()) {
                            GameHelper.applyLastMove((String) move.child("move").getValue(), played);
                        }
                        played.setResultCode(((Number) state.child("result").getValue()).intValue());
                        stored.addProperty("pgn", GameHelper.gameToPgn(played));
                        stored.remove("moves");
                        ChessMovesServer.storeGame(stored);
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    private static Object toTree(JsonElement e, boolean isLong) {
        if (e.isJsonObject()) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, JsonElement> c : e.getAsJsonObject().entrySet()) {
                map.put(c.getKey(), toTree(c.getValue(), LONGS.contains(c.getKey())));
            }
            return map;
        }
        if (e.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement c : e.getAsJsonArray()) list.add(toTree(c, isLong));
            return list;
        }
        if (e.isJsonNull()) return null;
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isNumber() || isLong) return p.getAsNumber().doubleValue() == p.getAsLong() ? (Object) p.getAsLong() : p.getAsDouble();
        return p.getAsString();
    }
}
