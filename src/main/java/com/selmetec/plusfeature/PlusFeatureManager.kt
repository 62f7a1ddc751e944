/*
 * Holds one shared copy of the player's membership record and card stat texts, parsed with Gson
 * from server JSON and mirrored in the "membershipdata" and "stattextdata" SharedPreferences
 * files. setUpMembership or loadMembershipData has to run first: while membershipData is null the
 * getters fall back to null, false, 10 or an empty string. Feature checks and stat lookups map a
 * feature name string onto the matching field of the parsed objects. consumeFeature raises a
 * feature's used counter in memory, then recordFeatureUsage sends the new total to the game server
 * and writes the whole record back to preferences.
 */
package com.selmetec.plusfeature

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.dorvinex.chessapp.util.ChessAppUtils
import com.selmetec.util.GameServerApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * State lives only in this instance, so callers share it through getInstance rather than
 * constructing their own.
 */
class PlusFeatureManager {
    /**
     * Null until setUpMembership or loadMembershipData parses a record; the consume helpers change
     * its used counters in place.
     */
    private var membershipData: MembershipCheckObject? = null
    /**
     * Filled by saveStatTextData or loadStatTextData; while it is null, getStatTextForCard returns
     * "".
     */
    private var statTextData:StatTextObject? = null
    /**
     * Sent with every usage report in recordFeatureUsage; set by both membership loaders.
     */
    private var  playerId: String? = null

    companion object {
        @Volatile
        private var instance: PlusFeatureManager? = null
        /**
         * The next getInstance builds an empty manager, but the preference files are left as they
         * are, so loadMembershipData can restore the record.
         */
        fun clearInstance(){
              instance = null
        }
        @JvmStatic
        fun getInstance(): PlusFeatureManager {
            // Double-checked locking: the second null check inside synchronized stops two threads
            // that both saw null from creating two managers.
            return instance ?: synchronized(this) {
                instance ?: PlusFeatureManager().also { instance = it }
            }
        }
    }

    /**
     * Load membership data from JSON object
     * @param membershipCheckObject
     */
    fun setUpMembership(membershipCheckObject: JSONObject,playerId: String ,context: Activity) {
        // Stores the id before parsing, so later usage reports go out under this player.
        this.playerId = playerId;
        membershipData = Gson().fromJson(membershipCheckObject.toString(), MembershipCheckObject::class.java)
        Log.d("MemberShipFeature", "setUpMemberShipObject: "+membershipData)
        // Persisting here lets loadMembershipData fall back to this copy when a later response
        // lacks the membership keys.
        saveMembershipData(context)

    }
    /**
     * Load membership data from JSON object, or from shared preferences when it is not usable
     * @param membershipCheckObject
     */
    fun loadMembershipData(membershipCheckObject: JSONObject,playerId: String,context: Context) {
        this.playerId = playerId;
        // The JSON is used only on a first load that carries both keys; in every other case,
        // including when data is already loaded, the saved copy replaces it if one exists.
        if(membershipData == null&& hasMembershipKeys(membershipCheckObject)){

            // Unlike setUpMembership, this path neither saves the record nor loads the stat texts.
            membershipData = Gson().fromJson(membershipCheckObject.toString(), MembershipCheckObject::class.java)
            Log.d("MemberShipFeature", "setUpMemberShipObject: "+membershipData)

        }else{
            var sharedPref = context.getSharedPreferences("membershipdata", Context.MODE_PRIVATE) ?: return
            val membershipString = sharedPref.getString("membershipdata", null)
            // With no saved string, membershipData keeps whatever it held before.
            if (membershipString != null) {
                membershipData = Gson().fromJson(membershipString, MembershipCheckObject::class.java)
            }
            // Stat texts are reloaded only on the preference path, not when the record comes from
            // the JSON.
            loadStatTextData(context)
        }

    }
    fun saveStatTextData(statTextObject: JSONObject?,context: Context) {
        // A null object changes nothing, in memory or on disk.
        if(statTextObject!=null) {
            statTextData = Gson().fromJson(statTextObject.toString(), StatTextObject::class.java)
            var sharedPref = context.getSharedPreferences("stattextdata", Context.MODE_PRIVATE) ?: return
            var editor = sharedPref.edit()
            // The raw JSON text is stored, so loadStatTextData parses exactly what the server
            // sent.
            editor.putString("stattextdata",statTextObject.toString())
            editor.apply()
        }


    }
    fun loadStatTextData(context: Context) {

        var sharedPref = context.getSharedPreferences("stattextdata", Context.MODE_PRIVATE) ?: return
        val statDataString = sharedPref.getString("stattextdata", null)
        // With nothing saved, statTextData keeps its current value.
        if (statDataString != null) {

            statTextData = Gson().fromJson(statDataString, StatTextObject::class.java)
        }
    }
    /**
     * Save membership data to shared preferences
     */
    private fun saveMembershipData(activity: Activity) {
        // Serialises the in-memory record, so counters changed by the consume helpers are written
        // too.
        val jsonString = Gson().toJson(membershipData)
        if(jsonString != null) {
            val sharedPref = activity.getSharedPreferences("membershipdata", Context.MODE_PRIVATE) ?: return
            val editor = sharedPref.edit()
            editor.putString("membershipdata", jsonString)
            editor.apply()
        }
    }


