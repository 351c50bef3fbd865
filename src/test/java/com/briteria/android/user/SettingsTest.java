/*
 * Drives the Community grid (tab 1) and the Settings grid (tab 2) of the home, the screens they
 * open, and the standalone SettingsActivity, mostly through UserScreens and AppHost helpers. Each
 * step checks loaded URLs, started intents, dialogs, toasts or records the server wrote. Several
 * tests remove "user_role" from the preferences and relaunch UserActivity to get the role-less
 * grids. The language tests start recording created activities before the change; the screens are
 * then recreated in the new locale, and the newest recorded activity is the one inspected.
 * Confirmations are answered by taking ShadowDialog's latest dialog and clicking its submit or
 * cancel view.
 */
package com.briteria.android.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.briteria.android.R;
import com.briteria.android.SplashActivity;
import com.briteria.android.healpers.LocalData;
import com.briteria.android.user.model.InnerTabModel;
import com.briteria.android.user.ui.AboutUsFragment;
import com.briteria.android.user.ui.ChooseLanguageFragment;
import com.briteria.android.user.ui.CommunityFragment;
import com.briteria.android.user.ui.EventsFragment;
import com.briteria.android.user.ui.HowItWorksCardActivity;
import com.briteria.android.user.ui.HowItWorksFragment;
import com.briteria.android.user.ui.MyOfficesActivity;
import com.briteria.android.user.ui.NoticeBoardFragment;
import com.briteria.android.user.ui.NotificationSettingsFragment;
import com.briteria.android.user.ui.PollsFragment;
import com.briteria.android.user.ui.ReferFriendsFragment;
import com.briteria.android.user.ui.SelectLanguageActivity;
import com.briteria.android.user.ui.SettingsActivity;
import com.briteria.android.user.ui.SettingsFragment;
import com.briteria.android.user.ui.TestNotificationIVRActivity;
import com.briteria.android.user.ui.WebViewActivity;
import com.briteria.android.user.ui.WebViewFragment;
import com.briteria.backend.BackendServer;
import com.briteria.backend.Store;
import com.briteria.host.AppHost;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/**
 * The Community and Settings grids of the home and the screens they open (web pages,
 * notification settings and the intercom test, the language, how it works, about us, refer
 * friends, feedback, events, notice board and polls), and SettingsActivity, against the backend
 * replacement. User 110 is an admin of BT-3001, user 111 works in no office.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Reassigned before every test; used to sign in and to read the records the server stores.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // The backend starts before the app host is prepared, for each test method.
        backend = AppHost.startBackend();
        AppHost.prepare();
    }

    /** Four tabs a page, in the order of the tab list; the last page holds the rest. */
    private static void assertPagesOfFour(ViewPager grid, List<InnerTabModel> tabs) {
        // The page count is the ceiling of size / 4. For example, 9 tabs give (9 + 3) / 4 = 3
        // pages, 8 tabs give 2, and no tabs give 0.
        assertEquals((tabs.size() + 3) / 4, grid.getAdapter().getCount());
        for (int page = 0; page < grid.getAdapter().getCount(); page++) {
            List<String> expected = new java.util.ArrayList<>();
            // Page p holds indices 4p up to min(size, 4p + 4). With 9 tabs, page 2 holds only
            // index 8, one title.
            for (InnerTabModel tab : tabs.subList(4 * page, Math.min(tabs.size(), 4 * page + 4))) {
                expected.add(tab.tabTitle);
            }
            // Titles are compared in order, so a grid that shows the right tabs in a different
            // order fails.
            assertEquals(expected, UserScreens.sectionTitles(grid, page));
        }
    }

    @Test
    public void theGridsShowTheRolesTabsInPagesOfFourAndATapOpensTheTabsScreen() throws Exception {
        UserActivity home = UserScreens.signIn(backend, "110");
        // The expected pages come from each fragment's own tabList, so these checks follow
        // whatever list the role builds. Only the first Settings page is pinned to fixed titles.
        assertPagesOfFour(UserScreens.grid(home, 1), ((CommunityFragment) UserScreens.tabFragment(home, 1)).tabList);
        assertPagesOfFour(UserScreens.grid(home, 2), ((SettingsFragment) UserScreens.tabFragment(home, 2)).tabList);
        assertEquals(Arrays.asList("Profile", "Notifications", "My Vehicles", "Support"), UserScreens.sectionTitles(UserScreens.grid(home, 2), 0));

        UserScreens.openSection(home, 1, "Events");
        // Community sections open in fragmentContainer; Settings sections open in fContainer.
        assertTrue(UserScreens.shown(home, R.id.fragmentContainer) instanceof EventsFragment);
        // Opening Events marks the second entry of the Community tab list as selected.
        assertTrue(((CommunityFragment) UserScreens.tabFragment(home, 1)).tabList.get(1).selected);
        UserScreens.openSection(home, 2, "Privacy Policy");
        assertTrue(UserScreens.shown(home, R.id.fContainer) instanceof WebViewFragment);
    }

    @Test
    public void withoutARoleTheCommunityGridShowsItsOneTabAndSettingsHasAboutUs() throws Exception {
        UserScreens.signIn(backend, "110");
        // With the role removed, the home is launched again so its grids are rebuilt without one.
        UserScreens.prefs().edit().remove("user_role").apply();
        UserActivity home = AppHost.launch(UserActivity.class, new Intent(AppHost.app(), UserActivity.class));
        ViewPager community = UserScreens.grid(home, 1);
        // The role-less Community grid has a single page holding a single tab.
        assertEquals(1, community.getAdapter().getCount());
        assertEquals(Arrays.asList("Office Staff"), UserScreens.sectionTitles(community, 0));

        UserScreens.openSection(home, 2, "About Us");
        AboutUsFragment about = (AboutUsFragment) UserScreens.shown(home, R.id.fContainer);
        assertEquals("Version 1.0.9", about.textVersion.getText().toString());
        about.textDownload.performClick();
        // The download link leaves the app as an ACTION_VIEW intent for the portal's download
        // page.
        Intent download = AppHost.nextStarted(1000);
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://portal.example/mobile/web/download", download.getDataString());
    }

    @Test
    public void settingsPagesLoadTheirPagesAndBackStepsBackThroughThePageFirst() throws Exception {
        UserActivity home = UserScreens.signIn(backend, "110");
        UserScreens.openSection(home, 2, "Terms & Conditions");
        WebViewFragment terms = (WebViewFragment) UserScreens.shown(home, R.id.fContainer);
        // getLastLoadedUrl reports the URL the fragment asked the WebView to load.
        assertEquals("https://docs.example/terms-conditions", shadowOf(terms.webView).getLastLoadedUrl());

        UserScreens.tapSection(UserScreens.grid(home, 2), "Support");
        WebViewFragment support = (WebViewFragment) UserScreens.shown(home, R.id.fContainer);
        WebView web = support.webView;
        assertTrue(AppHost.visibleTexts(home).contains("Support"));
        assertEquals("https://app.example/mobile/web/support", shadowOf(web).getLastLoadedUrl());
        // A link on the page opens in the same view.
        UserScreens.followLink(web, "https://app.example/mobile/web/support/contact");
        assertEquals("https://app.example/mobile/web/support/contact", web.getUrl());

        // The first back steps back in the WebView's history, and the fragment stays shown.
        home.onBackPressed();
        assertEquals("https://app.example/mobile/web/support", web.getUrl());
        assertTrue(UserScreens.shown(home, R.id.fContainer) instanceof WebViewFragment);
        // With no page history left, back leaves the section and the home pager ends on tab 0.
        home.onBackPressed();
        assertEquals("with no page history, back leaves the tab", 0, home.viewPager.getCurrentItem());
    }

    @Test
    public void settingsActivityOpensItsPagesAndLanguageAndLogsOut() throws Exception {
        // User 111 signs in with the mobile number stored for them. Working in no office, they
        // land on MyOfficesActivity, not on the home.
        Activity offices = AppHost.signIn(Store.string(UserScreens.user(backend, "111"), "mobile_number"), "secret1");
        assertTrue(offices instanceof MyOfficesActivity);
        assertTrue(shadowOf(offices).clickMenuItem(R.id.menu_settings));
        SettingsActivity settings = (SettingsActivity) AppHost.open(AppHost.nextStarted(1000));

        settings.textHowWorks.performClick();
        WebViewActivity howItWorks = (WebViewActivity) AppHost.open(AppHost.nextStarted(1000));
        assertEquals("https://portal.example/mobile/web/how_it_works", shadowOf(howItWorks.webView).getLastLoadedUrl());

        settings.textPrivacyPolicy.performClick();
        WebViewActivity privacy = (WebViewActivity) AppHost.open(AppHost.nextStarted(1000));
        assertEquals("Privacy Policy", privacy.getSupportActionBar().getTitle().toString());
        assertEquals("https://policies.example/privacy-policy", shadowOf(privacy.webView).getLastLoadedUrl());
        UserScreens.followLink(privacy.webView, "https://policies.example/cookies");
        // Back on the WebView activity returns to the previous page while the activity stays open.
        privacy.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("https://policies.example/privacy-policy", privacy.webView.getUrl());
        assertFalse(privacy.isFinishing());

        settings.textChooseLanguage.performClick();
        // The language screen is started for a result, so its choice reaches SettingsActivity only
        // when receiveResult is called below.
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        SelectLanguageActivity language = (SelectLanguageActivity) AppHost.open(pick.intent);
        language.textGujarati.performClick();
        assertTrue(language.isFinishing());
        // Recording starts after the language screen has already been created, so the list only
        // holds activities created while the result is handled.
        List<Activity> created = UserScreens.recordCreatedActivities();
        // Passes the language screen's result code and intent back to SettingsActivity, as the
        // system would.
        shadowOf(settings).receiveResult(pick.intent, shadowOf(language).getResultCode(), shadowOf(language).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("gu", LocalData.getLanguage(settings));
        // The result recreates SettingsActivity; the newest created activity is the instance that
        // runs in the new locale.
        SettingsActivity restarted = (SettingsActivity) created.get(created.size() - 1);
        assertEquals("gu", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());

        JsonObject user = UserScreens.user(backend, "111");
        // The auth token is read before logging out, to prove below that the logout reached the
        // server.
        String token = Store.string(user, "auth_token");
        // Drops intents already started, so that nextStarted returns the one that logout starts.
        AppHost.dropStarted();
        restarted.textLogout.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.textSubmit).performClick();
        Intent start = AppHost.nextStarted(5000);
        assertEquals(SplashActivity.class.getName(), start.getComponent().getClassName());
        // Logging out makes the server change the stored auth token.
        assertFalse(token.equals(Store.string(user, "auth_token")));
    }

    @Test
    public void notificationSettingsAndTheIntercomTestOpenFromTheNotificationsTab() throws Exception {
        UserActivity home = UserScreens.signIn(backend, "110");
        UserScreens.openSection(home, 2, "Notifications");
        NotificationSettingsFragment notifications = (NotificationSettingsFragment) UserScreens.shown(home, R.id.fContainer);
        // The switches reflect the server's settings only after the load has settled.
        UserScreens.settle(notifications.helperMethod);
        assertTrue(notifications.switchNotificationIntercom.isChecked());
        assertFalse(notifications.switchMuteNotification.isChecked());
        assertTrue(notifications.switchKids.isChecked());

        notifications.switchKids.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // A switch change asks for confirmation first; only submitting sends it. The server then
        // stores kids as "0".
        confirm.findViewById(R.id.textSubmit).performClick();
        UserScreens.waitForToast("Notification settings updated");
        assertFalse(notifications.switchKids.isChecked());
        assertEquals("0", Store.string(backend.store().find("notification_settings", "resident_id", "110"), "kids"));

        notifications.textIntercomSetup.performClick();
        TestNotificationIVRActivity intercom = (TestNotificationIVRActivity) AppHost.open(AppHost.nextStarted(1000));
        UserScreens.settle(intercom.helperMethod);
        // The first number field is editable while no number is saved.
        assertTrue(intercom.editNumberFirst.isEnabled());
        intercom.editNumberFirst.setText("9876500001");
        intercom.imageFirstEdit.performClick();
        UserScreens.settle(intercom.helperMethod);
        // Saving with the edit icon locks the field and stores the number as intercom_number1.
        assertFalse("a saved number is locked", intercom.editNumberFirst.isEnabled());
        assertEquals("9876500001", Store.string(backend.store().find("intercom_numbers", "resident_id", "110"), "intercom_number1"));

        intercom.buttonSendIVR.performClick();
        UserScreens.waitForToast("You will get a test call on 9876500001 shortly");
        // Requesting a test call makes the server record an IVR call for the resident.
        assertNotNull(backend.store().find("ivr_calls", "resident_id", "110"));
        intercom.buttonSendNotification.performClick();
        UserScreens.waitForToast("Sample notification sent");
    }

    @Test
    public void offlineNotificationSettingsOfferRetryAndCancellingAConfirmationPutsTheSwitchBack() throws Exception {
        UserActivity home = UserScreens.signIn(backend, "110");
        // Going offline before the section opens makes the fragment show its no-internet view and
        // a snackbar.
        AppHost.setOnline(false);
        UserScreens.openSection(home, 2, "Notifications");
        NotificationSettingsFragment notifications = (NotificationSettingsFragment) UserScreens.shown(home, R.id.fContainer);
        assertEquals("No internet connection", AppHost.snackbarText(home));
        assertEquals(View.VISIBLE, notifications.noInternetView.getVisibility());

        AppHost.setOnline(true);
        // The snackbar's action acts as a retry once the device is online again. The settings then
        // load and the root view is shown.
        home.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        UserScreens.settle(notifications.helperMethod);
        assertEquals(View.VISIBLE, notifications.rootView.getVisibility());

        boolean muted = notifications.switchMuteNotification.isChecked();
        // An already-muted switch is clicked once and settled first, so the checked click below
        // always starts from unmuted.
        if (muted) {
            notifications.switchMuteNotification.performClick();
            UserScreens.settle(notifications.helperMethod);
        }
        notifications.switchMuteNotification.performClick();
        // Cancelling the confirmation puts the switch back to unchecked, and nothing reaches the
        // server: is_muted stays "0".
        ShadowDialog.getLatestDialog().findViewById(R.id.textCancel).performClick();
        assertFalse(notifications.switchMuteNotification.isChecked());
        assertEquals("0", Store.string(backend.store().find("notification_settings", "resident_id", "110"), "is_muted"));
    }

    @Test
    public void theChosenLanguageIsStoredAndAppliedWithoutAskingToSwitchBack() throws Exception {
        UserActivity home = UserScreens.signIn(backend, "110");
        // Recording starts before the language change so the recreated home is captured.
        List<Activity> created = UserScreens.recordCreatedActivities();
        UserScreens.openSection(home, 2, "Choose Language");
        ChooseLanguageFragment choose = (ChooseLanguageFragment) UserScreens.shown(home, R.id.fContainer);
        choose.textHindi.performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picking a language asks in a dialog; the positive button stores the choice and restarts
        // the screens in it.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hi", LocalData.getLanguage(home));
        UserActivity restarted = (UserActivity) created.get(created.size() - 1);
        assertEquals("hi", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());

        // The button stores the pending choice too; the screens restart in it and nothing asks to
        // go back to English.
        UserScreens.openSection(restarted, 2, "Choose Language");
        choose = (ChooseLanguageFragment) UserScreens.shown(restarted, R.id.fContainer);
        choose.textMarathi.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        choose.buttonChooseLanguage.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("mr", LocalData.getLanguage(restarted));
        UserActivity again = (UserActivity) created.get(created.size() - 1);
        assertEquals("mr", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The latest dialog may be the one already dismissed, so the check passes if there is none
        // or if it is no longer showing.
        Dialog latest = ShadowDialog.getLatestDialog();
        assertFalse("no dialog offers English", latest != null && latest.isShowing());
    }

    @Test
    public void howItWorksListsTheTopicsAndATopicShowsItsStepsAsCards() throws Exception {
        UserScreens.signIn(backend, "110");
        // Without a role, How It Works is reached through the rebuilt Settings grid.
        UserScreens.prefs().edit().remove("user_role").apply();
        UserActivity home = AppHost.launch(UserActivity.class, new Intent(AppHost.app(), UserActivity.class));
        UserScreens.openSection(home, 2, "How It Works");
        HowItWorksFragment howItWorks = (HowItWorksFragment) UserScreens.shown(home, R.id.fContainer);
        UserScreens.settle(howItWorks.helperMethod);
        assertEquals(2, howItWorks.recyclerView.getAdapter().getItemCount());
        // Gives the list time to lay out its rows before the visible texts are read.
        AppHost.idle(100);
        assertTrue(AppHost.visibleTexts(home).containsAll(Arrays.asList("Invite a visitor", "Approve a visitor at the gate")));

        AppHost.tapRow(howItWorks.recyclerView, 0);
        Intent topic = AppHost.nextStarted(1000);
        HowItWorksCardActivity cards = (HowItWorksCardActivity) AppHost.open(topic);
        // The card screen's textCancel shows the topic's title and also closes the screen.
        assertEquals("Invite a visitor", cards.textCancel.getText().toString());
        assertEquals(3, cards.recyclerView.getAdapter().getItemCount());
        AppHost.idle(100);
        assertTrue(AppHost.visibleTexts(cards).contains("Open the Activity tab"));
        // The page indicator takes width only once it has dots, one for each step.
        assertTrue("one dot a step", cards.pageIndicator.getMeasuredWidth() > 0);
        cards.textCancel.performClick();
        assertTrue(cards.isFinishing());
    }

    @Test
    public void referFriendsFeedbackAndTheCommunityPagesOpenFromTheirTabs() throws Exception {
        // Registers one activity for text/plain ACTION_SEND, so the refer list shows exactly one
        // share target, labelled Messenger.
        ResolveInfo messenger = new ResolveInfo();
        messenger.activityInfo = new ActivityInfo();
        messenger.activityInfo.packageName = "com.example.messenger";
        messenger.activityInfo.name = "com.example.messenger.ShareActivity";
        messenger.nonLocalizedLabel = "Messenger";
        shadowOf(AppHost.app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), messenger);
        UserActivity home = UserScreens.signIn(backend, "110");

        UserScreens.openSection(home, 2, "Refer to Friends");
        ReferFriendsFragment refer = (ReferFriendsFragment) UserScreens.shown(home, R.id.fContainer);
        AppHost.idle(100);
        TextView app = (TextView) refer.recycleView.getChildAt(0);
        assertEquals("Messenger", app.getText().toString());
        app.performClick();
        Intent share = AppHost.nextStarted(1000);
        assertEquals("com.example.messenger.ShareActivity", share.getComponent().getClassName());
        // The shared text ends with the download link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://api.example/mobile/web/download"));

        UserScreens.tapSection(UserScreens.grid(home, 2), "Send Feedback");
        home.findViewById(R.id.textFeedback).performClick();
        // Feedback starts a chooser; the mail intent is the one wrapped in its EXTRA_INTENT extra.
        Intent mail = ((Intent) AppHost.nextStarted(1000).getParcelableExtra(Intent.EXTRA_INTENT));
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto: support@mail.example", mail.getDataString());
        // The subject starts with the user id and the office, 110 and BT-3001.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("User-Feedback [110-BT-3001"));

        // Each Community page must show one of the three page fragments and the sample item title.
        for (String page : new String[]{"Events", "Notice Board", "Polls"}) {
            UserScreens.openSection(home, 1, page);
            AppHost.idle(100);
            Object shown = UserScreens.shown(home, R.id.fragmentContainer);
            assertTrue(page + ": " + shown, shown instanceof EventsFragment || shown instanceof NoticeBoardFragment || shown instanceof PollsFragment);
            assertTrue(page, AppHost.visibleTexts(home).contains(home.getString(R.string.sample_item_title)));
        }
        // After the loop, the last page opened, Polls, is the one shown.
        assertTrue(UserScreens.shown(home, R.id.fragmentContainer) instanceof PollsFragment);
    }
}
