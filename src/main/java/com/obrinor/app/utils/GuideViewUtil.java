/*
 * Shows a guide image once over an activity's content area. showGuideView reads the sp_has_guide
 * flag from the SP local store and, while the flag is unset, adds a screen-wide ImageView on top
 * of the content FrameLayout. Tapping the image removes it and stores the flag, so later calls
 * skip it. removeGuideView only takes the view away and leaves the flag unset, so the guide can
 * show again.
 */
package com.obrinor.app.utils;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obrinor.app.cache.LocalDataFactory;

public class GuideViewUtil {

    Activity activity;
    ImageView imageView;
    String source;
    int resId;

    public GuideViewUtil(Activity activity, int resId, String source) {
        this.activity = activity;
        this.resId = resId;
        this.source = source;
    }

    public View getDeCorView() {
        return (ViewGroup) activity.getWindow().getDecorView();
    }

    public View getRootView() {
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }


    private void setGuideView() {
        // A missing value counts as false, so the guide shows until it has been tapped once.
        Boolean hasGuide = (Boolean) LocalDataFactory.getManager(LocalDataFactory.LocalDataType.SP).find("sp_has_guide");
        if (hasGuide == null) {
            hasGuide = false;
        }
        if (!hasGuide) {
            View v = getRootView();
            if (v != null && !hasGuide) {
                if (resId > 0) {
                    // Casts the android.R.id.content view to FrameLayout; the image is added last,
                    // so it draws over the existing children.
                    final FrameLayout frameLayout = (FrameLayout) v;
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    imageView = new ImageView(activity);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes only the image bounds, which fills outWidth and outHeight without
                    // allocating pixels.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeResource(activity.getResources(), resId, options);
                    int width = DisplayUtil.getScreenWidth();
                    // Keeps the image's aspect ratio at full screen width: a 750x1334 image on a
                    // 1080-pixel screen gives 1080*1334/750 = 1920. Multiplying before dividing
                    // keeps precision in integer math.
                    int height = width * options.outHeight / options.outWidth;
                    params.width = width;
                    params.height = height;
                    imageView.setImageResource(resId);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setLayoutParams(params);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            frameLayout.removeView(imageView);
                            // Persisting the flag here is what stops later showGuideView calls
                            // from adding the image.
                            LocalDataFactory.getManager(LocalDataFactory.LocalDataType.SP).put("sp_has_guide", true);
                        }
                    });
                    frameLayout.addView(imageView);
                }
            }
        }
    }

    public void removeGuideView() {
        if (imageView != null) {
            View rootView = getRootView();
            if (rootView != null) {
                FrameLayout frameLayout = (FrameLayout) rootView;
                frameLayout.removeView(imageView);
            }
        }
    }

    public void showGuideView() {
        setGuideView();
    }
}