    /**
     * Get membership limits
     */
    fun getMembershipLimit(): Int {
        // 10 is the fallback while no record is loaded or the record has no limit.
        return membershipData?.membershipLimit ?: 10
    }

    fun getMembershipPlan(): String? {
        return membershipData?.membershipPlan
    }

    /**
     * Read from the lichess_bots botLimit field, not from its usage limit.
     */
    fun getLichessBotsLimit(): Int? {
        return membershipData?.lichessBots?.botLimit
    }

    fun getMembershipTier(): String? {
        return membershipData?.membershipTier
    }

    fun getMembershipStatus(): String? {
        return membershipData?.membershipStatus
    }

    /**
     * Returns "" when no stat texts are loaded or the name is not listed, and null when the
     * matching field is absent from the parsed texts.
     */
    fun getStatTextForCard(cardName: String): String? {
        if(  statTextData!= null){
            if(cardName == "lichess_bots"){
                return statTextData?.lichessBots
            }
            else if (cardName == "events"){
                return statTextData?.events
            }
            else if(cardName == "starting_positions"){
                return statTextData?.startingPositions
            }
            else if (cardName == "game_history"){
                return statTextData?.gameHistory
            }
            else if(cardName == "broadcasting"){
                return statTextData?.broadcasting
            }
            else if(cardName == "advanced_analysis"){
                return statTextData?.advancedAnalysis
            }
            else if(cardName == "f2f_games"){
                return statTextData?.f2fGames
            }
            else if(cardName == "stream_local_games"){
                return statTextData?.streamLocalGames
            }
            else if(cardName == "textual_analysis_game_over"){
                return statTextData?.textualAnalysisGameOver
            }
            else if(cardName == "textual_analysis"){
                return statTextData?.textualAnalysis
            }
            else if(cardName == "board_themes_sett"){
                return statTextData?.boardThemesSett
            }
            else return ""
        }
        return ""

    }
    fun isBacker(): Boolean {
       val tier =  getMembershipTier() ?: return false
        // A tier such as "backers" also contains "backer", so the second test alone would match
        // both.
        if(tier.contains("backers") || (tier.contains("backer"))){
            return true
        }
        return false
    }

    fun isClassic(): Boolean {
        val tier: String =  getMembershipTier() ?: return false
        if(tier.contains("classic") ){
            return true
        }
        return false
    }

