package com.zallalio.bakedrecipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zallalio.bakedrecipe.activity.MainActivity;
import com.zallalio.bakedrecipe.activity.ProductDetailActivity;
import com.zallalio.bakedrecipe.activity.SearchResultActivity;
import com.zallalio.bakedrecipe.activity.SellActivity;
import com.zallalio.bakedrecipe.fragment.CategoryFragment;
import com.zallalio.bakedrecipe.fragment.LatestFragment;
import com.zallalio.bakedrecipe.fragment.PopularityFragment;
import com.zallalio.bakedrecipe.fragment.SharingZoneFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import recipeserver.AppServer;

/**
 * Expected names and orders come from the data the server loads in Host.startServer.
 */
@RunWith(RobolectricTestRunner.class)
public class RecipeBrowsingTest {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        Host.startProviders();
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Fails when the pager has not yet created a fragment of that type, so callers select its page
     * first.
     */
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The names in a list once it has loaded. */
    private static String names(final ListFragment list) throws Exception {
        // Lists load from the server off the main thread. Once an adapter is set this returns
        // after one idle, so later calls see changes applied on the main thread, not a reload.
        Host.waitFor(() -> list.getView() != null && list.getListAdapter() != null);
        ListAdapter adapter = list.getListAdapter();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Recipe rows are JSONObjects and give their name; any other item is appended through
            // its toString.
            names.append(i > 0 ? ", " : "").append(item instanceof JSONObject ? ((JSONObject) item).optString("name") : item);
        }
        return names.toString();
    }

    private static String emptyText(ListFragment list) {
        // The empty view's text tells "no match" apart from "server unreachable".
        return ((TextView) list.getListView().getEmptyView()).getText().toString();
    }

    /**
     * Sets only the id; callers add the fields they need.
     */
    private static JSONObject recipe(int id) throws Exception {
        return new JSONObject().put("id", id);
    }

    private ProductDetailActivity detail(int id, String name, String owner) throws Exception {
        JSONObject recipe = recipe(id).put("name", name).put("userId", owner).put("commentCount", 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class)
                .putExtra("JSON_STRING", recipe.toString()).putExtra("POSITION", 0);
        return Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
    }

    private static JSONObject product(AppServer server, int id) throws Exception {
        JSONArray products = server.state().getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).getInt("id") == id) {
                return products.getJSONObject(i);
            }
        }
        // Null once the server no longer holds the product, as after a delete.
        return null;
    }

    @Test
    public void categoriesTabListsAllAndTheServersCategoriesAndOpensOne() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CategoryFragment categories = fragment(main, CategoryFragment.class);
        // "All" comes first, followed by the server's categories.
        assertEquals("All, Bread, Cakes, Cookies", names(categories));

        // With "All" at position 0, position 2 maps to category 2 in this data, and the keyword is
        // empty.
        categories.getListView().performItemClick(null, 2, 2);
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(2, search.getIntExtra("CATEGORY_ID", -1));
        assertEquals("", search.getStringExtra("SEARCH_KEYWORD"));
    }

    @Test
    public void recipeTabsListByPopularityLatestAndSharingAndApplyTheDetailsResult() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
        PopularityFragment popularity = fragment(main, PopularityFragment.class);
        assertEquals("Lemon drizzle cake, Sourdough loaf, Oat cookies, Milk bread rolls", names(popularity));
        // Selecting a page makes the pager create its fragment before fragment() looks it up.
        pager.setCurrentItem(2);
        assertEquals("Oat cookies, Lemon drizzle cake, Sourdough loaf, Milk bread rolls", names(fragment(main, LatestFragment.class)));
        pager.setCurrentItem(3);
        assertEquals("Sourdough loaf, Lemon drizzle cake", names(fragment(main, SharingZoneFragment.class)));
        // Returns to the popularity page before its list is clicked.
        pager.setCurrentItem(1);

        popularity.getListView().performItemClick(null, 1, 1);
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ProductDetailActivity.class.getName(), open.getComponent().getClassName());
        // The clicked position travels as POSITION so the result can be matched to its row.
        assertEquals(1, open.getIntExtra("POSITION", -1));
        assertEquals("Sourdough loaf", new JSONObject(open.getStringExtra("JSON_STRING")).getString("name"));

        JSONObject edited = recipe(1).put("name", "Rye sourdough");
        // A result with POSITION 1 replaces row 1 with the returned JSON.
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, new Intent().putExtra("JSON_STRING", edited.toString()).putExtra("POSITION", 1));
        assertEquals("Lemon drizzle cake, Rye sourdough, Oat cookies, Milk bread rolls", names(popularity));
        popularity.getListView().performItemClick(null, 1, 1);
        open = shadowOf(main).getNextStartedActivityForResult().intent;
        // put changes edited in place; a result whose status is -99 drops that row, leaving three
        // names.
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, new Intent().putExtra("JSON_STRING", edited.put("status", -99).toString()).putExtra("POSITION", 1));
        assertEquals("Lemon drizzle cake, Oat cookies, Milk bread rolls", names(popularity));
    }

    @Test
    public void searchListsMatchingRecipesOrSaysNoneMatch() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class)
                .putExtra("CATEGORY_ID", 0).putExtra("SEARCH_KEYWORD", "LEMON");
        SearchResultActivity found = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        assertEquals("Lemon drizzle cake", names((ListFragment) found.getSupportFragmentManager().findFragmentById(android.R.id.content)));

        // The same keyword in category 1 matches nothing.
        intent.putExtra("CATEGORY_ID", 1);
        SearchResultActivity none = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        ListFragment list = (ListFragment) none.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals("", names(list));
        assertEquals("No recipes found", emptyText(list));
    }

    @Test
    public void aListSaysSoWhenTheServerCannotBeReached() throws Exception {
        // Stopped before the activity is built, so the first load fails.
        server.stop();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class)
                .putExtra("CATEGORY_ID", 0).putExtra("SEARCH_KEYWORD", "");
        SearchResultActivity activity = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        ListFragment list = (ListFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals("", names(list));
        assertEquals("Cannot reach the server", emptyText(list));
    }

    @Test
    public void detailShowsTheRecipeAndASignedInUserPostsAComment() throws Exception {
        Host.signIn("ann", "scone");
        final ProductDetailActivity detail = detail(2, "Lemon drizzle cake", "bob");
        final ListView comments = (ListView) detail.findViewById(R.id.comment_list);
        // Comments load from the server; this recipe has two in the data.
        Host.waitFor(() -> comments.getAdapter().getCount() == 2);
        assertEquals("Lemon drizzle cake", ((TextView) detail.findViewById(R.id.product_name)).getText().toString());

        EditText input = (EditText) detail.findViewById(R.id.comment_input);
        // Sending with empty input only shows a toast.
        detail.findViewById(R.id.comment_send).performClick();
        Host.waitFor(() -> "Please write a comment first".equals(ShadowToast.getTextOfLatestToast()));

        input.setText("Needs more icing.");
        detail.findViewById(R.id.comment_send).performClick();
        Host.waitFor(() -> comments.getAdapter().getCount() == 3);
        // Each comment row reads "user: text".
        assertEquals("ann: Needs more icing.", comments.getAdapter().getItem(2));
        assertEquals("3 comments", ((TextView) detail.findViewById(R.id.product_comment_count)).getText().toString());
        // The server's table holds 4 comments against the 3 listed here.
        assertEquals(4, server.state().getJSONArray("comments").length());
    }

    @Test
    public void ownerEditsARecipeThroughSellActivity() throws Exception {
        Host.signIn("ann", "scone");
        // Ann, who is signed in, owns this recipe, so the edit item exists.
        ProductDetailActivity detail = detail(1, "Sourdough loaf", "ann");
        Toolbar toolbar = (Toolbar) detail.findViewById(R.id.toolbar);
        detail.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_edit));
        Intent edit = shadowOf(detail).getNextStartedActivityForResult().intent;

        final SellActivity sell = Robolectric.buildActivity(SellActivity.class, edit).setup().get();
        EditText name = (EditText) sell.findViewById(R.id.sell_name);
        assertEquals("Sourdough loaf", name.getText().toString());
        // An empty name is refused with a toast and the activity stays open.
        name.setText("");
        sell.findViewById(R.id.sell_save).performClick();
        assertEquals("Please enter the recipe's name", ShadowToast.getTextOfLatestToast());

        name.setText("Rye sourdough");
        sell.findViewById(R.id.sell_save).performClick();
        // The activity finishes only after the server accepts the save.
        Host.waitFor(sell::isFinishing);
        Intent saved = shadowOf(sell).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(sell).getResultCode());
        assertEquals("Rye sourdough", product(server, 1).getString("name"));

        // Handing SellActivity's result to the detail screen updates both its title and name.
        shadowOf(detail).receiveResult(edit, Activity.RESULT_OK, saved);
        assertEquals("Rye sourdough", ((TextView) toolbar.findViewById(R.id.title)).getText().toString());
        assertEquals("Rye sourdough", ((TextView) detail.findViewById(R.id.product_name)).getText().toString());
    }

    @Test
    public void theServerRefusesAnEditByAnotherUserAndSellActivitySaysWhy() throws Exception {
        Host.signIn("bob", "crumb");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SellActivity.class)
                .putExtra("JSON_STRING", recipe(1).put("name", "Sourdough loaf").toString());
        SellActivity sell = Robolectric.buildActivity(SellActivity.class, intent).setup().get();
        sell.findViewById(R.id.sell_save).performClick();
        Host.waitFor(() -> "Only the recipe's owner may change it".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(sell.isFinishing());
    }

    @Test
    public void ownerDeletesARecipeAndTheListDropsIt() throws Exception {
        Host.signIn("ann", "scone");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(3);
        SharingZoneFragment sharing = fragment(main, SharingZoneFragment.class);
        assertEquals("Sourdough loaf, Lemon drizzle cake", names(sharing));
        sharing.getListView().performItemClick(null, 0, 0);
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;

        final ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, open).setup().get();
        Toolbar toolbar = (Toolbar) detail.findViewById(R.id.toolbar);
        // Delete asks for confirmation; the positive button confirms it.
        detail.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(detail::isFinishing);
        assertNull(product(server, 1));
        // The result carries status -99, which makes the list drop that row.
        assertTrue(shadowOf(detail).getResultIntent().getStringExtra("JSON_STRING").contains("-99"));

        shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        assertEquals("Lemon drizzle cake", names(sharing));
    }
}
