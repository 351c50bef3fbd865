package com.briteria.android.user;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.briteria.android.R;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.user.ui.CommunityFragment;
import com.briteria.android.user.ui.SettingsFragment;
import com.briteria.backend.BackendServer;
import com.briteria.backend.Store;
import com.briteria.host.AppHost;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * What the tests of the app's screens share: signing in as one of the backend's users, turning
 * to a tab of the home screen and tapping a section of its grid, finding the rows and texts a
 * person sees and tapping them, as a person would, and reading what the app stored.
 */
public final class UserScreens {

    private UserScreens() {
    }

    /** The backend's user with this user_id. */
    static JsonObject user(BackendServer backend, String userId) {
        return backend.store().find("users", "user_id", userId);
    }

    /** Signs in as the user with this user_id, with the number and password the backend holds now. */
    static UserActivity signIn(BackendServer backend, String userId) throws Exception {
        JsonObject user = user(backend, userId);
        Activity home = AppHost.signIn(Store.string(user, "mobile_number"), Store.string(user, "password"));
        assertTrue("Sign-in opened " + home, home instanceof UserActivity);
        AppHost.idle(200);
        return (UserActivity) home;
    }

    /** Selects the home's tab (0 Activity, 1 Community, 2 Settings). */
    static void openTab(UserActivity home, int position) {
        home.tabLayout.getTabAt(position).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The Activity, Community or Settings fragment that the home shows at that tab (after the
     * home is recreated, the one its fragment manager restored).
     */
    static Fragment tabFragment(UserActivity home, int position) {
        Class<?> kind = home.tabAdapter.getItem(position).getClass();
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(fragment) && fragment.isAdded()) {
                return fragment;
            }
        }
        return null;
    }

    /** The grid of sections of the home's Community (1) or Settings (2) tab. */
    static ViewPager grid(UserActivity home, int tab) {
        return tab == 1 ? ((CommunityFragment) tabFragment(home, 1)).viewPager
                : ((SettingsFragment) tabFragment(home, 2)).viewPager;
    }

    /** Opens the tab and taps the section in its grid. */
    static void openSection(UserActivity home, int tab, String title) {
        openTab(home, tab);
        tapSection(grid(home, tab), title);
    }

    /**
     * Taps a link on the page that the WebView shows: the app's WebViewClient handles the tap,
     * and the WebView keeps both pages in its history, as a browser does.
     */
    static void followLink(WebView webView, String url) {
        ShadowWebView shadow = shadowOf(webView);
        shadow.performSuccessfulPageLoadClientCallbacks();
        shadow.pushEntryToHistory(shadow.getLastLoadedUrl());
        shadow.getWebViewClient().shouldOverrideUrlLoading(webView, url);
        shadowOf(Looper.getMainLooper()).idle();
        shadow.pushEntryToHistory(shadow.getLastLoadedUrl());
    }

    /**
     * Taps the section with this title in a tab's grid, turning its pages until it shows.
     */
    static void tapSection(ViewPager grid, String title) {
        for (int page = 0; page < grid.getAdapter().getCount(); page++) {
            grid.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            View section = findSection(grid, title);
            if (section != null) {
                section.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("No section \"" + title + "\" in the grid");
    }

    /** The titles of the sections that the grid's adapter puts on one page, in order. */
    static java.util.List<String> sectionTitles(ViewPager grid, int page) {
        FrameLayout holder = new FrameLayout(grid.getContext());
        java.util.List<String> titles = new java.util.ArrayList<>();
        collectTitles((View) grid.getAdapter().instantiateItem(holder, page), titles);
        return titles;
    }

    private static View findSection(View view, String title) {
        if (view instanceof TextView && view.getId() == R.id.tabTitle
                && title.contentEquals(((TextView) view).getText())) {
            return (View) view.getParent();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findSection(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collectTitles(View view, java.util.List<String> titles) {
        if (view instanceof TextView && view.getId() == R.id.tabTitle) {
            titles.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTitles(((ViewGroup) view).getChildAt(i), titles);
            }
        }
    }

    /** The row of a list that shows this text, or null. */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The shown text view with this text under view, or null. */
    static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps a button of the open dialog. */
    static void clickButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitForToast(String text) {
        assertTrue("Toast: " + AppHost.latestToast(), AppHost.waitFor(() -> text.equals(AppHost.latestToast()), 5000));
    }

    /** The app's settings, as it stores them on the device. */
    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(AppHost.app());
    }

    /** The fragment shown in a container of the home. */
    static Fragment shown(UserActivity home, int containerId) {
        return home.getSupportFragmentManager().findFragmentById(containerId);
    }

    /** Waits until a screen's request has its answer: its progress dialog is closed. */
    static void settle(HelperMethod helperMethod) {
        assertTrue("The request got no answer",
                AppHost.waitFor(() -> helperMethod.progressDialog == null, 5000));
    }

    /** Keeps the activities the app creates from now on, latest last (a recreated screen too). */
    static java.util.List<Activity> recordCreatedActivities() {
        java.util.List<Activity> created = new java.util.ArrayList<>();
        AppHost.app().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                created.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        return created;
    }
}
