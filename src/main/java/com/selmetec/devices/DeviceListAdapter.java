/*
 * Binds BLE scan results to rows that show a display name, a board icon and the MAC address, and
 * reports the tapped row's ScanResult to the listener. The list is kept as given, so row positions
 * and getItemCount follow its current contents.
 */
package com.selmetec.devices;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.chessapp.ble.dfu.BoardUtils;
import com.selmetec.chess.R;

import java.util.List;
import java.util.Locale;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceViewHolder>{

    private final List<ScanResult> scaneddevices;
    private final OnDeviceClickListener listener;

    public DeviceListAdapter(List<ScanResult> scaneddevices,
                              OnDeviceClickListener listener) {
        this.scaneddevices = scaneddevices;
        this.listener = listener;
    }

    public interface OnDeviceClickListener {
        void onDeviceSelected(ScanResult device);
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        TextView nameView,macView;
        ImageView iconView;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            this.nameView = (TextView) itemView.findViewById(R.id.devicename);
            this.macView =(TextView)itemView.findViewById(R.id.macid);
            this.iconView = (ImageView)itemView.findViewById(R.id.boardicon);
            itemView.setOnClickListener(this);
        }
        @Override
        public void onClick(View view) {
            // The holder's current adapter position picks the ScanResult from the same list the
            // rows were bound from.
            listener.onDeviceSelected(scaneddevices.get(getAdapterPosition()));
        }
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.device_row, parent, false);
        return new DeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {
        ScanResult result = scaneddevices.get(position);
        // The name advertised in the scan record is preferred; the device's own name is the
        // fallback.
        String name = result.getScanRecord().getDeviceName();
        if (name == null) {
            name = result.getDevice().getName();
        }
        // Strips both brand spellings and uppercases the remainder behind a fixed prefix. For
        // example, "SelmeTec Pro" becomes "selmetec pro", then " pro", then "Square off PRO".
        name = name.toLowerCase().replace("selmetec","");
        name = name.replace("square off", "");
        // Locale.ROOT keeps the uppercasing independent of the device language.
        name = "Square off" + name.toUpperCase(Locale.ROOT);
        holder.nameView.setText(name);
        // Checks run in the order pro, swap, neo and the first match wins; a result matching none
        // gets the gks icon.
        if(BoardUtils.isProBoard(result)){
            holder.iconView.setImageResource(R.drawable.pro);
        }else if(BoardUtils.isSwapBoard(result)){
            holder.iconView.setImageResource(R.drawable.swap);
        }else  if(BoardUtils.isNeoBoard(result)){
            holder.iconView.setImageResource(R.drawable.neo);
        }else{
            holder.iconView.setImageResource(R.drawable.gks);
        }
        // The address is placed directly after the literal MAC, inside parentheses.
        holder.macView.setText("(MAC" + result.getDevice().getAddress() + ")");
    }

    @Override
    public int getItemCount() {
        return scaneddevices.size();
    }
}
