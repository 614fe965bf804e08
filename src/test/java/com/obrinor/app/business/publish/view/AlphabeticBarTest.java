/*
 * Checks that AlphabeticBar turns a vertical touch position into the letter of the slot under it,
 * including touches above and below the bar.
 */
package com.obrinor.app.business.publish.view;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlphabeticBarTest {

    @Test
    public void aTouchPicksTheLetterOfItsSlot() {
        AlphabeticBar bar = new AlphabeticBar(RuntimeEnvironment.getApplication());
        // The 280 px height gives 28 slots of 10 px for "*", A to Z and "#", so 5 falls in slot 0,
        // 15 in slot 1 and 265 in slot 26; positions outside the bar take the first or last slot.
        bar.layout(0, 0, 20, 280);
        assertEquals("*", bar.letterAt(5));
        assertEquals("A", bar.letterAt(15));
        assertEquals("Z", bar.letterAt(265));
        assertEquals("#", bar.letterAt(275));
        assertEquals("*", bar.letterAt(-30));
        assertEquals("#", bar.letterAt(900));
    }
}
