/*
 * Previews board colors and square-highlight modes on a sample board. A horizontal snapping list
 * shows one swatch per color. Tapping a swatch redraws the board in that color. For players, or
 * for the first eight swatches, the tap also stores the index under "key_color" and broadcasts
 * "intent_color_changed"; other swatches show a toast and are only previewed. Two image buttons
 * switch the highlight mode between 0 and 1, and the mode is written to "key_sq_highlight" and
 * broadcast when the fragment detaches. Arguments supply the FEN, color, player flag and mode, and
 * saved state restores color and mode.
 */
package com.dorvinex.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.common.AppConstants;
import com.dorvinex.common.ArrayIds;
import com.dorvinex.common.LayoutIds;
import com.dorvinex.common.StringIds;
import com.dorvinex.common.ViewIds;
import com.dorvinex.common.controller.GameHelper;
import com.dorvinex.common.util.AccessibilityAnnouncer;
import com.dorvinex.common.util.AnimationUtils2;
import com.dorvinex.common.util.PrefsCompat;
import com.dorvinex.common.views.BaseBoardView;

public class SqHighlightFragment extends Fragment implements View.OnClickListener {
    /**
     * Argument keys; ARG_COLOR and ARG_SQH are also the saved-state keys in onSaveInstanceState.
     */
    private static final String ARG_FEN = "fen";
    private static final String ARG_COLOR = "color";
    private static final String ARG_ISPLAYER = "isp";
    private static final String ARG_SQH = "sqhigh";

    /**
     * Parsed by setupBoard on every redraw.
     */
    private String fen;
    /**
     * Index into both board_color_previews and board_color_names; changed on every swatch tap,
     * locked ones included.
     */
    private int boardColor;
    /**
     * When false, swatches at positions above 7 are locked.
     */
    private boolean isPlayer;

    /**
     * Set in onAttach and cleared in onDetach.
     */
    private OnBoardThemeFragInteractionListener mListener;
    private BaseBoardView boardView;
    private FrameLayout boardContainer;
    /**
     * 0 no sq highlighting
     */
    private int highlight;
    /**
     * Their selected state mirrors highlight: off is selected when it is 0.
     */
    private ImageButton highlightOffButton;
    private ImageButton highlightOnButton;
    private RecyclerView recyclerView;
    /**
     * Kept as a field because the adapter's click listener scrolls through it.
     */
    private LinearLayoutManager layoutManager;

    // inner class

    private static class SquareAdapter extends RecyclerView.Adapter<SquareAdapter.SquareHolder> {

        /**
         * One listener shared by every item view; the tapped item is found from the view itself.
         */
        private final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The adapter position doubles as the color index, so the preview and name arrays
                // must be in the same order.
                int color = fragment.recyclerView.getChildAdapterPosition(v);

                // For example, position 9 with isPlayer false shows the toast and writes nothing,
                // but the board below still previews color 9.
                if (color > 7 && !fragment.isPlayer) {
                    final Toast message = Toast.makeText(fragment.getContext(),
                            StringIds.color_unavailable, Toast.LENGTH_SHORT);
                    message.setGravity(Gravity.CENTER, 0, 0);
                    message.show();
                } else {
                    //set preference
                    final SharedPreferences sharedPreferences = PreferenceManager
                            .getDefaultSharedPreferences(fragment.getContext());

                    final SharedPreferences.Editor editor = sharedPreferences.edit();

                    // Stored as a string because SqHighlightPreference reads it back with
                    // Integer.parseInt.
                    final String sc = String.valueOf(color);
                    editor.putString("key_color", sc);
                    PrefsCompat.apply(editor);

                    // The extra carries the same string, so receivers need not reread preferences.
                    final Intent intent = new Intent("intent_color_changed");
                    intent.putExtra("key_color", sc);

                    LocalBroadcastManager.getInstance(fragment.getContext()).sendBroadcast(intent);
                }

                // Set in both branches, so saved state and later piece-set redraws keep the
                // previewed color.
                fragment.boardColor = color;

                // update UI
                fragment.setupBoard(fragment.fen, color);// redraw
                // redraw the view
                fragment.layoutManager.smoothScrollToPosition(fragment.recyclerView, null, color);