    fun getFeatureFlag(featurename: String): Boolean? {

        // The stream_local_games flag is a gate: if it is missing, every name gives false. Once
        // past it, a listed name with no object gives null, and any unlisted name gives false.
        var flag = membershipData?.streamLocalGames?.flag
        if( flag != null){
            if(featurename =="hints_threats"){
                return  membershipData?.hintsThreats?.flag
            } else if(featurename =="starting_positions"){
                return  membershipData?.startingPositions?.flag
            } else if(featurename =="game_history"){
                return  membershipData?.gameHistory?.flag
            } else if(featurename =="f2f_games"){
                return  membershipData?.f2fGames?.flag
            } else if(featurename =="adaptive_ai"){
                return  membershipData?.adaptiveAi?.flag
            } else if(featurename =="board_themes_sett"){
                return membershipData?.boardThemesSett?.flag
            }
        }
        return false
    }
    fun isFeatureLocked(featurename: String): Boolean? {
        // The stream_local_games unlocked value gates all names. Past it, the named feature and
        // its unlocked value must both be present, or the !! throws a NullPointerException.
        var flag = membershipData?.streamLocalGames?.unlocked
        if(flag != null){
            if(featurename == "starting_positions"){
                return !(membershipData?.startingPositions?.unlocked!!)
            } else if(featurename =="game_history"){
                return !(membershipData?.gameHistory?.unlocked!!)
            } else if(featurename =="f2f_games"){
                return  !(membershipData?.f2fGames?.unlocked!!)
            }else if(featurename =="stream_local_games"){
                return  !(membershipData?.streamLocalGames?.unlocked!!)
            } else if(featurename =="adaptive_ai"){
                return   !(membershipData?.adaptiveAi?.unlocked!!)
            }else if(featurename =="board_themes_sett"){
                return  !(membershipData?.boardThemesSett?.unlocked!!)
            }
        }
        // Unknown names, and records without the gate value, count as not locked.
        return false
    }
    /**
     * Check if user has active membership
     * @return true if membership is active
     */
    fun isMembershipActive(): Boolean {
        // Membership is inactive until a record with membershipActive is loaded.
        return membershipData?.membershipActive ?: false
    }

    fun isPlusMember(): Boolean = isMembershipActive()

    fun isUpgraded(): Boolean = isMembershipActive()

    fun isTrialActive(): Boolean = getMembershipStatus() == "trial"

    fun isTrialEligible(): Boolean = getMembershipStatus() == "trial_eligible"

    fun getFeatureAccess(featurename: String): Boolean? = getFeatureFlag(featurename)

    /**
     * Inverts isFeatureLocked, so unknown names and a missing gate both come out as unlocked
     * (true).
     */
    fun isFeatureUnlocked(featurename: String): Boolean? = isFeatureLocked(featurename)?.not()

    fun getFeatureCount(cardName: String): String? = getStatTextForCard(cardName)

    fun getCardTag(cardName: String): String? = getStatTextForCard(cardName)

    /** Uses left of a feature after counting count more uses (0 only reads them). */
    fun getFeatureCount(feature: String, count: Int, context: Activity): Int = consumeFeature(feature, count, context) ?: 0


    /**
     * Record feature usage for all features
     */
    fun recordFeatureUsage(featurescreen: String, count: Int,context: Activity) {
        // Stops zero or negative totals from reaching the server; the caller passes the new used
        // total here, not the increment.
        if (count <= 0) return

        // The catch swallows errors from requesting auth and from saving, so a failed report never
        // reaches the caller.
        try {
            ChessAppUtils.sendAuthRequest { authRequest->
                CoroutineScope(Dispatchers.IO).launch {

                    GameServerApi.requestMove(playerId, featurescreen, count,authRequest);

                }
            }
            // Persists the counters that consumeFeature has already changed in memory.
            saveMembershipData(context)
        } catch (e: Exception) {
        }

    }
    fun consumeFeature(feature: String, count: Int,context: Activity): Int? {

        // The stream_local_games limit acts as a gate: without it no counter changes and 0 is
        // returned for any feature.
        val flag =  membershipData?.streamLocalGames?.limit
        if(flag == null) return 0;
        var usageValue = 0;
        // The first pass computes the new total, current used plus count; it is 0 when the
        // feature's used value is missing.
        when (feature) {
            "lichess_bots" -> usageValue = getLichessBotsCount(count)
            "hints_threats" -> usageValue = getHintsThreatsCount(count)
            "starting_positions" -> usageValue = getStartingPositionsCount(count)
            "broadcasting" -> usageValue = getBroadcastingCount(count)
            "advanced_analysis" -> usageValue = getAdvancedAnalysisCount(count)
            "f2f_games" -> usageValue = getF2fGamesCount(count)
            "stream_local_games" -> usageValue = getStreamLocalGamesCount(count)
            "adaptive_ai" -> usageValue = getAdaptiveAiCount(count)
            "textual_analysis" -> usageValue = getTextualAnalysisCount(count)
            else -> return 0
        }

        // The second pass stores that total and works out how many uses are left.
        var remainingCount: Int? = 0;

        when (feature) {
            "lichess_bots" -> remainingCount = consumeLichessBots(usageValue)
            "hints_threats" -> remainingCount = consumeHintsThreats(usageValue)
            "starting_positions" -> remainingCount = consumeStartingPositions(usageValue)
            "broadcasting" -> remainingCount = consumeBroadcasting(usageValue)
            "advanced_analysis" -> remainingCount = consumeAdvancedAnalysis(usageValue)
            "f2f_games" -> remainingCount = consumeF2fGames(usageValue)
            "stream_local_games" -> remainingCount = consumeStreamLocalGames(usageValue)
            "adaptive_ai" -> remainingCount = consumeAdaptiveAi(usageValue)
            "textual_analysis" -> remainingCount = consumeTextualAnalysis(usageValue)
            else -> return 0
        }
        // Runs for any total above zero, so a read with count 0 still reports the current total to
        // the server.
        recordFeatureUsage(feature, usageValue,context);// record usage
        return remainingCount

    }
    /**
     * Get count for Lichess Bots before consumption
     */
    private fun getLichessBotsCount(count: Int): Int {
        // Example: used 3 and count 2 give 5. A missing used value gives 0, and the consume step
        // then stores 0.
        val flag =  membershipData?.lichessBots?.used
        if (flag != null ){
            return flag + count;
        }
        return 0
    }

