/*
 * Checks under Robolectric how RowAdapter lays out rows. The rows helper creates and binds a
 * holder for each position, with a FrameLayout as parent, and records each view's text with its
 * left and right margins. The test compares those strings with the expected lists.
 */
package com.facebook.ads.internal.view.e;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RowAdapterTest {
    /** Binds every item and lists "text left right" for each. */
    private static List<String> rows(List<String> items, int margin) {
        RowAdapter adapter = new RowAdapter(items, margin);
        ViewGroup parent = new FrameLayout(RuntimeEnvironment.getApplication());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RowItemHolder holder = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(holder, i);
            // The cast expects the bound view's layout params to be MarginLayoutParams, so any
            // other kind makes the test fail with a ClassCastException.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.getView().getLayoutParams();
            rows.add(holder.getView().getText() + " " + params.leftMargin + " " + params.rightMargin);
        }
        return rows;
    }

    @Test
    public void eachItemShowsItsString_withTheMarginBetweenAndFourTimesItAtBothEnds() {
        // With margin 8, the first row's outer left margin is 4 × 8 = 32. The last row's outer
        // right margin is also 32, and each side between rows gets 8.
        assertEquals(Arrays.asList("a 32 8", "b 8 8", "c 8 32"), rows(Arrays.asList("a", "b", "c"), 8));
        // A lone item is both first and last, so with margin 5 both of its margins are 4 × 5 = 20.
        assertEquals(Arrays.asList("only 20 20"), rows(Arrays.asList("only"), 5));
    }
}
