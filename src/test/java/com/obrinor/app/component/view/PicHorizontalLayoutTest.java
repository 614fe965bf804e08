package com.obrinor.app.component.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import com.obrinor.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/** The avatar rows of search results, event members and group admins, without a more button. */
@RunWith(RobolectricTestRunner.class)
public class PicHorizontalLayoutTest {

    private static PicHorizontalLayout row(String orientation) {
        PicHorizontalLayout row = new PicHorizontalLayout(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.isFixTextWidth, "true").addAttribute(R.attr.orientation, orientation).build());
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    private static void measure(PicHorizontalLayout row) {
        row.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY));
    }

    /** An empty list clears every picture, and the next list shows all of its own. */
    @Test
    public void emptiedThenFilledAgain() {
        PicHorizontalLayout row = row("horizontal");
        measure(row);
        row.setImgs(Arrays.asList("http://a/1.png", "http://a/2.png", "http://a/3.png"));
        row.setImgs(Collections.<String>emptyList());
        assertEquals(0, row.getChildCount());
        row.setImgs(Arrays.asList("http://a/4.png", "http://a/5.png"));
        assertEquals(2, row.getChildCount());
    }

    /** Upright, the row is one picture wide on every measure, not only the first. */
    @Test
    public void uprightStaysOnePictureWide() {
        PicHorizontalLayout row = row("vertical");
        measure(row);
        int width = row.getMeasuredWidth();
        measure(row);
        assertEquals(width, row.getMeasuredWidth());
        assertTrue(width < 1000);
    }
}
