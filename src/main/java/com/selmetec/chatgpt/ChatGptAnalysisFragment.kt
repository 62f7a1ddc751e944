/*
 * Runs a chat screen where a presenter answers questions about a finished game, and shows the
 * conversation in a RecyclerView. onCreate reads the game and an optional first question from the
 * arguments, builds a GptPresenter for the saved player, and loads its key and prompts.
 * onCreateView reads membership and usage through PlusFeatureManager and fills the plus card.
 * Presenter callbacks such as onHistoryLoaded then either start the first question or rebind the
 * list. Question and feedback taps from ChatGptMessageAdapter arrive through the ChatGptCallback
 * methods and are passed on to the presenter.
 */
package com.selmetec.chatgpt

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvinex.chessapp.helper.RemoteConfigHelper
import com.dorvinex.chessapp.pojo.GameOverPojo
import com.dorvinex.chessapp.ui.MainActivity
import com.dorvinex.chessapp.util.ChessAppUtils
import com.dorvinex.chessmoves.model.Player
import com.selmetec.PlusCard
import com.selmetec.analysis.AnalysisObj
import com.selmetec.analysispro.ui.AnalysisPagerFragment
import com.selmetec.analytics.AnalyticsEvents
import com.selmetec.chess.R
import com.selmetec.plusfeature.PlusCards
import com.selmetec.plusfeature.PlusFeatureManager

