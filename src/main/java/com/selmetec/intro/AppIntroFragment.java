/*
 * Runs a first-launch introduction as a swipeable set of six fixed layout pages, then hands off to
 * the signup screen. onCreateView sets up the page list, the dot indicator, the pager and the
 * button handlers; the page-change listener then keeps the dots and the Next button style in step
 * with the visible page. Leaving by Back or by Next on the last page follows one exit path: log
 * the time spent, mark the intro as shown, start signup with the stored deep link and finish the
 * activity.
 */
package com.selmetec.intro;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorvinex.chessapp.ui.SplashActivity;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.selmetec.chess.R;

import java.util.HashMap;

public class AppIntroFragment extends Fragment implements View.OnClickListener {

    private ViewPager viewPager;
    private AppIntroPagerAdapter adapter;
    private LinearLayout dotsLayout;
    Button backButton,nextButton;
    int[] pageLayouts;
    private ImageView[] dots;
    private String  deepLink;
    private long startTime;

    /**
     * Build the fragment only through this factory, because onCreate reads the "deeplink" argument
     * without a null check on the bundle.
     */
    public static Fragment newInstance(String deeplink)
    {
        Fragment fragment = new AppIntroFragment();
        Bundle bundle = new Bundle();
        bundle.putString("deeplink",deeplink);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deepLink = getArguments().getString("deeplink");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_appintro,container,false);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        dotsLayout = (LinearLayout) view.findViewById(R.id.layoutDots);
        backButton = (Button) view.findViewById(R.id.btn_back);
        nextButton = (Button) view.findViewById(R.id.btn_next);
        // This array has to be assigned before updateDots and the adapter run, since both size
        // themselves from it; its length is the page count.
        pageLayouts = new int[]{R.layout.layout_app_intro_welcome,R.layout.layout_app_intro_playai,R.layout.layout_app_intro_playwithanyone,
                R.layout.layout_app_intro_livestream,R.layout.layout_app_intro_tournaments, R.layout.layout_app_intro_reward_more};
        updateDots(0);
        adapter = new AppIntroPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // The time spent is measured from view creation, so a recreated view restarts the clock.
        startTime = System.currentTimeMillis();
        String text = getString(R.string.next)+" >";
        nextButton.setText(text);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The shown flag is saved on every start, so the intro counts as seen even if the user
        // leaves without pressing a button.
        ChessAppUtils.saveBooleanPreference("isappintroshown",true,getContext());
    }

    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.btn_back:
            {
                // Back works as a skip: it takes the same exit as finishing the pages, but logs
                // "negative" so the analytics can tell the two apart.
                logExit("negative");
                ChessAppUtils.saveBooleanPreference("isappintroshown",true,getContext());
                SplashActivity.startSignupActivity(getContext(),deepLink);
                getActivity().finish();
                break;
            }

            case R.id.btn_next:
            {
                nextPage(1);
                break;
            }
        }
    }

    private void nextPage(int pages)
    {
        // With six pages, pressing Next on index 5 gives 6, which fails the check below and takes
        // the exit branch instead of moving the pager.
        int page = computeTargetPage(pages);
        if(page < pageLayouts.length)
        {
            viewPager.setCurrentItem(page);
        }
        else
        {
            logExit("positive");
            ChessAppUtils.saveBooleanPreference("isappintroshown",true,getContext());
            SplashActivity.startSignupActivity(getContext(),deepLink);
            getActivity().finish();
        }
    }

    private int computeTargetPage(int pages)
    {
        return viewPager.getCurrentItem()+pages;
    }


    /**
     * Rebuilds every dot on each call rather than toggling only the old and new ones, so only the
     * dot at position ends up with the selected drawable.
     */
    private void updateDots(int position)
    {
        int size = pageLayouts.length;
        dots = new ImageView[size];
        int activeColors[] = getResources().getIntArray(R.array.array_dot_active);
        int inactiveColors[] = getResources().getIntArray(R.array.array_dot_inactive);
        dotsLayout.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(8,0,8,0);
        for(int i=0;i<dots.length;i++)
        {
            dots[i] = new ImageView(getContext());
            dots[i].setImageResource(R.drawable.ic_intro_bullet);
            dots[i].setLayoutParams(params);
            dotsLayout.addView(dots[i]);
        }
        // The guard keeps an empty page list from indexing into a zero-length array.
        if(dots.length > 0)
        {
            dots[position].setImageResource(R.drawable.ic_select_bullet);
        }
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            updateDots(position);
            // Only the last index gets the filled "get started" style; any other page restores the
            // plain Next text with no background, which undoes that style after swiping back.
            if(position == pageLayouts.length-1)
            {
                nextButton.setText(R.string.get_started);
                nextButton.setTextColor(getResources().getColor(R.color.white));
                nextButton.setBackgroundResource(R.drawable.gradient_button_onclick);
            }
            else
            {
                String text = getString(R.string.next)+" >";
                nextButton.setText(text);
                nextButton.setBackground(null);
                nextButton.setTextColor(getResources().getColor(R.color.dark_orange));
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    public class AppIntroPagerAdapter extends PagerAdapter
    {

        private LayoutInflater inflater;
        @Override
        public int getCount() {
            return pageLayouts.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page object is the inflated view itself, as returned by instantiateItem, so
            // identity comparison is enough.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(pageLayouts[position],container,false);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    }

    void logExit(String type)
    {
        long stopTime = System.currentTimeMillis();
        // Integer division truncates to whole seconds, so 12,700 ms is logged as a duration of 12.
        int duration = (int)((stopTime - startTime)/1000);
        HashMap<String,Object> map = new HashMap<String, Object>();
        map.put("duration",duration);
        map.put("Uiaction",type);
        ChessAppUtils.logEventWithParams(getContext(),"appintro",map);

    }
}