    /**
     * Consume Lichess Bots after consumption
     */
    private fun consumeLichessBots(count: Int): Int {
        // limit and before are read before used is overwritten, so the check uses the count as it
        // was before this call.
        val limit =  membershipData?.lichessBots?.limit
        val before =  membershipData?.lichessBots?.used

        membershipData?.lichessBots?.used = count
        // Example: limit 10, before 3, new total 5 returns 5. Before 10 with limit 10 returns 0,
        // yet used is still raised; a limit of 0 or less always returns 0.
        if (limit != null && limit > 0 && before != null && before < limit) {
           return (limit-count);
        }
        return 0;
    }


    /**
     * Get count for Hints Threats before consumption
     */
    private fun getHintsThreatsCount(count: Int): Int {
        val flag =  membershipData?.hintsThreats?.used
        if (flag != null ){
            return flag + count;
        }
        return 0
    }


    /**
     * Same rule as consumeLichessBots: stores the new total, then returns limit minus total only
     * if uses were left before this call.
     */
    private fun consumeHintsThreats(count: Int): Int? {
        val limit =  membershipData?.hintsThreats?.limit
        val before =  membershipData?.hintsThreats?.used
        membershipData?.hintsThreats?.used = count
        if (limit != null && limit > 0 && before != null && before < limit) {
            return limit-count
        }
        return 0
    }


    /**
     * Get count for Starting Positions before consumption
     */
    private fun getStartingPositionsCount(count: Int): Int {
        val flag =  membershipData?.startingPositions?.used
        if (flag != null ){
            return flag + count;
        }
        return 0
    }

    /**
     * Consume Starting Positions after consumption
     */
    private fun consumeStartingPositions(count: Int): Int {
        // Stores the total whatever the limit, and returns limit minus total only when the old
        // count was under a positive limit.
        val limit =  membershipData?.startingPositions?.limit

        val before =  membershipData?.startingPositions?.used

        membershipData?.startingPositions?.used = count

        if (limit != null && limit > 0 && before != null && before < limit) {
            return limit-count
        }
        return 0
    }

    /**
     * Get count for Broadcasting before consumption
     */
    private fun getBroadcastingCount(count: Int): Int {
        val flag =  membershipData?.broadcasting?.used
        if (flag != null ){
            return flag + count;
        }
        return 0
    }

    /**
     * Consume Broadcasting after consumption
     */
    private fun consumeBroadcasting(count: Int): Int? {
        // Same pattern for broadcasting; the returned value can be negative if the total passes
        // the limit in one step, for example limit 10, before 9, total 12 gives -2.
        val limit =  membershipData?.broadcasting?.limit

        val before =  membershipData?.broadcasting?.used

        membershipData?.broadcasting?.used = count

        if (limit != null && limit > 0 && before != null && before < limit) {
            return limit-count
        }
        return 0
    }

