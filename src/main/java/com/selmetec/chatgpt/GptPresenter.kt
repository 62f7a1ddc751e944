/*
 * Runs a chess-game analysis chat, storing it in Firebase Realtime Database under
 * textualanalysis/<challengeId>/<playerId> and getting answers from the OpenAI chat completions
 * endpoint. attachListener sets that path, loads the stored history once and then hands over to a
 * child listener that streams entries into messages and on to the view. sendQuery turns a PGN into
 * a move list, fills a prompt template, posts it on an IO coroutine, parses the reply on Main and
 * writes it back through sendMessage, where the child listener picks it up. answerYes and answerNo
 * store a thumb on the latest answer and report it to the game server. loadPrompts must run before
 * any query, and attachListener before listenForMessages, because reference stays null until then.
 */
package com.selmetec.chatgpt

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.dorvinex.chessapp.helper.NetworkHelper
import com.dorvinex.chessapp.helper.RemoteConfigHelper
import com.dorvinex.chessapp.pojo.GameOverPojo
import com.dorvinex.chessapp.util.ChessAppUtils
import com.dorvinex.common.controller.GameHelper
import com.selmetec.util.GameServerApi
import com.quatelio.selmetec.model.AuthRequest
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Every database method reads gameOver?.challengeId with !!, so a null gameOver or challengeId
 * throws as soon as one of them runs.
 */
class GptPresenter(val view: ChatGptResultListener, private val context: Context, private val gameOver: GameOverPojo?, private val mPlayerid: String) {
    /**
     * Chat entries in arrival order; answerYes, answerNo and onChildChanged all treat the last
     * element as the latest answer.
     */
    val messages: MutableList<ChatGptMessage> = mutableListOf()
    private val prompts = mutableListOf<String>()
    private var reference: DatabaseReference? = null
    /**
     * Keys not yet asked; consumeFollowUps removes from it and returns this same list object, so
     * messages holding it as their follow-ups see later removals too.
     */
    val followUpKeys = mutableListOf<String>()
    /**
     * Index-aligned with prompts and userQuestions, plus one trailing key that has a user question
     * but no prompt.
     */
    val keys = mutableListOf<String>()
    private val userQuestions = mutableListOf<String>()
    /**
     * lastQuery is set by sendQuery and lastQuestion by consumeFollowUps; requestAnalysis reports
     * nothing while either is null.
     */
    private var lastQuery: String? = null
    private var lastQuestion: String? = null
    private var apiKey: String? = null
    private var valueListener: ValueEventListener? = null
    private var childListener : ChildEventListener?= null
    /**
     * Flipped by each resetChat call: true with messages present becomes false, and any other case
     * sets it back to true.
     */
    private var canSendFollowUp = true

    companion object {
        private const val likeDislikeKey = "likedislike"
    }

    /**
     * Uses contains rather than equality, so a key that includes any existing message key as a
     * substring counts as already asked.
     */
    private fun isNotAsked(key:String):Boolean{
        messages.forEach {
            if (key.contains(it.key)){
               return false
            }
        }
    return true
    }
    /**
     * Writes the thumb into the likedislike field of the message's own node; a null message writes
     * nothing.
     */
    private fun saveFeedback(chatGptMessage: ChatGptMessage?) {
        FirebaseDatabase.getInstance().reference.also { db ->
            chatGptMessage?.let {
                db.child("textualanalysis")
                    .child(gameOver?.challengeId!!)
                    .child(mPlayerid)
                    .child(it.key)
                    .child(likeDislikeKey)
                    .setValue(it.thumb)
            }
        }
    }

