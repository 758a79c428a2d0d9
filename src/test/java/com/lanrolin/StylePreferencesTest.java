/*
 * Exercises the style grid on a 360x640 dp screen. open starts it with the cancelOn extra; the
 * tests tap cells and the OK or Cancel buttons, then check the stored filters, toasts and the next
 * activity. Filters are a 20-character string of 0 and 1 flags, one per cell position.
 */
package com.lanrolin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@Config(qualifiers = "w360dp-h640dp")
public class StylePreferencesTest extends AppHarness {
    private Activity open(boolean cancelOn) {
        // cancelOn true shows the Cancel button, as when opened from the menu; false hides it, as
        // on first sign-in.
        Intent start = new Intent().putExtra("cancelOn", cancelOn);
        return Robolectric.buildActivity(Activity_OnBoardingGrid.class, start).setup().get();
    }

    // J2: men's grid, OK with none, two styles chosen (a second tap clears), OK opens main
    @Test
    public void twoStylesChosenSaveAndOpenMain() {
        signedIn("1001", "male");
        prefs.setFilters("00000000000000000000");
        Activity grid = open(false);
        GridView cells = grid.findViewById(R.id.onboarding_fragment);
        assertEquals("Casual\nFormal\nSporty\nEthnic\nStreet\nParty\n", texts(cells));
        assertEquals(View.GONE, grid.findViewById(R.id.buttonCancelSelectCategories).getVisibility());
        // OK with every flag zero is refused with a toast and starts nothing.
        grid.findViewById(R.id.buttonSelectCategories).performClick();
        assertEquals("Please select atleast 1 style.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(grid).getNextStartedActivity());
        // Each tap updates the stored filters at once; tapping 1, 3, 4 and then 4 again clears
        // cell 4, leaving flags 1 and 3: "0101" followed by sixteen zeros.
        for (int i : new int[]{1, 3, 4, 4}) cells.getChildAt(i).performClick();
        assertEquals("01010000000000000000", prefs.getFilters());
        assertTrue(cells.getChildAt(3).isActivated());
        assertFalse(cells.getChildAt(4).isActivated());
        prefs.setPreference("category", "Footwear_Men");
        prefs.setPreference("brand", "Nike");
        // Saving removes category and brand, sets isNewFilter and opens main.
        grid.findViewById(R.id.buttonSelectCategories).performClick();
        assertNull(prefs.getStringPreference("category"));
        assertNull(prefs.getStringPreference("brand"));
        assertTrue(prefs.getBooleanPreference("isNewFilter"));
        assertEquals("New preference saved! Thanks!", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity_Main.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
    }

    // From the menu: women's grid shows the saved choice, Cancel restores the filters
    @Test
    public void cancelFromTheMenuRestoresTheFilters() {
        signedIn("1002", "female");
        Activity grid = open(true);
        GridView cells = grid.findViewById(R.id.onboarding_fragment);
        assertEquals("Casual\nFormal\nSporty\nEthnic\nBoho\nParty\n", texts(cells));
        // Cell 1 starts activated from this user's saved filters, "11" followed by zeros.
        assertTrue(cells.getChildAt(1).isActivated());
        cells.getChildAt(1).performClick();
        cells.getChildAt(2).performClick();
        View cancel = grid.findViewById(R.id.buttonCancelSelectCategories);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        // Cancel discards both taps, restoring the saved "11" string, and finishes the grid.
        cancel.performClick();
        assertEquals("11000000000000000000", prefs.getFilters());
        assertTrue(grid.isFinishing());
    }
}