    /**
     * Get count for Advanced Analysis before consumption
     */
    private fun getAdvancedAnalysisCount(count: Int): Int {
        val flag =  membershipData?.advancedAnalysis?.used
        if (flag != null ){
            return flag + count;
        }
        return 0
    }

    /**
     * Consume Advanced Analysis after consumption
     */
    private fun consumeAdvancedAnalysis(count: Int): Int? {
        // Advanced analysis follows the same rule: returns 0 when its limit or old used value is
        // missing.
        val limit =  membershipData?.advancedAnalysis?.limit

        val before =  membershipData?.advancedAnalysis?.used

        membershipData?.advancedAnalysis?.used = count

        if (limit != null && limit > 0 && before != null && before < limit) {
            return limit-count
        }
        return 0
    }

    /**
     * Get count for F2F Games before consumption
     */
    private fun getF2fGamesCount(count: Int): Int {
        val flag =  membershipData?.f2fGames?.used
        if (flag != null ){
            return flag + count;
        }
        return 0
    }

    /**
     * Consume F2F Games after consumption
     */
    private fun consumeF2fGames(count: Int): Int {
        // Face-to-face games: the new total is stored before the limit check, so even a return of
        // 0 has changed the counter.
        val limit =  membershipData?.f2fGames?.limit

        val before =  membershipData?.f2fGames?.used

        membershipData?.f2fGames?.used = count

        if (limit != null && limit > 0 && before != null && before < limit) {
            return (limit-count)
        }
        return 0
    }

    /**
     * Get count for Stream Local Games before consumption
     */
    private fun getStreamLocalGamesCount(count: Int): Int {
        val flag =  membershipData?.streamLocalGames?.used
        if (flag != null ){
            return flag + count;
        }
        return 0
    }

    /**
     * Consume Stream Local Games after consumption
     */
    private fun consumeStreamLocalGames(count: Int): Int {
        // This counter's limit is also the gate read at the top of consumeFeature.
        val limit =  membershipData?.streamLocalGames?.limit

        val before =  membershipData?.streamLocalGames?.used

        membershipData?.streamLocalGames?.used = count

        if (limit != null && limit > 0 && before != null && before < limit) {
            return (limit-count)
        }
        return 0
    }

    /**
     * Get count for Adaptive AI before consumption
     */
    private fun getAdaptiveAiCount(count: Int): Int {
        val flag =  membershipData?.adaptiveAi?.used
        if (flag != null ){
            return flag + count;
        }
        return 0
    }



    /**
     * Consume Adaptive AI after consumption
     */
    private fun consumeAdaptiveAi(count: Int): Int {
        // Adaptive AI follows the same store-then-compare rule.
        val limit =  membershipData?.adaptiveAi?.limit
        val before =  membershipData?.adaptiveAi?.used
        membershipData?.adaptiveAi?.used = count
        if (limit != null && limit > 0 && before != null && before < limit) {
            return (limit-count)
        }
        return 0
    }

    /**
     * Get count for Textual Analysis before consumption
     */
    private fun getTextualAnalysisCount(count: Int): Int {
        val flag =  membershipData?.textualAnalysis?.used
        if (flag != null ){
            return flag + count;
        }
        return 0
    }

    /**
     * Consume Textual Analysis after consumption
     */
    private fun consumeTextualAnalysis(count: Int): Int {
        // Textual analysis follows the same store-then-compare rule.
        val limit =  membershipData?.textualAnalysis?.limit
        val before =  membershipData?.textualAnalysis?.used
        membershipData?.textualAnalysis?.used = count
        if (limit != null && limit > 0 && before != null && before < limit) {
            return (limit-count)
        }
        return 0
    }

    /**
     * Reset Stream Local Games usage
     */
    fun resetStreamLocalGames() {
        // Changes only memory; the zero is not saved until saveMembershipData runs again, for
        // example through recordFeatureUsage.
        membershipData?.streamLocalGames?.used = 0
    }

    /**
     * Check if JSON object contains membership data keys
     */
    private fun hasMembershipKeys(data: JSONObject): Boolean {
        // Both keys must be present for loadMembershipData to trust the JSON over the saved copy.
        return data.has("lichess_bots") && data.has("textual_analysis")
    }


}