    /**
     * Runs after every value snapshot, and removing the value listener first means the history is
     * loaded only once. An unanswered last entry (type other than 1) is deleted locally and in the
     * database. The list is then cleared because the child listener replays every stored child
     * through onChildAdded and rebuilds it.
     */
    private fun resetChat() {
        valueListener?.let {
            reference?.removeEventListener(it)
        }
        if (messages.size > 0 && canSendFollowUp) {
            val chatGptMessage = messages[messages.size - 1]
            if (chatGptMessage.type != 1) {
                messages.removeAt(messages.size - 1)
                FirebaseDatabase.getInstance().reference.also { db ->
                    db.child("textualanalysis").child(gameOver?.challengeId!!)
                        .child(mPlayerid).child(chatGptMessage.key).removeValue()
                }
            }
            canSendFollowUp = false
        } else {
            canSendFollowUp = true
        }
        messages.clear()
    }

    private fun buildPrompt(moves: String, quetion: String): String {
        var result = "No quetion"
        for (i in 0 until prompts.size) {
            val key = keys[i]
            val template = prompts[i]
            if (key == quetion) {
                val formatted =
                    if (countPlaceholders(template) > 1) formatWithSide(moves, template) else {
                        template.format(moves)
                    }
                result = formatted
            }
        }
        val replace = result.replace("\n", "")
        return replace
    }

    /**
     * Side comes first and the moves second; "Black" is also used when gameOver is null.
     */
    private fun formatWithSide(query: String, template: String): String {
        val side = if (gameOver?.isUserWhite == true) "White" else "Black"
        return template.format(side, query)
    }

    /**
     * Maps thumb 1 to 1 and thumb 2 to 0; any other value is passed on unchanged.
     */
    private fun requestAnalysis(chatGptMessage: ChatGptMessage) {
        var score = chatGptMessage.thumb
        // a thumbs-down is reported as 0
        if (score == 2) {
            score = 0
        }
        val challengeId = gameOver?.challengeId
        if (challengeId != null && lastQuery != null && lastQuestion != null)
            sendAnalysis(mPlayerid, challengeId, lastQuestion!!, lastQuery!!, chatGptMessage.message, score)
    }

