/*
 * Feeds a RecyclerView with ThemeModel rows in one of two layouts, chosen once by the constructor
 * flag. The detailed layout expands a row on tap and has a select or purchase button. The simple
 * layout shows a tick or lock icon and a crown. Row state such as expanded, owned and selected
 * lives in the shared ThemeModel list. Click handlers change that state, redraw with
 * notifyDataSetChanged and forward selection, purchase or locked taps to ThemeListener.
 */
package com.selmetec.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selmetec.chess.R;

import java.util.List;

public class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<ThemeModel> themes;
    private final ThemeListener listener;
    /**
     * True picks the detailed expandable layout for every row, false picks the simple layout.
     */
    private final boolean useCheckersLayout;

    public ThemeAdapter(Context context, List<ThemeModel> themes, ThemeListener listener, boolean useCheckersLayout) {
        this.themes = themes;
        this.context = context;
        this.listener = listener;
        this.useCheckersLayout = useCheckersLayout;
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one view type, 1 for detailed and 0 for simple, so the casts in
        // onBindViewHolder always match the holder created here.
        return useCheckersLayout ? 1 : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_theme_item, parent, false);
            return new DetailedViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_choose_theme_item, parent, false);
            return new SimpleViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Binding only reads the ThemeModel flags; all row state changes happen in the click
        // handlers below.
        ThemeModel item = themes.get(position);
        BoardTheme theme = item.getTheme();
        if (useCheckersLayout) {
            DetailedViewHolder vh = (DetailedViewHolder) holder;
            vh.nameView.setText(theme.title);
            // Owned themes hide the status label; locked ones show the locked text.
            if (item.isOwned()) {
                vh.statusView.setVisibility(View.GONE);
            } else {
                vh.statusView.setVisibility(View.VISIBLE);
                vh.statusView.setText(R.string.locked);
            }
            // An expanded row shows the extra section with both theme images and a 14sp name; a
            // collapsed row hides it and uses the 12sp style.
            if (item.isExpanded()) {
                vh.extraView.setVisibility(View.VISIBLE);
                vh.themeImage.setImageResource(theme.iconRes);
                vh.checkersImage.setImageResource(theme.checkersRes);
                vh.nameView.setTextAppearance(context, R.style.fourteenspblack);
            } else {
                vh.extraView.setVisibility(View.GONE);
                vh.nameView.setTextAppearance(context, R.style.twelvespblack);
            }
            // The coin icon appears for locked items, whose button text buildThemeItems sets to
            // the price; owned items show select or selected text.
            if (item.shouldShowCoin()) {
                vh.goldCoin.setVisibility(View.VISIBLE);
                vh.buttonText.setText(String.valueOf(item.getPurchaseBtnText()));
            } else {
                vh.goldCoin.setVisibility(View.GONE);
                vh.buttonText.setText(item.getPurchaseBtnText());
            }
        } else {
            SimpleViewHolder sh = (SimpleViewHolder) holder;
            sh.nameView.setText(theme.title);
            sh.themeImage.setImageResource(theme.iconRes);

            if (item.isSelected()) {
                sh.tickIcon.setImageResource(R.drawable.red_tick_icon);
            } else {
                sh.tickIcon.setImageResource(R.drawable.dark_gray_ring);
            }
            if (item.isOwned()) {
                // With the list from ThemePrefs.buildThemeItems, positions 0 and 1 are CLASSIC and
                // MODERN in enum order, so the crown marks only owned paid themes.
                if (position > 1) { // block 0,1 as by default unlocked
                    sh.crownIcon.setVisibility(View.VISIBLE);
                } else {
                    sh.crownIcon.setVisibility(View.GONE);
                }
            } else {
                sh.crownIcon.setVisibility(View.GONE);
                // A locked row shows the lock icon in place of the tick or ring set just above.
                sh.tickIcon.setImageResource(R.drawable.ic_lock_icon);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from the enum, so the themes list must hold one item per BoardTheme
        // constant, as buildThemeItems produces.
        return BoardTheme.values().length;
    }

    /**
     * Collapses every item except the given index; passing -1 collapses all of them because no
     * index equals it.
     */
    private void deselectOthers(int position) {
        for (int i = 0; i < themes.size(); i++) {
            if (i != position) {
                themes.get(i).setExpanded(false);
            }
        }
    }

    /**
     * Callbacks from row clicks: selecting an owned theme, tapping a locked one in the simple
     * layout, or buying one in the detailed layout.
     */
    public interface ThemeListener {
        void onThemeSelected(BoardTheme theme, int position);

        void onLockedThemeTapped();

        void onThemePurchase(BoardTheme theme, int price);
    }

    class SimpleViewHolder extends RecyclerView.ViewHolder {
        private final ImageView statusIcon;
        TextView nameView;
        private final ImageView themeImage;
        private final ImageView crownIcon;
        private final ImageView tickIcon;

        public SimpleViewHolder(@NonNull View itemView) {
            super(itemView);
            statusIcon = (ImageView) itemView.findViewById(R.id.status);
            nameView = (TextView) itemView.findViewById(R.id.themename);
            themeImage = (ImageView) itemView.findViewById(R.id.themeimage);
            crownIcon = (ImageView) itemView.findViewById(R.id.crownicon);
            tickIcon = (ImageView) itemView.findViewById(R.id.tickicon);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Simple rows never expand: owned themes are reported as selected and locked
                    // ones as a locked tap.
                    int pos = getLayoutPosition();
                    ThemeModel item = themes.get(pos);
                    if (item.isOwned()) {
                        BoardTheme theme = item.getTheme();
                        listener.onThemeSelected(theme, getAdapterPosition());
                    } else {
                        listener.onLockedThemeTapped();
                    }
                }
            });
        }
    }

    class DetailedViewHolder extends RecyclerView.ViewHolder {
        private final TextView statusView;
        private final TextView nameView;
        private final ImageView themeImage;
        private final TextView buttonText;
        private final ImageView goldCoin;
        private final ImageView checkersImage;
        LinearLayout selectButton;
        LinearLayout extraView;

        public DetailedViewHolder(@NonNull View itemView) {
            super(itemView);

            statusView = (TextView) itemView.findViewById(R.id.status);
            nameView = (TextView) itemView.findViewById(R.id.themename);
            themeImage = (ImageView) itemView.findViewById(R.id.themeimage);
            selectButton = (LinearLayout) itemView.findViewById(R.id.selectbtn);
            buttonText = (TextView) itemView.findViewById(R.id.buttontext);
            goldCoin = (ImageView) itemView.findViewById(R.id.goldcoin);
            extraView = (LinearLayout) itemView.findViewById(R.id.extraview);
            checkersImage = (ImageView) itemView.findViewById(R.id.checkerstheme);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Collapsing the others first keeps at most one row expanded. For example,
                    // tapping row 2 while row 4 is open closes 4 and opens 2, and tapping row 2
                    // again closes it.
                    int pos = getLayoutPosition();
                    deselectOthers(pos);
                    boolean isVisible = themes.get(pos).isExpanded();
                    themes.get(pos).setExpanded(!isVisible);
                    notifyDataSetChanged();
                }
            });
            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getLayoutPosition();
                    ThemeModel item = themes.get(pos);
                    BoardTheme theme = item.getTheme();
                    // The button collapses every row before reporting, so the list redraws fully
                    // closed whatever the listener does next.
                    deselectOthers(-1);
                    notifyDataSetChanged();
                    if (themes.get(pos).isOwned()) {
                        listener.onThemeSelected(theme, getAdapterPosition());
                    } else {
                        // The price comes from the model, which buildThemeItems sets to 5000 for
                        // locked themes.
                        listener.onThemePurchase(theme, item.price);
                    }
                }
            });

        }
    }
}
