/*
 * Walks the user through four board-play tips in a pager, each page built from matching entries in
 * the image, title and description arrays. Previous and Next move the pager; going past the last
 * page or pressing Close ends the walkthrough. How it ends depends on the fromSettings argument:
 * opened from settings it just goes back, otherwise it pops the back stack and puts the home
 * screen in the main container. Opening the view also records in preferences that this intro has
 * been shown.
 */
package com.selmetec.intro;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorvinex.chessapp.util.ChessAppUtils;
import com.selmetec.chess.R;
import com.selmetec.home.HomeFragment;

import pl.droidsonroids.gif.GifImageView;

public class SwapIntroPagerFragment extends Fragment implements View.OnClickListener {
    private ViewPager viewPager;
    private SwapIntroPagerAdapter adapter;
    private LinearLayout dotsLayout;
    private Button previousButton,nextButton;
    private int[] images;
    private int[] titles;
    private int[] descriptions;
    private ImageView[] dots;
    /**
     * Stays false when the fragment is created without arguments, which selects the
     * clear-and-go-home exit.
     */
    private boolean fromSettings;

    public static SwapIntroPagerFragment newInstance(boolean fromSettings)
    {
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromsetting",fromSettings);
        SwapIntroPagerFragment swapIntroPagerFragment = new SwapIntroPagerFragment();
        swapIntroPagerFragment.setArguments(bundle);
        return swapIntroPagerFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments()!=null)
        {
            fromSettings = getArguments().getBoolean("fromsetting");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_swap_intro_pager,null);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        dotsLayout = (LinearLayout) view.findViewById(R.id.layoutDots);
        ImageView closeBtn = (ImageView) view.findViewById(R.id.close);
        previousButton = (Button) view.findViewById(R.id.previous);
        nextButton = (Button) view.findViewById(R.id.next);
        closeBtn.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // The three arrays are parallel and indexed by page position; getCount uses only
        // images.length, so titles and descriptions need at least as many entries or
        // instantiateItem will run past their ends.
        images = new int[]{R.drawable.neo_how_to_make_move,R.drawable.neo_castle,R.drawable.neo_kill_one_hand,R.drawable.neo_promotion_2};
        titles = new int[]{R.string.neo_title_how_to_make_move,R.string.neo_title_how_to_castle,R.string.neo_title_how_to_capture,R.string.neo_title_promotion};
        descriptions = new int[]{R.string.neo_desc_how_tomake_move,R.string.neo_desc_how_to_castle,R.string.neo_desc_how_to_capture,R.string.neo_desc_promotion};
        updateDots(0);
        adapter = new SwapIntroPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // The preference is written as soon as the view is built, before the user goes past the
        // first page.
        ChessAppUtils.saveBooleanPreference("swapneointro",true,getContext());
        return view;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.previous:
            {
                navigate(-1);
                break;
            }

            case R.id.next:
            {
                navigate(1);
                break;
            }

            case R.id.close:
            {
                if(fromSettings)
                {
                    // Opened from settings, the pager was put on the back stack, so a back press
                    // returns to the previous screen.
                    getActivity().onBackPressed();
                }
                else
                {
                    // Clear the back stack and show the home screen
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    for(int i=0;i<fragmentManager.getBackStackEntryCount();i++)
                    {
                        fragmentManager.popBackStack();
                    }
                    HomeFragment homeFragment = HomeFragment.newInstance(false,null);
                    // There is no addToBackStack here, so back from home does not come back to
                    // this walkthrough.
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main,homeFragment,"HomeScreen").commitAllowingStateLoss();
                }
                break;
            }
        }
    }

    private void navigate(int pages)
    {
        int page = computeTargetPage(pages);
        // Only the upper end is checked: on page 0, Previous asks for -1, which ViewPager clamps
        // to the first page, so the user stays where they are. On page 3, Next gives 4, which is
        // not below 4, so the walkthrough ends.
        if(page < images.length)
        {
            viewPager.setCurrentItem(page);
        }
        else
        {
            if(fromSettings)
            {
                // Reaching the end follows the same two exits as the Close button.
                getActivity().onBackPressed();
            }
            else
            {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                for(int i=0;i<fragmentManager.getBackStackEntryCount();i++)
                {
                    fragmentManager.popBackStack();
                }
                HomeFragment homeFragment = HomeFragment.newInstance(false,null);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main,homeFragment,"HomeScreen").commitAllowingStateLoss();
            }
        }
    }

    private int computeTargetPage(int pages)
    {
        return viewPager.getCurrentItem()+pages;
    }


    private void updateDots(int position)
    {
        // The dots share a left-and-right drawable scheme: index 0 uses the left variants and
        // every later index uses the right ones. For position 2 that gives left-unfilled,
        // right-unfilled, right-filled, right-unfilled.
        int size = images.length;
        dots = new ImageView[size];
        dotsLayout.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(8,0,8,0);
        for(int i=0;i<dots.length;i++)
        {
            dots[i] = new ImageView(getContext());
            if(i==0)
            {
                dots[i].setImageResource(R.drawable.pager_unfilled_left_close_dot);
            }
            else
            {
                dots[i].setImageResource(R.drawable.pager_unfilled_right_close_dot);
            }
            dots[i].setLayoutParams(params);
            dotsLayout.addView(dots[i]);
        }
        if(position==0)
        {
            dots[position].setImageResource(R.drawable.pager_filled_left_close_dot);
        }
        else
        {
            dots[position].setImageResource(R.drawable.pager_filled_right_close);
        }
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            updateDots(position);
            // Index 3, the last of four pages, relabels Next as "go home", because navigate leaves
            // the walkthrough from there; every other page restores the Next label.
            if(position == images.length-1)
            {
                nextButton.setText(R.string.go_home);
            }
            else
            {
                nextButton.setText(R.string.next);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    public class SwapIntroPagerAdapter extends PagerAdapter
    {
        @Override
        public int getCount() {
            // The page count comes from the images array alone.
            return images.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Every page inflates the same layout and is filled from the parallel arrays at this
            // position.
            View view = inflater.inflate(R.layout.layout_swap_intro_one,container,false);
            TextView titlesTV = (TextView) view.findViewById(R.id.title);
            TextView descriptionTV = (TextView) view.findViewById(R.id.description);
            GifImageView image = (GifImageView) view.findViewById(R.id.image);
            LinearLayout noteLayout = (LinearLayout) view.findViewById(R.id.notelayout);
            // The resource URI has the package name written in, so it resolves only while the
            // app's package is com.selmetec.chess.
            image.setImageURI(Uri.parse("android.resource://com.selmetec.chess/"+images[position]));
            // The note block is shown only on the first page and hidden on every other one.
            if(position==0)
            {
                noteLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                noteLayout.setVisibility(View.GONE);
            }
            titlesTV.setText(titles[position]);
            descriptionTV.setText(descriptions[position]);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page object is the view returned by instantiateItem, so removing it from the
            // container releases the page.
            View view = (View) object;
            container.removeView(view);
        }
    }
}