    /**
     * Fire-and-forget on a scope created per call and not kept; any exception from the server call
     * is swallowed.
     */
    private fun launchAnalysisRequest(
        playerId: String,
        challengeId: String,
        lastQuestion: String,
        lastQuery: String,
        message: String,
        score: Int,
        req: AuthRequest
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                GameServerApi.createChallenge(
                    playerId,
                    challengeId,
                    lastQuestion,
                    lastQuery,
                    message,
                    score,
                    req
                )
            } catch (ex: Exception) {
            }
        }
    }

    /**
     * Expects an array of objects with string fields prompt, key and userquetion; a missing field
     * throws. Three entries give three prompts but four keys, follow-up keys and user questions,
     * because the move-by-move entry is appended last.
     */
    fun loadPrompts(promptjson: String) {
        val jsonArray = JsonParser.parseString(promptjson).asJsonArray
        for (i in 0 until jsonArray.size()) {
            val jresult = jsonArray[i].asJsonObject
            prompts.add(i, jresult["prompt"].asString)
            val key = jresult["key"].asString
            keys.add(i, key)
            followUpKeys.add(i, key)
            val userQuetion = jresult["userquetion"].asString
            userQuestions.add(i, userQuetion)
        }
        keys.add("Explore move by move analysis")
        followUpKeys.add("Explore move by move analysis")
        userQuestions.add("Please analyze my game move by move")
    }

    /**
     * Posts the user's wording as type 2 with thumb 0, after emptying the follow-up lists of all
     * earlier messages so that old choices stop showing.
     */
    fun askQuestion(quetion: String) {
        val chatGptMessage = ChatGptMessage("",
            toUserQuestion(quetion),
            2,
            emptyList(),
            0)
        for (i in messages.indices) {
            val chatGptMessage1 = messages[i]
            chatGptMessage1.quetions = emptyList()
        }
        sendMessage(chatGptMessage, "")
    }

    fun listenForMessages() {
        // Removes the previous child listener first, so repeated calls don't stack listeners.
        childListener?.let { reference?.removeEventListener(it) }
        childListener = reference?.addChildEventListener(object : ChildEventListener {
            // Firebase calls this for each child that already exists and for each new one. The
            // view gets the whole list every time, even when the entry was skipped.
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                if (snapshot.exists()) {
                    val chatGptSentTo = snapshot.getValue(GptMessageToPush::class.java)
                    if (chatGptSentTo != null && isNotAsked(snapshot.key!!)) {
                        val followUps = consumeFollowUps(chatGptSentTo.quetion)
                        val key = snapshot.key
                        val chatGptMessage = ChatGptMessage(key!!,
                            chatGptSentTo.message,
                            chatGptSentTo.type,
                            followUps,
                            chatGptSentTo.likedislike)
                        messages.add(chatGptMessage)
                    }
                }
                view.onHistoryLoaded(messages)
            }

            // Relies on messages holding at least one entry, since it reads the last element
            // without a size check.
            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
                if (snapshot.value != null) {
                    val chatGptSentTo = snapshot.getValue(GptMessageToPush::class.java)
                    // A message changed (its like or dislike): the last entry is removed and
                    // re-added only to trigger a redraw when it carries thumb 3.
                    val chatGptMessage = messages[messages.size - 1]
                    if (chatGptMessage.thumb == 3 && chatGptSentTo != null) {
                        messages.removeAt(messages.size - 1)
                        messages.add(chatGptMessage)
                        view.onHistoryLoaded(messages)
                    }
                }
            }

            override fun onChildRemoved(snapshot: DataSnapshot) {

            }

            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {

            }

            override fun onCancelled(error: DatabaseError) {
            }
        })
    }

    /**
     * Drops the question from the remaining keys, records it as lastQuestion and returns the live
     * list. Once the list is empty, it returns a new empty list and leaves lastQuestion unchanged.
     */
    fun consumeFollowUps(quetion: String): List<String> {
        return if (followUpKeys.size > 0) {
            followUpKeys.remove(quetion)
            lastQuestion = quetion
            followUpKeys
        } else {
            emptyList()
        }
    }

    /**
     * Blocking network call, so it must run off the main thread. JsonPrimitive escapes the query
     * inside the hand-built JSON body. Response lines are joined without separators. Any
     * IOException is rethrown as RuntimeException, which sendQuery catches.
     */
    fun requestCompletion(query: String): String {
        return try {
            val url: URL = URL(NetworkHelper.resolveUrl("https://api.openai.com/v1/chat/completions"))
            val conn: HttpURLConnection = url.openConnection() as HttpURLConnection
            conn.setRequestMethod("POST")
            conn.setRequestProperty("Authorization", "Bearer $apiKey")
            conn.setRequestProperty("Content-Type", "application/json")
            val model = "gpt-4"
            val body = "{\"model\": \"" + model + "\", \"messages\": [{\"role\": \"user\", \"content\": " + JsonPrimitive(query).toString() + "}]" +
                    ", \"temperature\": 0.7}"
            Log.d("GptPresenter", " body = $body")
            conn.setDoOutput(true)
            try {
                val writer: OutputStreamWriter = OutputStreamWriter(conn.getOutputStream())
                writer.use {
                    writer.write(body)
                    writer.flush()
                }
                // HttpURLConnection throws an IOException here when the server answers with an
                // error status, so error bodies never reach parseResponse.
                val reader: BufferedReader = BufferedReader(InputStreamReader(conn.getInputStream()))
                val sb = StringBuffer()
                reader.use {
                    var line: String? = null
                    while (reader.readLine().also { line = it } != null) {
                        sb.append(line)
                    }
                }
                Log.d("GptPresenter", " responce = $sb")
                sb.toString()
            } finally {
                conn.disconnect()
            }
        } catch (e: IOException) {
            Log.d("GptPresenter", " exception = " + e.message)
            throw RuntimeException(e)
        }
    }

    /**
     * On the first snapshot, an empty node starts child listening at once. Otherwise it rebuilds
     * messages and runs consumeFollowUps on each stored question, so questions already asked drop
     * out of the follow-up choices. Both paths then call resetChat and listenForMessages; the
     * second listenForMessages call replaces the child listener added by the first.
     */
    fun attachListener(){
        reference = FirebaseDatabase.getInstance().reference.child("textualanalysis").child(gameOver?.challengeId!!).child(mPlayerid)
        valueListener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                if (snapshot.value == null) {
                    view.onHistoryLoaded(messages)
                    listenForMessages()
                } else {
                    messages.clear()
                    for (dataSnapshot in snapshot.children) {
                        if (dataSnapshot.exists()) {
                            val chatGptSentTo = dataSnapshot.getValue(GptMessageToPush::class.java)
                            if (chatGptSentTo != null) {
                                val followUps = consumeFollowUps(chatGptSentTo.quetion)
                                val chatGptMessage = ChatGptMessage(dataSnapshot.key!!,
                                    chatGptSentTo.message,
                                    chatGptSentTo.type,
                                    followUps,
                                    chatGptSentTo.likedislike)
                                messages.add(chatGptMessage)
                            }
                        }
                    }
                }
                resetChat()
                listenForMessages()
            }

            override fun onCancelled(error: DatabaseError) {}
        }
        (reference as DatabaseReference).addValueEventListener(valueListener as ValueEventListener)
    }

    /**
     * Must run before sendQuery, because requestCompletion reads apiKey when it builds the
     * Authorization header.
     */
    fun loadApiKey(context: Context) {
        apiKey = RemoteConfigHelper.getTextualAnalysisKey()
    }

    /**
     * Splits on single spaces and counts only tokens that are exactly "%s". "Playing %s here is
     * %s" gives 2, but "%s," or "(%s)" are not counted.
     */
    fun countPlaceholders(query: String): Int {
        val substrings = query.split(" ".toRegex()).dropLastWhile { it.isEmpty() }
            .toTypedArray()
        var count = 0
        for (substring in substrings) {
            if (substring == "%s") {
                count++
            }
        }
        return count
    }

    /**
     * Returns choices[0].message.content; empty input or a reply of any other shape gives null.
     */
    fun parseResponse(data: String): String? {
        if (!TextUtils.isEmpty(data)) {
            return try {
                val jelement: JsonElement = JsonParser.parseString(data)
                val jobject: JsonObject = jelement.asJsonObject
                val jchoices: JsonArray = jobject["choices"].asJsonArray
                val jmessage: JsonObject = jchoices[0].asJsonObject
                val jsonmessage = jmessage["message"].asJsonObject
                jsonmessage["content"].asString
            } catch (ex: java.lang.Exception) {
                Log.d("GptPresenter", "com.moko.chess Exception = $ex")
                null
            }
        }
        return null
    }

    /**
     * Maps a key to its display wording; an unknown key is returned unchanged.
     */
    fun toUserQuestion(quetion: String): String {
        for (i in keys.indices) {
            if (keys[i] == quetion) {
                return userQuestions[i]
            }
        }
        return quetion
    }

    fun offerFollowUps() {
        val followUps = followUpKeys
        if (followUps.isNotEmpty()) {
            sendMessage(ChatGptMessage("",
                "What more do you want to know?",
                1,
                followUps,
                0),
                "")
        }
    }

    /**
     * Requires a non-empty messages list. It posts the follow-up offer, then stores thumb 2 on the
     * answer, reports it to the server as 0 and tells the view "no".
     */
    fun answerNo() {
        val chatGptMessage = messages[messages.size - 1]
        chatGptMessage.thumb = 2
        val followUps = followUpKeys
        if (followUps.isNotEmpty()) {
            sendMessage(ChatGptMessage("",
                "What more do you want to know?",
                1,
                followUps,
                ChatGptAnalysisFragment.DEFAULT_INT),
                "")
        }
        saveFeedback(chatGptMessage)
        requestAnalysis(chatGptMessage)
        view.onAnswer("no", lastQuestion)
    }

    /**
     * Same order as answerNo, but it stores thumb 1 and reports it as 1.
     */
    fun answerYes() {
        val chatGptMessage = messages[messages.size - 1]
        chatGptMessage.thumb = 1
        val followUps = followUpKeys
        if (followUps.isNotEmpty()) {
            sendMessage(ChatGptMessage("",
                "What more do you want to know?",
                1,
                followUps,
                ChatGptAnalysisFragment.DEFAULT_INT),
                "")
        }
        saveFeedback(chatGptMessage)
        requestAnalysis(chatGptMessage)
        view.onAnswer("yes", lastQuestion)
    }

    /**
     * Only the key is taken from push() on challengeId/playerId; the value is written under the
     * textualanalysis path that reference watches. The stored quetion lets consumeFollowUps drop
     * that key again when the history reloads.
     */
    fun sendMessage(chatGptMessage: ChatGptMessage, quetion: String) {
        val chatGptSentTo = GptMessageToPush(chatGptMessage.message,
            chatGptMessage.type,
            quetion,
            chatGptMessage.thumb)
        FirebaseDatabase.getInstance().reference.also { db ->
            db.child(gameOver?.challengeId!!).child(mPlayerid)
                .push().key?.let {
                    db.child("textualanalysis").child(gameOver.challengeId!!).child(mPlayerid).child(it).setValue(chatGptSentTo)
            }

        }
    }

    /**
     * Only the child listener is removed here; the value listener is removed by resetChat.
     */
    fun detachListeners() {
        messages.clear()
        if (reference != null && childListener != null)
            reference!!.removeEventListener(childListener!!)
    }

    /**
     * Replays the PGN from the start, adds each move with getCurrentMoveNumber and ". " in front,
     * then adds the game result. The built query is kept in lastQuery so that later feedback can
     * report it.
     */
    fun sendQuery(quetion: String, pgn: String) {
        Log.d("GptPresenter", "query = $quetion")
        val gm = GameHelper.loadGameFromPgn(pgn)
        val moves = StringBuilder()
        gm.goToStart()
        while (gm.hasNextMove()) {
            gm.goForward()
            if (gm.getLastMove() != null) {
                moves.append(gm.getCurrentMoveNumber()).append(". ").append(gm.getLastMove().toString()).append(" ")
            }
        }
        val moves1 = moves.append(gm.getResult()).toString()
        val query = buildPrompt(moves1, quetion)
        Log.d("GptPresenter", "query = $query")
        lastQuery = query
        view.onStarted()
        // If the request fails, the reply becomes an empty string and parseResponse returns null.
        // The view still gets onCleared, but no answer is written.
        CoroutineScope(Dispatchers.IO).launch {
            val requestCompletion = try {
                requestCompletion(query)
            } catch (e: RuntimeException) {
                Log.d("GptPresenter", " exception = " + e.message)
                ""
            }
            CoroutineScope(Dispatchers.Main).launch{
                val responceJson = parseResponse(requestCompletion)
                Log.d("GptPresenter", " com.moko.chessonStart: responce = $responceJson")
                view.onCleared()
                responceJson?.let {
                    // Answers carry thumb 3, the value onChildChanged checks for on the last
                    // message.
                    val sentTo = ChatGptMessage("", it, 1, emptyList(), 3)
                    // Marks the question as asked and sets lastQuestion before the answer is
                    // written.
                    consumeFollowUps(quetion)
                    sendMessage(sentTo, quetion)
                }
            }
        }
    }

    /**
     * The game-server call starts only when ChessAppUtils hands back an AuthRequest through the
     * callback.
     */
    fun sendAnalysis(playerId: String, gameId: String, question: String, requestSent: String, responseReceived: String, score: Int) {
        ChessAppUtils.sendAuthRequest { req ->
            launchAnalysisRequest(playerId, gameId, question, requestSent, responseReceived, score, req)
        }
    }
}
