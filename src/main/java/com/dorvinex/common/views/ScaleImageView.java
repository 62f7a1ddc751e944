/*
 * Image view that sizes itself to the drawable's aspect ratio. If the width spec is bounded, the
 * width decides and the height follows, capped by the height spec. Otherwise a bounded height
 * decides and the width follows, and with neither bounded, measuring throws.
 */
package com.dorvinex.common.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class ScaleImageView extends ImageView {
    public interface ImageChangeListener {

    }

    // fields
    private boolean exactSizeSpec = false;

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScaleType();
    }

    private void initScaleType() {
        setScaleType(ScaleType.CENTER_INSIDE);
    }

    public ImageChangeListener getImageChangeListener() {
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // parse width and height spec
        int widthSpecType = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecType = MeasureSpec.getMode(heightMeasureSpec);

        int widthSpecValue = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecValue = MeasureSpec.getSize(heightMeasureSpec);

        // make sure either width or height needs to be set to match_parent
        if (widthSpecType == MeasureSpec.EXACTLY || widthSpecType == MeasureSpec.AT_MOST) {
            // A bounded width takes priority even when the height is also bounded.
            exactSizeSpec = true;
        } else if (heightSpecType == MeasureSpec.EXACTLY || heightSpecType == MeasureSpec.AT_MOST) {
            exactSizeSpec = false;
        } else {
            // Both specs UNSPECIFIED leave no dimension to scale from.
            throw new IllegalStateException("width or height needs to be set to match_parent or a specific dimension");
        }

        // compute aspect ratio
        if (getDrawable() == null || getDrawable().getIntrinsicWidth() == 0) {
            // With no drawable, or one without intrinsic width, there is no ratio, so default
            // measuring applies.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else if (exactSizeSpec) {
            int maxWidth = getDrawable().getIntrinsicWidth();
            int maxHeight = getDrawable().getIntrinsicHeight();


            int computedWidth = widthSpecValue;
            // Height follows the drawable's ratio: a 200 by 100 image in a 600-pixel width gives
            // height 300.
            int computedHeight = widthSpecValue * maxHeight / maxWidth;

            if (heightSpecValue > 0) {
                // If that exceeds the height spec, the height is capped and the width rescaled;
                // with a 250-pixel limit, 300 becomes 250 and the width 200*250/100 = 500.
                if (computedHeight > heightSpecValue) {
                    computedHeight = heightSpecValue;
                    computedWidth = maxWidth * heightSpecValue / maxHeight;
                }
            }


            // The scale type switches from CENTER_INSIDE to CENTER_CROP once a width-driven size
            // is set.
            setScaleType(ScaleType.CENTER_CROP);
            setMeasuredDimension(computedWidth, computedHeight);

        } else {
            // height decides, width is scaled to keep the aspect ratio
            int totalPadding = 0;
            RelativeLayout layout = null;

            if (getParent() != null && getParent().getParent() != null) {
                // The grandparent must be a RelativeLayout, or this cast throws
                // ClassCastException.
                layout = (RelativeLayout) getParent().getParent();

                totalPadding += layout.getPaddingTop() + layout.getPaddingBottom();
            }

            // Width scales with the full spec height, while the measured height drops the
            // grandparent's top and bottom padding; a 200 by 100 image with height 300 and 20
            // pixels of padding gives 600 by 280.
            setMeasuredDimension(
                    heightSpecValue * getDrawable().getIntrinsicWidth() / getDrawable().getIntrinsicHeight(),
                    heightSpecValue - totalPadding);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }

    public void setImageChangeListener(ImageChangeListener listener) {
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(int resId) {

        super.setImageResource(resId);
    }
}
