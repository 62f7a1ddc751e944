/*
 * Supplies the rows of a list-style popup menu, turning each MenuItem2 in the given list into one
 * inflated pop_menu_layout row that shows its text and icon. Rows are recycled, and a ViewHolder
 * kept in each row's tag holds its looked-up child views, so findViewById runs only when a row is
 * first inflated.
 */
package com.dorvinex.chessapp.ui.menupop;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmetec.chess.R;

import java.util.List;

public class MenuAdapter extends BaseAdapter {
    /**
     * Held by reference as passed in, so a change to the caller's list shows here once the adapter
     * is told its data changed.
     */
    private final List<MenuItem2> items;

    public MenuAdapter(List<MenuItem2> items) {
        this.items = items;
    }

    @Override public int getCount() {
        return items.size();
    }

    @Override public MenuItem2 getItem(int position) {
        return items.get(position);
    }

    @Override public long getItemId(int position) {
        return 0;
    }

    @Override public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A null view means there is no row to recycle, so a new one is inflated and its holder
        // attached with setTag; a recycled row returns the holder stored when it was made.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.pop_menu_layout, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Both calls read the same MenuItem2 at this position, so the text and icon always come
        // from one item.
        holder.title.setText(getItem(position).getText());
        holder.icon.setImageResource(getItem(position).getImageRes());
        return view;
    }

    static class ViewHolder {
        ImageView icon;
        TextView title;

        public ViewHolder(View view) {
            icon = view.findViewById(R.id.imgres);
            title = (TextView) view.findViewById(R.id.title);
        }
    }
}