class ChatGptAnalysisFragment : Fragment(),
    ChatGptResultListener, ChatGptCallback {

    private var progressBar: ProgressBar? = null
    /**
     * Set true in onStart and in loadInitialQuestion and false in onStop; onHistoryLoaded only
     * rebinds the list while it is true.
     */
    private var isStarted = false
    private var plusFeatureManager: PlusFeatureManager? = null
    /**
     * Assigned in onCreateView and read with a non-null assertion in loadInitialQuestion, so that
     * method relies on onCreateView having run first.
     */
    private var analysisCount: Int? = null
    private var isPlusUser: Boolean? = null
    private var chatGptViewBinder: PlusCard? = null
    /**
     * Makes sure the question from the arguments is sent at most once per fragment instance; later
     * empty-history loads offer follow-ups instead.
     */
    private var hasAutoQuestion:Boolean = false
    private var player: Player? = null
    private var gameOverPojo:GameOverPojo?=null
    private var recyclerView: RecyclerView?=null
    private var presenter: GptPresenter?=null

    /**
     * Passed to the back image as a method reference in onCreateView.
     */
    private fun onBackClick(view: View) {
        requireActivity().onBackPressed()
    }

    /**
     * Hides the progress bar that onStarted shows.
     */
    override fun onCleared() {
        progressBar?.visibility = View.GONE
    }

    /**
     * Logs the feedback event with both values under fixed bundle keys.
     */
    override fun onAnswer(isHelpful: String?, analysisType: String?) {
        val bundle = Bundle()
        bundle.putString("analysis_type", analysisType)
        bundle.putString("is_helpful", isHelpful)
        AnalyticsEvents.helper
            .logEvent("user_feedback_personalized_analysis", bundle, requireContext())
    }

    override fun showMessage(quetion: String?) {
        // The last key opens the move by move analysis instead of asking a question
        if (quetion==presenter?.keys?.last()){
            // Uses one "advanced_analysis" unit, then replaces the main content with
            // AnalysisPagerFragment, passing an empty list, the game and true; adding it to the
            // back stack lets back return to this chat.
            PlusFeatureManager.getInstance()
                .consumeFeature("advanced_analysis",1,requireActivity())
            val list=ArrayList<AnalysisObj>()
            requireActivity().supportFragmentManager.beginTransaction().replace(R.id.content_main, AnalysisPagerFragment.newInstance(list,gameOverPojo,true),"analysisfrag")
                .addToBackStack(null).commit()
        }else {
            // askQuestion runs for every other question, but sendQuery runs only when the game has
            // a PGN.
            presenter?.askQuestion(quetion!!)
            gameOverPojo?.pgn?.let { presenter?.sendQuery(quetion!!, it) }
        }
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        gameOverPojo=arguments?.getParcelable("pgn")
        player= ChessAppUtils.loadPlayer(requireContext())
        // The presenter is created only when a saved player with an id exists; otherwise it stays
        // null and every presenter call in this class is skipped.
        presenter=player?.playerId?.let { GptPresenter(this,requireContext(), gameOverPojo, it) }
        presenter?.loadApiKey(requireContext())
        plusFeatureManager=PlusFeatureManager.getInstance()
        val list= RemoteConfigHelper.getTextualAnalysisQuestionList()
        presenter?.loadPrompts(list)
    }

    /**
     * Does nothing unless the user is a member or analysisCount is above zero; for example, a
     * non-member with a count of 0 gets neither a question nor follow-ups.
     */
    fun loadInitialQuestion(){
        if (isPlusUser==true ||analysisCount!!>0 ){
            isStarted=true
            val quetion=arguments?.getString("quetion")
            if (!TextUtils.isEmpty(quetion) && gameOverPojo!=null && !hasAutoQuestion){
                hasAutoQuestion=true
                presenter?.askQuestion(quetion!!)
                // gameOverPojo is checked above but pgn is not. The query is skipped when pgn is null.
                gameOverPojo?.pgn?.let { presenter?.sendQuery(quetion!!, it) }
            }else{
                presenter?.offerFollowUps()
            }
        }
    }

    /**
     * The history must be non-null. Follow-up questions are cleared on every message except the
     * last, so only the newest answer shows buttons; with 3 messages, lastIndex is 2 and indices 0
     * and 1 are cleared, and with 1 message nothing is cleared.
     */
    override fun onHistoryLoaded(history: List<ChatGptMessage>?) {
        val messageList = history!!

        val lastIndex = messageList.size - 1
        for (i in 0 until lastIndex) {
            messageList[i].quetions = emptyList()
        }
        if (messageList.size==0){
            loadInitialQuestion()
        }else if (isStarted){
            // A new adapter is built for each history update instead of updating the existing one.
            val adapter = ChatGptMessageAdapter(
                messageList,
                requireContext(),
                this,
                player?.photoUrl
            )
            recyclerView?.adapter=adapter
            recyclerView?.smoothScrollToPosition(messageList.size)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.layout_chatgpt_analysis, container, false)
        recyclerView=view.findViewById(R.id.messageRecyclerView)
        recyclerView?.layoutManager = LinearLayoutManager(requireContext())
        val back = view.findViewById<ImageView>(R.id.back)
        progressBar=view.findViewById(R.id.progressbar)
        back.setOnClickListener(::onBackClick)
        chatGptViewBinder = PlusCard(view,requireActivity() as AppCompatActivity,"chatgpt_plus")
        // Depends on plusFeatureManager having been set in onCreate.
        isPlusUser = plusFeatureManager?.isMembershipActive()
        // The value returned for an amount of 0 is stored as analysisCount and is later used to
        // gate loadInitialQuestion.
        analysisCount = plusFeatureManager?.consumeFeature("textual_analysis",0,requireActivity())
        val viewData = PlusCards.Factory.cardFor("chat_gpt", analysisCount!!)
        // Get feature stats
        val featureStats = PlusFeatureManager.getInstance().getStatTextForCard("textual_analysis")
        // Update the plus card
        analysisCount?.let { count ->
            chatGptViewBinder?.updateCard(
                title = viewData.title,
                subtitle = viewData.subtitle,
                attemptCount = count,
                membershipTitle = viewData.cardTitle,
                membershipSubtitle = viewData.cardSubtitle,
                exploreLabel = viewData.buttonName,
                bottomSubText = featureStats,
                hide = isPlusUser
            )
        }
        // When membership status is unknown, the card is refreshed again with 0 attempts and
        // forced visible.
        if (isPlusUser==null ){
            chatGptViewBinder?.updateCard(
                title = viewData.title,
                subtitle = viewData.subtitle,
                attemptCount = 0,
                membershipTitle = viewData.cardTitle,
                membershipSubtitle = viewData.cardSubtitle,
                exploreLabel = viewData.buttonName,
                bottomSubText = featureStats,
                hide = false
            )
        }

        // The cast requires the host activity to be MainActivity.
        if (isPlusUser==true){
            (activity as MainActivity).showPlusCelebration("textual_analysis")
        }


        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // A single "textual_analysis" unit is consumed when the fragment is destroyed, however
        // many questions were asked.
        plusFeatureManager?.consumeFeature("textual_analysis",1,requireActivity())
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with attachListener in onViewCreated, so listeners live only as long as the view.
        presenter?.detachListeners()
    }

    override fun onStart() {
        super.onStart()
        isStarted=true

    }
    override fun onStop() {
        super.onStop()
        isStarted=false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter?.attachListener()
    }

    override fun onStarted() {
        progressBar?.visibility=View.VISIBLE
    }
    override fun hideLoading() {
        // Reached from a thumbs-down tap in the adapter and forwarded as answerNo.
        presenter?.answerNo()
    }

    override fun onRetry() {
        // Reached from a thumbs-up tap in the adapter and forwarded as answerYes.
        presenter?.answerYes()
    }

    companion object {
        val DEFAULT_INT: Int = 0
        @JvmStatic
        fun newInstance(gameoverpojo:GameOverPojo,quetion:String) = ChatGptAnalysisFragment()
            .apply {
                // These keys must match the ones read in onCreate ("pgn") and loadInitialQuestion
                // ("quetion").
                arguments = Bundle().apply {
                    putParcelable("pgn",gameoverpojo)
                    putString("quetion",quetion)
                }
            }
    }


}
