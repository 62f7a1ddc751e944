/*
 * Adapter that shows each string of an array as one text row. getItem returns null and getItemId
 * returns 0, so callers must read the chosen string from the array by position.
 */
package com.selmetec;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selmetec.chess.R;

public class StringArrayAdapter extends BaseAdapter {
    String[] items;
    Context context;
    LayoutInflater inflater;

    public StringArrayAdapter(Context context, String[] items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A new row is inflated on every call and the recycled view is ignored, so every row
        // starts from the spinner_text layout.
        view = inflater.inflate(R.layout.spinner_text, null);
        TextView itemtext = view.findViewById(R.id.text1);
        itemtext.setText(items[position]);
        return view;
    }
}
