/*
 * Adds item click and long-click callbacks to a RecyclerView by setting handlers on each child
 * view as it is attached. The handlers turn the clicked view into its adapter position before
 * calling the listener. One instance is kept per RecyclerView as a view tag, so attachTo returns
 * the existing instance and detachFrom removes it. Listeners only reach children attached after
 * they are set, so they should be set before the list is filled.
 */
package com.dorvinex.common.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.common.ViewIds;

public class ItemClickSupport {

    private final RecyclerView recyclerView;
    private ItemClickListener itemClickListener;
    private ItemLongClickListener itemLongClickListener;

    private View.OnClickListener clickHandler = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The listener is checked on each click, so setting it to null later silences rows
            // that already have the handler.
            if (itemClickListener != null) {
                RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(v);
                // getAdapterPosition() can be RecyclerView.NO_POSITION (-1) while an adapter
                // update is pending, so listeners must handle -1.
                itemClickListener.onItemClick(recyclerView,
                        vh.getAdapterPosition(), v);
            }
        }
    };

    private View.OnLongClickListener longClickHandler = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            if (itemLongClickListener != null) {
                RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(v);
                // The listener's return value decides whether the long press is consumed; with no
                // listener it is not.
                return itemLongClickListener.onItemLongClick(recyclerView,
                        vh.getAdapterPosition(), v);
            }
            return false;
        }
    };

    private RecyclerView.OnChildAttachStateChangeListener attachListener = new RecyclerView.OnChildAttachStateChangeListener() {

        @Override
        public void onChildViewDetachedFromWindow(View view) {
        }

        // Handlers are only set when a listener exists at attach time; setting a listener later
        // misses children already on screen until they attach again.
        @Override
        public void onChildViewAttachedToWindow(View view) {
            if (itemClickListener != null) {
                view.setOnClickListener(clickHandler);
            }
            if (itemLongClickListener != null) {
                view.setOnLongClickListener(longClickHandler);
            }
        }

    };

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // Storing itself in the tag is what lets attachTo find this instance and detachFrom remove
        // it.
        this.recyclerView.setTag(ViewIds.itemClickSupport,
                this);
        this.recyclerView.addOnChildAttachStateChangeListener(attachListener);
    }

    /**
     * Calling this more than once on the same view returns the same instance, so listeners are not
     * doubled.
     */
    public static ItemClickSupport attachTo(RecyclerView view) {
        ItemClickSupport support = (ItemClickSupport) view
                .getTag(ViewIds.itemClickSupport);
        if (support == null) {
            support = new ItemClickSupport(view);
        }
        return support;
    }

    /**
     * Children already attached keep their click handlers; only new children stop getting them.
     */
    private void detachListener(RecyclerView view) {
        view.removeOnChildAttachStateChangeListener(attachListener);
        view.setTag(ViewIds.itemClickSupport, null);
    }

    public static ItemClickSupport detachFrom(RecyclerView view) {
        ItemClickSupport support = (ItemClickSupport) view
                .getTag(ViewIds.itemClickSupport);
        if (support != null) {
            support.detachListener(view);
        }
        return support;
    }

    /**
     * Both setters return this so calls can be chained after attachTo.
     */
    public ItemClickSupport setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
        return this;
    }

    public ItemClickSupport setOnItemLongClickListener(ItemLongClickListener listener) {
        this.itemLongClickListener = listener;
        return this;
    }

    public interface ItemClickListener {
        void onItemClick(RecyclerView parent, int position, View view);
    }

    public interface ItemLongClickListener {
        boolean onItemLongClick(RecyclerView parent, int position, View view);
    }

}
