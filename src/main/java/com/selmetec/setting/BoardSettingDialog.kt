/*
 * Shows a bottom sheet where the board's buzzer can be switched on or off overall and for five
 * events. These values live in a six-slot array: slot 0 is the master flag, and slots 1 to 5 match
 * the list rows in order. On creation it registers for local "selmetec.boardconfig" broadcasts,
 * then asks the board for its config, and the reply overwrites the array and rebuilds the list.
 * Switch and checkbox clicks write straight into the array. The apply button encodes the array as
 * a digit string, sends it to the board and dismisses the sheet.
 */
package com.selmetec.setting

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dorvinex.chessapp.ui.MainActivity
import com.selmetec.ble.commands.CommandBase
import com.selmetec.chess.R
import org.json.JSONObject

class BoardSettingDialog : BottomSheetDialogFragment(), ToggleListener {
    private var recyclerView: RecyclerView? = null
    private var soundSwitch: SwitchCompat? = null
    /**
     * Slot 0 is the master sound flag and slots 1 to 5 are the per-event flags for the rows built
     * by buildItems; 1 means on, 0 means off.
     */
    private var buzzerConfig = IntArray(6)
    private var receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("selmetec.boardconfig" == intent.action) {
                val data = intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA")
                val reply = JSONObject(data)
                val jsonArray = reply.getJSONArray("buzzerconfig")
                // Element i of the reply's buzzerconfig array lands in slot i, so a reply of
                // [1,0,1,1,0,1] turns sound on with only "On placing down" off.
                for (ia in 0 until jsonArray.length()) {
                    val iv = jsonArray.getInt(ia)
                    getBuzzerConfig()[ia] = iv
                }
                refreshList()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.AppBottomSheetDialogTheme)
        //read board sound settings
        val filter = IntentFilter()
        filter.addAction("selmetec.boardconfig")
        // Registered here, before onCreateView sends the read command, so the board's reply always
        // has a listener; it is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
            receiver, filter
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.layout_board_sound_setting, container, false)
        soundSwitch = rootView.findViewById(R.id.soundswitch)
        recyclerView = rootView.findViewById(R.id.recyclerview)
        val apply = rootView.findViewById<Button>(R.id.applysetting)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        // Syncs slot 0 with the switch's state as inflated, before the first list is built from
        // the array.
        updateSoundFlag()

        //Set adapter
        var adapter = SoundAdapter(buildItems(buzzerConfig), this)
        recyclerView?.adapter = adapter
        soundSwitch?.setOnClickListener(this::onSwitchClick)

        // Asks the board for its current settings; the answer arrives through the receiver and
        // replaces what the first list shows.
        CommandBase.createCommand(MainActivity.currentDeepLink).sendSystemCommand(CommandBase.SystemCommand.readboardconfig)

        apply.setOnClickListener(this::onApplyClick)
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate so the receiver stops getting board replies once
        // the dialog is gone.
        LocalBroadcastManager.getInstance(requireContext())
            .unregisterReceiver(receiver)
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Slot 0 becomes 0 only when the switch exists and is unchecked; a checked or missing switch
     * gives 1. Slots 1 to 5 are left untouched.
     */
    private fun updateSoundFlag() {
        if (soundSwitch?.isChecked == false) {
            //sound Off
            buzzerConfig[0] = 0
        } else {
            buzzerConfig[0] = 1
        }
    }

    private fun refreshList() {
        // Mirrors slot 0 onto the switch, then, when sound is off, clears every event flag so all
        // rows show unchecked.
        soundSwitch?.isChecked = buzzerConfig[0] == 1
        if (buzzerConfig[0] == 0) {
            //sound Off
            buzzerConfig[1] = 0
            buzzerConfig[2] = 0
            buzzerConfig[3] = 0
            buzzerConfig[4] = 0
            buzzerConfig[5] = 0
        }

        //Set adapter
        val adapter = SoundAdapter(buildItems(buzzerConfig), this)
        recyclerView?.adapter = adapter
    }

    /**
     * Maps slots 1 to 5 to rows 0 to 4 in a fixed order; onItemChecked relies on this same offset
     * of one.
     */
    private fun buildItems(buzzerConfig: IntArray): ArrayList<SoundItem> {
        val pickupItem = SoundItem("On pickup", buzzerConfig[1])
        val downItem = SoundItem("On placing down", buzzerConfig[2])
        val checkItem = SoundItem("On check", buzzerConfig[3])
        val errorItem = SoundItem("On error", buzzerConfig[4])
        val completeItem = SoundItem("On completion", buzzerConfig[5])
        val items = ArrayList<SoundItem>()
        items.add(pickupItem)
        items.add(downItem)
        items.add(checkItem)
        items.add(errorItem)
        items.add(completeItem)
        return items
    }

    private fun sendBuzzerConfig() {
        // Concatenates the six values as decimal text with no separator, so [1,1,0,1,0,1] becomes
        // "110101".
        var buzzData = ""
        for (i in buzzerConfig.indices) {
            buzzData = buzzData + (buzzerConfig[i]).toString()
        }
        CommandBase.createCommand(MainActivity.currentDeepLink).applySetting(buzzData, CommandBase.BoardSetting.buzzer)

    }

    /**
     * Binds each SoundItem to a row and hands the listener to every holder, so checkbox clicks
     * reach the dialog.
     */
    class SoundAdapter(private val items: ArrayList<SoundItem>, private val listener:ToggleListener) :
        RecyclerView.Adapter<SoundAdapter.SoundViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SoundViewHolder {
            val viewItem = LayoutInflater.from(parent.context)
                .inflate(R.layout.board_sound_setting_row, parent, false)
            return SoundViewHolder(viewItem, listener)
        }

        override fun onBindViewHolder(holder: SoundViewHolder, position: Int) {
            val item: SoundItem = items.get(position)
            val nameView = holder.nameView
            if (nameView != null) {
                nameView.text = item.getName()
            }
            val checkBox = holder.checkBox
            if (checkBox != null) {
                // Only a status of exactly 1 shows as checked; any other value shows unchecked.
                checkBox.isChecked = item.getStatus() == 1
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }

        class SoundViewHolder(itemView: View, private val listener:ToggleListener) : RecyclerView.ViewHolder(itemView),
            View.OnClickListener {
            var nameView: TextView? = null
                private set
            var checkBox: CheckBox? = null
                private set

            init {
                nameView = itemView.findViewById(R.id.name)
                checkBox = itemView.findViewById(R.id.checkbox)
                checkBox?.setOnClickListener(this)
            }

            override fun onClick(v: View?) {
                // Reports the row position and the checkbox's new state; a holder without a
                // position reports RecyclerView.NO_POSITION, which matches no slot in
                // onItemChecked.
                listener.onItemChecked(getAdapterPosition(), checkBox?.isChecked)
            }


        }

    }

    private fun onSwitchClick(view: View?) {
        updateSoundFlag()
    }

    private fun onApplyClick(view: View) {
        sendBuzzerConfig()
        this.dismiss()
    }

    /**
     * Immutable row model holding a label and a 0/1 status; equality and hashCode both use the two
     * fields.
     */
    class SoundItem(private val name: String, private val status: Int) {


        fun getName(): String {
            return name
        }

        fun getStatus(): Int {
            return status
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SoundItem) return false
            if (name != other.name) return false
            if (status != other.status) return false
            return true
        }

        override fun hashCode(): Int {
            var result = name.hashCode()
            result = 31 * result + status
            return result
        }

        override fun toString(): String {
            return "BoardSoundsetting(name=$name, status=$status)"
        }

    }

    /**
     * Row position p writes slot p + 1, skipping the master flag, so row 2, "On check", sets slot
     * 3. A null or false state stores 0, and a position that matches no index changes nothing.
     */
    override fun onItemChecked(position: Int, isChecked: Boolean?) {
        for (i in buzzerConfig.indices) {
            if (i == position) {
                if (isChecked == true) {
                    buzzerConfig[i + 1] = 1
                } else {
                    buzzerConfig[i + 1] = 0
                }
            }
        }
    }

    /**
     * Returns the live array rather than a copy, so the receiver's writes through it change the
     * dialog's own state.
     */
    fun getBuzzerConfig(): IntArray {
        return buzzerConfig
    }
}
