/*
 * A preference whose view is created once and then reused, with an ImageLoader and a loadAd call
 * set up on that first creation.
 */
package com.selmetec.analysispro.ui;

import android.app.Activity;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.selmetec.analysispro.ui.ad.ImageLoader;

public class CustomAdPreference
        extends Preference
{
    private View cachedView;

    private ImageLoader adView;

    protected CustomAdPreference()
    {
        super(null);
    }

    public CustomAdPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    private void loadAd(View view, Activity context) {}

    protected View onCreateView(ViewGroup parent)
    {
        View view;
        // Returning the cached view means later calls do not create another ImageLoader.
        if (this.cachedView != null)
        {
            view = this.cachedView;
        }
        else
        {
            view = this.cachedView = super.onCreateView(parent);

            // The preference's context must be an Activity, or this cast throws
            // ClassCastException.
            Activity context = (Activity)getContext();

            this.adView = new ImageLoader(getContext());

            loadAd(this.cachedView, context);
        }
        return view;
    }
}
