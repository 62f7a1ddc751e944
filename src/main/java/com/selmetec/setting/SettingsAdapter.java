/*
 * Renders a list of SettingItem rows in a RecyclerView, inflating one settings_row layout per
 * holder and reshaping it on each bind according to the item's type code. Each holder listens to
 * its own switch and to its whole row. It turns switch changes and row taps into SettingsListener
 * callbacks that carry only the row's layout position. The adapter keeps the caller's list by
 * reference, so the caller looks the item up by that position in its own list.
 */
package com.selmetec.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selmetec.chess.R;

import java.util.List;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.SettingViewHolder> {

    /**
     * Callbacks get only a position, so the listener must index into the same list that was given
     * to the constructor.
     */
    public static interface SettingsListener {
        public void onSwitchChanged(int position, boolean isChecked);

        public void onRowClicked(int position);
    }

    /**
     * Stored by reference, not copied, so the positions passed to callbacks index directly into
     * the caller's list.
     */
    private final List<SettingItem> items;
    private final SettingsListener listener;
    Context context;

    public SettingsAdapter(List<SettingItem> items, Context context, SettingsListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(SettingViewHolder holder, int position) {
        SettingItem item = items.get(position);

        // colorRes is looked up as a color resource, so each item must carry a valid id; Resources
        // throws NotFoundException for an unknown one.
        holder.item.setBackgroundColor(context.getResources().getColor(item.colorRes));
        holder.name.setText(item.title);
        // Expanded rows show the separator and hide the shadow, and collapsed rows do the reverse,
        // so the two views are never visible together.
        if (item.expanded) {
            holder.separator.setVisibility(View.VISIBLE);
            holder.shadow.setVisibility(View.GONE);
        } else {
            holder.separator.setVisibility(View.GONE);
            holder.shadow.setVisibility(View.VISIBLE);
        }
        // Each branch sets all four trailing widgets because holders are recycled; without this, a
        // holder first bound as a switch row could keep its toggle when rebound as a value row.
        // Codes 1 to 5 give a switch, an action button, value text, a go indicator and title only;
        // any other code leaves visibility as it was.
        if (item.type == 1) {
            holder.toggle.setVisibility(View.VISIBLE);
            holder.value.setVisibility(View.GONE);
            holder.actionButton.setVisibility(View.GONE);
            holder.goAction.setVisibility(View.GONE);
            // The holder's OnCheckedChangeListener is detached while setting the bound state, so
            // binding alone does not reach onSwitchChanged.
            holder.toggle.setOnCheckedChangeListener(null);
            holder.toggle.setChecked(item.checked);
            holder.toggle.setOnCheckedChangeListener(holder);
        } else if (item.type == 2) {
            holder.toggle.setVisibility(View.GONE);
            holder.value.setVisibility(View.GONE);
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.goAction.setVisibility(View.GONE);
            // For action buttons, value holds the button label rather than a setting value.
            holder.actionName.setText(item.value);
        } else if (item.type == 3) {
            holder.toggle.setVisibility(View.GONE);
            holder.value.setVisibility(View.VISIBLE);
            holder.actionButton.setVisibility(View.GONE);
            holder.goAction.setVisibility(View.GONE);
            holder.value.setText(item.value);
        } else if (item.type == 4) {
            holder.toggle.setVisibility(View.GONE);
            holder.value.setVisibility(View.GONE);
            holder.actionButton.setVisibility(View.GONE);
            holder.goAction.setVisibility(View.VISIBLE);
            // A null value leaves whatever text infoText already holds from an earlier bind.
            if (item.value != null) {
                holder.infoText.setText(item.value);
            }
        } else if (item.type == 5) {
            holder.toggle.setVisibility(View.GONE);
            holder.value.setVisibility(View.GONE);
            holder.actionButton.setVisibility(View.GONE);
            holder.goAction.setVisibility(View.GONE);
        }
    }

    @Override
    public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row itself, while passing parent
        // still lets the row's layout params be resolved against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_row, parent, false);

        return new SettingViewHolder(view);
    }

    public class SettingViewHolder extends RecyclerView.ViewHolder implements
            CompoundButton.OnCheckedChangeListener, View.OnClickListener {
        public TextView name;
        public Switch toggle;
        public TextView actionName;
        public TextView value;
        public LinearLayout actionButton;
        public LinearLayout goAction;
        public TextView infoText;
        public LinearLayout item;
        public View separator;
        public View shadow;

        /**
         * Each child is found once per holder, so onBindViewHolder does no view lookups.
         */
        public SettingViewHolder(View itemView) {
            super(itemView);

            // get the reference of item view's
            name = (TextView) itemView.findViewById(R.id.settingname);
            toggle = (Switch) itemView.findViewById(R.id.switchbtn);
            value = (TextView) itemView.findViewById(R.id.settingvalue);
            actionButton = (LinearLayout) itemView.findViewById(R.id.actionbtn);
            actionName = (TextView) itemView.findViewById(R.id.actionbtnname);
            goAction = (LinearLayout) itemView.findViewById(R.id.goaction);
            infoText = (TextView) itemView.findViewById(R.id.infotext);
            item = (LinearLayout) itemView.findViewById(R.id.item);
            separator = itemView.findViewById(R.id.seperator);
            shadow = itemView.findViewById(R.id.shadow);

            // The holder is the listener for both views; onBindViewHolder detaches and reattaches
            // the switch listener around setChecked.
            toggle.setOnCheckedChangeListener(this);
            item.setOnClickListener(this);
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // getLayoutPosition gives the row's current laid-out slot, so a toggle after items
            // move reports where the row is now, not where it was bound.
            int position = getLayoutPosition();

            // Call back
            listener.onSwitchChanged(position, b);
        }

        @Override
        public void onClick(View view) {
            int position = getLayoutPosition();
            // Fires for a tap anywhere on the item layout, whatever the row type, including switch
            // rows.
            listener.onRowClicked(position);
        }
    }
}
