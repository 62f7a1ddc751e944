/*
 * Shows the store page in a web view and appends a product query chosen from the connected board's
 * type. On activity creation it launches another screen and installs a StorePresenter as the URL
 * handler. The page itself is loaded when the view is created.
 */
package com.selmetec.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dorvinex.chessapp.ble.dfu.BleConnectionManager
import com.dorvinex.chessapp.ble.dfu.BoardUtils
import com.dorvinex.chessapp.ui.AboutFragment
import com.dorvinex.chessapp.util.ChessAppUtils
import com.selmetec.ble.message.ErrorLog2
import com.selmetec.store.StorePresenter
import com.selmetec.store.StoreView
import com.selmetec.webviews.WebViewFragment
import java.util.HashMap

class StoreFragment : WebViewFragment(), StoreView {
    private val extras: HashMap<String, Any> = HashMap()

    /**
     * Maps the last scanned board's code to a product name while a GATT link is up: "swap" and
     * "neo" both give SWAPNEO, "pro" gives PRO, and any other code gives GKS. No connection or a
     * null code gives APP, so a connected pro board yields "?product=PRO".
     */
    private fun buildProductQuery(): String {
        var product :String? = null
        //Check board is connected and get board type
        val scanResult = BleConnectionManager.getInstance().lastScanResult
        val boardCode = BoardUtils.getBoardCode(scanResult)
        if (BleConnectionManager.getInstance().isGattConnected() && boardCode != null) {
            if(boardCode.equals("swap")){
                product = "SWAPNEO"
            } else if(boardCode.equals("neo")){
                product = "SWAPNEO"
            } else if(boardCode.equals("pro")){
                product = "PRO"
            } else {
                product = "GKS"
            }
        } else {
            product = "APP"
        }
        val productQuery = "?product" + "=" + product
        return productQuery
    }


    override fun showLoading() {
    }

    override fun hideLoading() {
    }


    fun clearState() {
    }

    override fun startPurchase(sku: String) {
        TODO("Not yet implemented")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        ChessAppUtils.launchActivity(getActivity(), "StoreScreen", AboutFragment::class.java)
        // The presenter becomes urlHandler and is attached to the host activity.
        StorePresenter(this).also { urlHandler = it }.attachActivity(getActivity())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The base class creates the view first, so loadUrl has a web view to load into.
        val view: View? = super.onCreateView(inflater, container, savedInstanceState)
        val url = "https://shop.example/getting-started" + buildProductQuery()
        logEvent("store screen")
        loadUrl(url)
        return view
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
        clearState()
        // Drops any collected extras each time the fragment stops.
        extras.clear()
    }

    override fun loadUrl( url: String) {
        super.loadUrl(url)
    }


    fun logEvent(resource: String) {
        // The resource is appended with no separator, so "store screen" is logged as
        // "StoreWebstore screen" to both logs.
        val event = "StoreWeb$resource"
        ErrorLog2.getInstance().logEntry("A", "__",event)
        com.dorvinex.chessapp.util.ChessAppUtils.logError(event)
    }


    companion object {
        @JvmStatic
        fun newInstance(): StoreFragment {
            // The arguments bundle is empty; it is set so the fragment still has one.
            val arguments = Bundle()
            val _fragment = StoreFragment()
            _fragment.setArguments(arguments)
            return _fragment
        }
    }
}
