package com.zallalio.bakedrecipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.WindowManager;
import android.widget.Switch;
import android.widget.TextView;

import com.zallalio.bakedrecipe.activity.ProductDetailActivity;
import com.zallalio.bakedrecipe.storage.SharedPreferencesStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailActivityTest {

    /**
     * The owner is "Ann" while tests open as "ann"; the owner test passes, so the ownership check
     * ignores case.
     */
    private static final String RECIPE = "{\"id\":5,\"name\":\"Scones\",\"userId\":\"Ann\",\"commentCount\":0}";

    private ProductDetailActivity open(String user) {
        // Writes the username straight into preferences instead of signing in, so no server is
        // needed; "" is used where ownership does not matter.
        SharedPreferencesStorage.setStringValue(RuntimeEnvironment.getApplication(), "USERNAME", user);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class)
                .putExtra("JSON_STRING", RECIPE).putExtra("POSITION", 2);
        ProductDetailActivity activity = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        // Runs work posted during setup before the views are checked.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void showsTheRecipeNameAndTheOwnerMenuOnlyToItsOwner() {
        ProductDetailActivity owner = open("ann");
        Toolbar toolbar = (Toolbar) owner.findViewById(R.id.toolbar);
        assertEquals("Scones", ((TextView) toolbar.findViewById(R.id.title)).getText().toString());
        assertNotNull(toolbar.getMenu().findItem(R.id.action_edit));
        assertNotNull(toolbar.getMenu().findItem(R.id.action_delete));

        // "bob" differs from the owner in more than case, so no owner items appear.
        Toolbar other = (Toolbar) open("bob").findViewById(R.id.toolbar);
        assertNull(other.getMenu().findItem(R.id.action_edit));
    }

    @Test
    public void keepScreenOnSwitchSetsAndClearsTheWindowFlag() {
        ProductDetailActivity activity = open("");
        Switch keepOn = (Switch) activity.findViewById(R.id.keep_sreen_on_switch);
        keepOn.setChecked(true);
        // Tested as a bit mask because other window flags may be set as well.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        keepOn.setChecked(false);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void backFromCommentsShowsDetailsThenReturnsTheRecipe() {
        ProductDetailActivity activity = open("");
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        // Page 1 is the comments page.
        pager.setCurrentItem(1);
        // Back on the comments page returns to page 0 instead of leaving.
        activity.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(activity.isFinishing());

        // Back on page 0 finishes with RESULT_OK, returning POSITION and the recipe JSON so the
        // list that opened it can update that row.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(2, shadow.getResultIntent().getIntExtra("POSITION", -1));
        assertTrue(shadow.getResultIntent().getStringExtra("JSON_STRING").contains("Scones"));
    }
}
