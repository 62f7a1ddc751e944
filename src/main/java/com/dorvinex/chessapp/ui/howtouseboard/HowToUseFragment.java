/*
 * Runs a short paged tutorial before a game board opens: one page on how to make a move, plus a
 * second page on placing the pieces when the isgks argument is true or absent. A single button
 * advances the ViewPager. On the last page it replaces this fragment with the board for the
 * GamePlay passed to newInstance, or goes back if there is none. A row of dot indicators is
 * rebuilt on each page change, and the seconds between onCreate and each onStop are logged as a
 * "HelpDialog" event.
 */
package com.dorvinex.chessapp.ui.howtouseboard;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorvinex.chessapp.pojo.GamePlay;
import com.dorvinex.chessapp.ui.BoardViewFragment;
import com.dorvinex.chessapp.ui.boardscreen.GameBoardFragment2;
import com.dorvinex.chessapp.ui.boardscreen.SimpleBoardFragment;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.selmetec.chess.R;

import java.util.HashMap;

public class HowToUseFragment extends Fragment implements View.OnClickListener {
    private Button doneButton;
    private ViewPager pager;
    /**
     * Every updateDots call rebuilds these as new views; no indicator is kept between pages.
     */
    private TextView[] dots;
    private LayoutInflater inflater;
    /**
     * Set in onCreateView and used as the page count by the pager listener, the dots and
     * showNextPage, so none of those may run before the view exists.
     */
    int[] drawableIds;
    private LinearLayout dotsLayout;
    private long startTime;
    /**
     * Read in onCreate, before onCreateView chooses the page set; it defaults to true when the
     * argument is absent.
     */
    private boolean isGks;

    /**
     * When the last page is selected, the button label changes to done. On any other page it is
     * set back to next.
     */
    ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            // i is the page index, so the last-page test compares it with length - 1, e.g. page 1
            // of 2 shows done.
            updateDots(i);
            if (i == drawableIds.length -1) {
                doneButton.setText(R.string.capital_done);
            } else {
                doneButton.setText(R.string.next);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    private void showNextPage() {
        // With two pages, a press on page 0 moves to page 1. A press on page 1 gives 2, which is
        // not below the length, so the board opens instead.
        int page = pageAfter(1);
        if (page < drawableIds.length) {
            pager.setCurrentItem(page);
        } else {
            openGamePlay();
        }
    }

    private void openBoard(FragmentManager fragmentManager, GamePlay gp, int hp) {
        // Modes 2, 5 and 14 open a BoardViewFragment; every other mode gets the fragment chosen by
        // GameBoardFragment2.createBoardFragment.
        if (gp.mode == 2 || gp.mode == 5 || gp.mode == 14) {
            Fragment bvf =  BoardViewFragment.newInstance(gp);
            // Replacing content_main swaps out this tutorial, and the back stack entry lets back
            // return to it. commitAllowingStateLoss lets the switch go through even after the
            // activity's state has been saved.
            fragmentManager.beginTransaction().
                    addToBackStack("HomeScreen").replace(R.id.content_main, bvf, "boardpagerfragment").commitAllowingStateLoss();
        } else {
            Fragment mFragment = GameBoardFragment2.createBoardFragment(gp);
            // The history player is added only when the created fragment is a SimpleBoardFragment,
            // and this relies on that fragment already having an arguments bundle.
            if (mFragment instanceof SimpleBoardFragment) {
                ((SimpleBoardFragment)mFragment).getArguments().putInt("historyplayer", hp);
            }
            fragmentManager.beginTransaction().
                    addToBackStack("HomeScreen").replace(R.id.content_main, mFragment, "NewBoardFragment").commitAllowingStateLoss();
        }
    }

    private void updateDots(int currentItem) {
        // The whole row is recreated on each call, and only the first colour of each resource
        // array is used.
        dots = new TextView[drawableIds.length];
        int[] colorsActive = getResources().getIntArray(R.array.array_dot_active);
        int[] colorsInactive = getResources().getIntArray(R.array.array_dot_inactive);
        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; ++i) {
            dots[i] = new TextView(getContext());
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(colorsInactive[0]);
            dotsLayout.addView(dots[i]);
        }
        // currentItem must be a valid page index because it indexes dots directly; the length
        // check only guards an empty page set.
        if (dots.length > 0) {
            dots[currentItem].setTextColor(colorsActive[0]);
        }
    }

