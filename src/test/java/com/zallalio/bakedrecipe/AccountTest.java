package com.zallalio.bakedrecipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import com.zallalio.bakedrecipe.activity.EditProfileActivity;
import com.zallalio.bakedrecipe.activity.ListingProductActivity;
import com.zallalio.bakedrecipe.activity.MainActivity;
import com.zallalio.bakedrecipe.activity.SignInMainActivity;
import com.zallalio.bakedrecipe.activity.SplashActivity;
import com.zallalio.bakedrecipe.activity.WishlistProductActivity;
import com.zallalio.bakedrecipe.storage.SharedPreferencesStorage;
import com.zallalio.bakedrecipe.storage.SqlDatabase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import recipeserver.AppServer;

/**
 * Account flows against the stub recipe server: sign-in and sign-out, the profile header and its
 * edit, member lists, share and rate.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private AppServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.startProviders();
        server = Host.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Menu drawer(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
    }

    private static String welcome(MainActivity main) {
        return ((TextView) main.findViewById(R.id.welcome_text)).getText().toString();
    }

    /** The activity the app starts next, once its worker thread has started it. */
    private static Intent next(final MainActivity main) throws Exception {
        // A one-element array lets the lambda pass the intent out. Polling is needed because the
        // start happens on a worker thread.
        final Intent[] next = new Intent[1];
        Host.waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void signInStoresTheUserAndMainActivityOffersSignOut() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // While signed out, the drawer offers sign-in.
        assertTrue(drawer(controller.get()).findItem(R.id.menu_sign_in).isVisible());

        controller.get().onNavigationItemSelected(drawer(controller.get()).findItem(R.id.menu_sign_in));
        assertEquals(SignInMainActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        Host.signIn("ann", "scone");
        assertEquals("ann", SharedPreferencesStorage.getStringValue(app, "USERNAME"));
        assertEquals("scone", SharedPreferencesStorage.getStringValue(app, "PASSWORD"));
        // A successful sign-in stores the name, the password and the MEMBER user type in
        // preferences.
        assertEquals("MEMBER", SharedPreferencesStorage.getStringValue(app, "USER_TYPE"));

        // The drawer items are checked again after a resume, with sign-in hidden and sign-out
        // shown.
        controller.pause().resume();
        assertFalse(drawer(controller.get()).findItem(R.id.menu_sign_in).isVisible());
        assertTrue(drawer(controller.get()).findItem(R.id.menu_sign_out).isVisible());
    }

    @Test
    public void signInRefusesAnEmptyFieldAndAWrongPasswordAndStoresNothing() throws Exception {
        SignInMainActivity signIn = Robolectric.buildActivity(SignInMainActivity.class).setup().get();
        ((EditText) signIn.findViewById(R.id.sign_in_username)).setText("ann");
        // With the password empty, the check stops at a toast before any request is sent.
        signIn.findViewById(R.id.sign_in_button).performClick();
        assertEquals("Please enter your username and password", ShadowToast.getTextOfLatestToast());

        ((EditText) signIn.findViewById(R.id.sign_in_password)).setText("wrong");
        signIn.findViewById(R.id.sign_in_button).performClick();
        // The server's refusal arrives off the main thread, so this waits for the toast.
        Host.waitFor(() -> "Wrong username or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(signIn.isFinishing());
        // An empty string here means nothing was stored.
        assertEquals("", SharedPreferencesStorage.getStringValue(app, "USERNAME"));
        assertEquals("", SharedPreferencesStorage.getStringValue(app, "SESSION"));
    }

    @Test
    public void headerShowsTheServersProfileAndTheNextStartShowsItFromTheCache() throws Exception {
        Host.signIn("ann", "scone");
        final MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first start greets with the username. The profile the server sends is then saved to
        // the database.
        Host.waitFor(() -> welcome(first).equals("Welcome ann"));
        Host.waitFor(() -> SqlDatabase.queryUserInfo(app, "ann").contains("ann@example.com"));

        // With the server gone, the full name can only come from the database cache.
        server.stop();
        final MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.waitFor(() -> welcome(next).equals("Welcome Ann Lee"));
    }

    @Test
    public void editProfileSavesTheFieldsAndRefreshesTheHeader() throws Exception {
        Host.signIn("ann", "scone");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.waitFor(() -> welcome(main).equals("Welcome ann"));
        main.findViewById(R.id.edit).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(EditProfileActivity.class.getName(), intent.getComponent().getClassName());

        final EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
        final EditText firstName = (EditText) edit.findViewById(R.id.profile_first_name);
        // The form is filled from the profile without blocking, so this waits for the first name.
        Host.waitFor(() -> firstName.getText().toString().equals("Ann"));
        firstName.setText("Anna");
        edit.findViewById(R.id.profile_save).performClick();
        Host.waitFor(edit::isFinishing);
        // The edit must reach the server's state and then the local database.
        assertEquals("Anna", server.state().getJSONArray("users").getJSONObject(0).getString("firstName"));
        Host.waitFor(() -> SqlDatabase.queryUserInfo(app, "ann").contains("Anna"));
    }

    @Test
    public void mySharingAndWishlistListTheSignedInUsersRecipes() throws Exception {
        Host.signIn("ann", "scone");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.waitFor(() -> welcome(main).equals("Welcome ann"));

        main.onNavigationItemSelected(drawer(main).findItem(R.id.menu_my_sharing));
        Intent mine = shadowOf(main).getNextStartedActivity();
        assertEquals("ann", mine.getStringExtra("USERNAME"));
        ListingProductActivity listing = Robolectric.buildActivity(ListingProductActivity.class, mine).setup().get();
        ListFragment list = (ListFragment) listing.getSupportFragmentManager().findFragmentById(android.R.id.content);
        Host.waitFor(() -> list.getListAdapter() != null);
        // The stub server holds two recipes shared by this user.
        assertEquals(2, list.getListAdapter().getCount());

        main.onNavigationItemSelected(drawer(main).findItem(R.id.menu_wishlist));
        Intent wishes = shadowOf(main).getNextStartedActivity();
        WishlistProductActivity wishlist = Robolectric.buildActivity(WishlistProductActivity.class, wishes).setup().get();
        ListFragment wished = (ListFragment) wishlist.getSupportFragmentManager().findFragmentById(android.R.id.content);
        Host.waitFor(() -> wished.getListAdapter() != null);
        assertEquals("Lemon drizzle cake", ((JSONObject) wished.getListAdapter().getItem(0)).getString("name"));
        // The wishlist holds exactly one recipe.
        assertEquals(1, wished.getListAdapter().getCount());
    }

    @Test
    public void signedOutMemberItemsAskToSignIn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavigationItemSelected(drawer(main).findItem(R.id.menu_wishlist));
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // While signed out, the wishlist starts nothing and asks in a dialog instead. Only its
        // positive button opens sign-in.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(SignInMainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void signOutClearsTheUserAndRestartsAtSplash() throws Exception {
        Host.signIn("ann", "scone");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavigationItemSelected(drawer(main).findItem(R.id.menu_sign_out));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("", SharedPreferencesStorage.getStringValue(app, "USERNAME"));
        assertEquals("", SharedPreferencesStorage.getStringValue(app, "SESSION"));
        // The restart is started from the application with CLEAR_TASK, so the old task is dropped
        // and this activity finishes.
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(main.isFinishing());
    }

    @Test
    public void shareSendsTheImageThroughTheFileProviderAndRateOpensTheStore() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavigationItemSelected(drawer(main).findItem(R.id.nav_share));
        // The share intent is built on a worker thread, so this polls for it.
        Intent chooser = next(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri image = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is written under cache/images and shared through the app's FileProvider
        // authority.
        assertEquals("com.zallalio.bakedrecipe.fileprovider", image.getAuthority());
        assertTrue(new File(main.getCacheDir(), "images/image.jpg").length() > 0);

        main.onNavigationItemSelected(drawer(main).findItem(R.id.nav_rate));
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertNotNull(rate.getData());
        // Rating opens the store page for this package through a market URI.
        assertEquals("market://details?id=com.zallalio.bakedrecipe", rate.getDataString());
    }
}