                // The reveal animation runs only on Lollipop and later; older devices just get the
                // redraw.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    AnimationUtils2.circularReveal(fragment.boardView);
                }
            }
        };

        /**
         * One background drawable per color; its length sets the item count.
         */
        private final TypedArray squareBackgrounds;

        /**
         * A static nested class, so the fragment is passed in to reach its fields.
         */
        private final SqHighlightFragment fragment;

        public SquareAdapter(Context context, SqHighlightFragment fragment) {
            final Resources resources = context.getResources();

            squareBackgrounds = resources.obtainTypedArray(
                    ArrayIds.board_color_previews);

            this.fragment = fragment;
        }

        @Override
        public int getItemCount() {
            return squareBackgrounds.length();
        }

        @Override
        public void onBindViewHolder(SquareHolder holder, int position) {
            // -1 is the fallback when an entry is not a resource.
            int bgResId = squareBackgrounds.getResourceId(position, -1);
            holder.squareView.setBackgroundResource(bgResId);

            // A locked swatch takes its content description from the lock label's text, so
            // accessibility reads the label, and it returns early with the label shown.
            if (position > 7) {
                if (!fragment.isPlayer) {
                    holder.squareView.setContentDescription(holder.labelView.getText());
                    holder.labelView.setVisibility(View.VISIBLE);
                    return;
                }
            }

            // The label is hidden explicitly because a recycled holder may have shown it for a
            // locked swatch.
            holder.squareView.setContentDescription(fragment.squareNames[position]);
            holder.labelView.setVisibility(View.GONE);

        }

        @Override
        public SquareHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutIds.board_color_item, parent, false);

            view.setOnClickListener(clickListener);

            return new SquareHolder(view);
        }

        public class SquareHolder extends RecyclerView.ViewHolder {
            ImageView squareView;
            TextView labelView;

            public SquareHolder(View view) {
                super(view);

                squareView = view
                        .findViewById(ViewIds.color_image);
                labelView = view
                        .findViewById(ViewIds.locked_label);
            }
        }
    }

    /**
     * Empty; onAttach only checks that the host implements it.
     */
    public interface OnBoardThemeFragInteractionListener {
    }

    /**
     * Loaded in onActivityCreated; setupBoard and onBindViewHolder index it, so neither may run
     * before that.
     */
    private String[] squareNames;

    @SuppressWarnings("unused")
    public SqHighlightFragment() {
        // Required empty public constructor
    }

    /**
     * A highlight value of 0 means off; onActivityCreated treats any other value as on.
     */
    public static SqHighlightFragment newInstance(
            String fenstring, int color, boolean isp, int sqh) {
        final SqHighlightFragment fragment = new SqHighlightFragment();

        final Bundle args = new Bundle();

        args.putString(ARG_FEN, fenstring);
        args.putInt(ARG_COLOR, color);
        args.putBoolean(ARG_ISPLAYER, isp);
        args.putInt(ARG_SQH, sqh); // sq highlighting
        fragment.setArguments(args);

        return fragment;
    }

    private void updateBoard(byte[] boardBytes, int color) {

        // draw the board, then color the frame with its border color
        configureBoard(boardView, color);
        // Color.parseColor throws IllegalArgumentException if the border color string is not a
        // recognized format.
        boardContainer.setBackgroundColor(Color
                .parseColor(boardView.getBorderColor()));

    }

    /**
     * Parses the FEN, applies the piece set stored under "key_piece" (default "0"), redraws, then
     * sets the activity title to the color name and announces it. displayColor must be a valid
     * index into squareNames.
     */
    private void setupBoard(String fen, int displayColor) {

        final byte[] bd = GameHelper.fenToBoardBytes(fen);

        final SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(getContext());

        // set chosen piece set
        final int piece = Integer .parseInt(sharedPreferences.getString(
                "key_piece", "0"));
        boardView.setFont(piece);

        updateBoard(bd, displayColor);

        final String squareName = squareNames[displayColor];
        // getActivity is only non-null while the fragment is attached.
        getActivity().setTitle(squareName);
        AccessibilityAnnouncer.announceText(getContext(),
                getString(StringIds.board_color_selected, squareName));
    }

    private void initUI(View layout) {
        // inner board
        boardView = layout
                .findViewById(ViewIds.board_view);

        // for border
        boardContainer = layout
                .findViewById(ViewIds.board_frame);

        // select
        highlightOffButton = layout
                .findViewById(ViewIds.sq_highlight_off);
        highlightOnButton = layout
                .findViewById(ViewIds.sq_highlight_on);

        highlightOffButton.setOnClickListener(this);
        highlightOnButton.setOnClickListener(this);

        // Square recyclerview
        recyclerView = layout
                .findViewById(ViewIds.color_list);

        // Fixed size is fine because the number of swatches never changes.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // snap scrolling to items
        final androidx.recyclerview.widget.LinearSnapHelper snapHelper = new androidx.recyclerview.widget.LinearSnapHelper();

        // The snap helper settles each scroll with one swatch centered.
        snapHelper.attachToRecyclerView(recyclerView);

        // piece set chooser
        Button t1 = layout.findViewById(
                ViewIds.choose_pieces);

        t1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shown as a child fragment with the tag "psdf".
                new PieceChooserDialogFragment().show(getChildFragmentManager(),
                        "psdf");
            }

        });
    }

    /**
     * Only updates button state; callers set highlight and the board themselves.
     */
    public void selectHighlightOn() {
        highlightOnButton.setSelected(true);
        highlightOffButton.setSelected(false);
    }

    public void selectHighlightOff() {
        highlightOffButton.setSelected(true);
        highlightOnButton.setSelected(false);
    }

    /**
     * Draws a sample position on the given board.
     *
     * @param boardView
     * @param color     board display color
     */
    void configureBoard(BaseBoardView boardView, int color) {
        // Copies the 64 bytes of the shared INITIAL_BOARD into a fresh array, so the view is not
        // handed the constant itself.
        final byte[] dummyBoardBytes = new byte[64];

        System.arraycopy(AppConstants.INITIAL_BOARD, 0, dummyBoardBytes, 0,
                64);


        // The same fixed highlight arguments are used for every preview, so only the highlight
        // type and color vary.
        boardView.setHighlights(4, 6,
                4, 4);

        // Set before setPieceData, which onClick also calls after changing the type, so the board
        // is drawn in the current mode.
        boardView.squareHighlightType = highlight;

        boardView.setColor(color);
        boardView.setPieceData(dummyBoardBytes);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Saved values override those read from the arguments in onCreate.
        if (savedInstanceState != null) {
            boardColor = savedInstanceState.getInt(ARG_COLOR);
            highlight = savedInstanceState.getInt(ARG_SQH);
        }

        // Must load before setupBoard, which indexes it.
        squareNames = getResources().getStringArray(
                ArrayIds.board_color_names);

        setupBoard(fen, boardColor);

        final SquareAdapter adapter = new SquareAdapter(getContext(), this);

        recyclerView.setAdapter(adapter);

        // Any nonzero highlight counts as on.
        if (highlight == 0) {
            selectHighlightOff();
        } else {
            selectHighlightOn();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // do nothing if no changes were made
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // update UI
                final int piece = data.getIntExtra("kpin", 0);

                final SharedPreferences sharedPreferences = PreferenceManager
                        .getDefaultSharedPreferences(getContext());
                final SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("key_piece", String.valueOf(piece));
                PrefsCompat.apply(editor);

                // setupBoard rereads "key_piece", so writing the preference first is what applies
                // the new set.
                setupBoard(fen, boardColor); // redraw
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws at attach time if the host does not implement the interface.
        if (context instanceof OnBoardThemeFragInteractionListener) {
            mListener = (OnBoardThemeFragInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnBoardThemeFragInteractionListener");
        }
    }


    @Override
    public void onClick(View v) {
        // Each branch updates the buttons, the field and the view, then passes the view its own
        // piece data again so it redraws in the new mode.
        if (v.getId() == ViewIds.sq_highlight_off) {
            selectHighlightOff();
            highlight = 0;
            boardView.squareHighlightType = 0;
            boardView.setPieceData(boardView.pieceData);
        } else if (v.getId() == ViewIds.sq_highlight_on) {
            selectHighlightOn();
            highlight = 1;
            boardView.squareHighlightType = 1;
            boardView.setPieceData(boardView.pieceData);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            fen = getArguments().getString(ARG_FEN);
            boardColor = getArguments().getInt(ARG_COLOR);
            isPlayer = getArguments().getBoolean(ARG_ISPLAYER);
            highlight = getArguments().getInt(ARG_SQH);
        }

        // The retained instance keeps fields across configuration changes, but the views and
        // adapter are rebuilt through onCreateView and onActivityCreated.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View layout = inflater.inflate(LayoutIds.fragment_board_theme,
                container, false);

        // Views must exist here because onActivityCreated uses them right after.
        initUI(layout);

        return layout;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The mode is saved and broadcast on every detach, even if unchanged, so switching modes
        // takes effect only on leaving.
        final String hs = String.valueOf(highlight);

        final SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(getContext());
        final SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString("key_sq_highlight", hs);
        PrefsCompat.apply(editor);

        //notify change
        final Intent intent = new Intent("intent_sq_high_type_changed");
        intent.putExtra("key_sq_highlight", hs);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

        mListener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only color and mode are saved; FEN and player flag come back from the arguments.
        outState.putInt(ARG_COLOR, boardColor);
        outState.putInt(ARG_SQH, highlight);
    }
}