    private int pageAfter(int difference) {
        return pager.getCurrentItem() + difference;
    }

    private void openGamePlay() {
        GamePlay gp = getArguments().getParcelable("gp");
        if (gp != null) {
            // hp defaults to 0 when the argument is missing.
            int hp = getArguments().getInt("historyplayer", 0);
            openBoard(getFragmentManager(),gp, hp);
        } else {
            // Without a GamePlay there is no board to open, so the tutorial is simply left.
            getActivity().onBackPressed();
        }
    }

    public static HowToUseFragment newInstance(GamePlay gp, int historyPlayer, boolean isGks) {
        HowToUseFragment frag = new HowToUseFragment();
        Bundle args = new Bundle();
        args.putParcelable("gp", gp);
        args.putInt("historyplayer", historyPlayer);
        args.putBoolean("isgks", isGks);
        frag.setArguments(args);
        return frag;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_how_to_use, container, false);
        pager = (ViewPager) view.findViewById(R.id.howtousepager);
        dotsLayout = (LinearLayout)view.findViewById(R.id.layoutDots);
        doneButton = (Button) view.findViewById(R.id.btn_done);
        doneButton.setOnClickListener(this);
        String[] titles;
        String[] subTitles;
        if (isGks) {
            // The title and subtitle arrays must match drawableIds in length, since the adapter
            // indexes all three by the same position.
            drawableIds = new int[]{R.drawable.howtomove, R.drawable.autoreset_stopmotion};
            titles = new String[]{getString(R.string.how_to_make_move_title), getString(R.string.place_the_pieces_title)};
            subTitles = new String[]{getString(R.string.how_to_make_move_sub_title), getString(R.string.arrange_piece_subtitle)};
        } else {
            drawableIds = new int[]{R.drawable.howtomove};
            titles = new String[]{getString(R.string.how_to_make_move_title)};
            subTitles = new String[]{getString(R.string.how_to_make_move_sub_title)};
        }
        // The dots are drawn for page 0 here because the pager listener only fires on later page
        // changes.
        updateDots(0);
        HowToUseAdapter adapter = new HowToUseAdapter(getContext(), drawableIds, titles, subTitles);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(pageListener);
        // The listener's label rule, applied to the first page: a single-page tutorial starts with
        // done.
        if (drawableIds.length == 1) {
            doneButton.setText(R.string.capital_done);
        } else {
            doneButton.setText(R.string.next);
        }
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // startTime is set once per fragment instance, so each onStop measures from creation, not
        // from the latest start.
        startTime = System.currentTimeMillis();
        isGks = getArguments().getBoolean("isgks", true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Integer division truncates, e.g. 90500 ms logs 90 seconds.
        long timeSpent = (System.currentTimeMillis() - startTime) / 1000;
        HashMap<String, Object> params = new HashMap<>();
        params.put("howtomove", timeSpent);
        ChessAppUtils.logEventWithParams(getContext(), "HelpDialog", params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_done:
                showNextPage();
                break;
        }
    }

    public class HowToUseAdapter extends PagerAdapter {
        private final int[] drawables;
        private final Context context;

        public HowToUseAdapter(Context context, int[] drawables, String[] titles, String[] subTitles) {
            this.context = context;
            this.drawables = drawables;
            this.titles = titles;
            this.subTitles = subTitles;
            // This sets the outer fragment's inflater field, which instantiateItem uses, so the
            // adapter must be constructed before any page is built.
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        private final String[] titles;
        private final String[] subTitles;

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @Override
        public int getCount() {
            return drawables.length;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Each page is inflated and added to the container here and removed again in
            // destroyItem. The page view itself is the key object that isViewFromObject matches.
            View view = inflater.inflate(R.layout.how_to_move_item, container, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
            TextView titleText = (TextView) view.findViewById(R.id.titletext);
            TextView subText = (TextView) view.findViewById(R.id.subtext);
            titleText.setText(titles[position]);
            subText.setText(subTitles[position]);
            imageView.setImageResource(drawables[position]);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The cast requires the root of how_to_move_item to be a LinearLayout; any other root
            // type throws here.
            container.removeView((LinearLayout) object);
        }
    }
}
