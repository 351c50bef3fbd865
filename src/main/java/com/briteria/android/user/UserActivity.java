/*
 * Hosts the signed-in user's main screen: a three-tab ViewPager (Activity, Community, Settings)
 * whose floating add button is shown, hidden and rewired to whichever fragment is on screen. On
 * every resume it checks the stored company, and when the stored id is empty or the name is
 * missing it posts to the office-list endpoint with Volley. A successful reply opens
 * SelectCompanyActivity for a result, after which this activity finishes and restarts the app
 * through SplashActivity. Failed or offline calls replace the content with a no-internet view and
 * an indefinite RETRY snackbar that repeats the call. A broadcast receiver, registered in onResume
 * and unregistered in onPause, reloads the Activity tab while that tab is selected, and back
 * presses step through web-view history, then to the first tab, and only then leave.
 */
package com.briteria.android.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.briteria.android.R;
import com.briteria.android.SplashActivity;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.healpers.LocalData;
import com.briteria.android.healpers.TabAdapter;
import com.briteria.android.healpers.VolleySingleton;
import com.briteria.android.user.model.EmployeeModel;
import com.briteria.android.user.response.OfficeListResponse;
import com.briteria.android.user.ui.AboutUsFragment;
import com.briteria.android.user.ui.ActivityFragment;
import com.briteria.android.user.ui.ChooseLanguageFragment;
import com.briteria.android.user.ui.CommunityFragment;
import com.briteria.android.user.ui.EventsFragment;
import com.briteria.android.user.ui.HowItWorksFragment;
import com.briteria.android.user.ui.MyDailyHelpFragment;
import com.briteria.android.user.ui.MyOfficesActivity;
import com.briteria.android.user.ui.MyOfficesFragment;
import com.briteria.android.user.ui.MyVehiclesFragment;
import com.briteria.android.user.ui.NoticeBoardFragment;
import com.briteria.android.user.ui.NotificationSettingsFragment;
import com.briteria.android.user.ui.OfficeDirectoryFragment;
import com.briteria.android.user.ui.OfficeMembersFragment;
import com.briteria.android.user.ui.PollsFragment;
import com.briteria.android.user.ui.ProfileFragment;
import com.briteria.android.user.ui.ReferFriendsFragment;
import com.briteria.android.user.ui.SelectCompanyActivity;
import com.briteria.android.user.ui.SendFeedbackFragment;
import com.briteria.android.user.ui.SettingsFragment;
import com.briteria.android.user.ui.WebViewFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Every position test below (0, 1, 2) relies on the order in which initView adds the Activity,
 * Community and Settings fragments to tabAdapter.
 */
public class UserActivity extends AppCompatActivity {
    public RelativeLayout noInternetView;
    public NestedScrollView rootView;
    public CoordinatorLayout actionView;
    /**
     * Language code in effect when the activity was set up; onRestart compares it with the stored
     * code to detect a change made while the activity was stopped.
     */
    public String language = "en";
    public TextView textTitle, dropDown;
    public ImageView buttonSecurity, buttonQrCode, imageLogo;
    public FloatingActionButton fabAdd;
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public TabAdapter tabAdapter;
    public HelperMethod helperMethod;
    public FirebaseAnalytics analytics;
    public int SELECT_VISITOR_TYPE = 1001;
    /**
     * Static, so it is shared by every instance; it is set true in onStart and false only in
     * onDestroy, so it stays true while the activity is merely stopped.
     */
    public static boolean isActive;
    /**
     * Request code sent with SelectCompanyActivity; onActivityResult acts only on results that
     * carry it.
     */
    public int SELECT_OFFICE = 1002;
    /**
     * Filled from a successful office-list reply and passed to SelectCompanyActivity as the "list"
     * extra; it is null until the first such reply.
     */
    public ArrayList<EmployeeModel> officesList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        // Exceptions from analytics setup, language lookup or view setup are printed and
        // swallowed, so the two helper calls below still run even if setup stops part-way.
        try {
            analytics = FirebaseAnalytics.getInstance(this);
            language = LocalData.getLanguage(getBaseContext());
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
        //call app update
        HelperMethod.callCheckAppUpdate(this);
        HelperMethod.callUpdateToken(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        isActive = false;
        HelperMethod.hideKeyboard(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's home item acts like the system back key, so it goes through the web-view
        // and tab logic in onBackPressed.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // The cached code is refreshed after setLanguage, so the same change is not applied again
        // on the next restart.
        if (!language.equals(LocalData.getLanguage(getBaseContext()))) {
            HelperMethod.setLanguage(this,
                    true);
            language = LocalData.getLanguage(getBaseContext());
        }
    }

    /**
     * Handles REFRESH.ACTION and GUARD.ACTION the same way, because it never reads the intent's
     * action; it does nothing while another tab is selected.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Refresh the activity tab when it is selected
            if (tabLayout.getSelectedTabPosition() == 0) {
                // The fragment comes from the adapter, so it is the instance added in initView,
                // and its type is checked before it is called.
                Fragment fragment = tabAdapter.getItem(tabLayout.getSelectedTabPosition());
                if (fragment instanceof ActivityFragment) {
                    ActivityFragment activityFragment = (ActivityFragment) fragment;
                    activityFragment.setInitialData();
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so while no company is stored, each return to this screen starts
        // another office-list request.
        setSelectedFlat();
        // The receiver listens for the app's own "REFRESH.ACTION" broadcasts, and for the
        // "GUARD.ACTION" answer to an intercom call sent from a notification, and is registered on
        // each resume. RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        IntentFilter filter = new IntentFilter("REFRESH.ACTION");
        filter.addAction("GUARD.ACTION");
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        HelperMethod.hideKeyboard(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException, so both calls must stay in matching lifecycle
        // callbacks.
        unregisterReceiver(receiver);
    }

    @Override
    public void onStart() {
        super.onStart();
        isActive = true;
    }

    /**
     * Shows the stored company name as the title only when the company id is non-empty and the
     * name is non-null; otherwise it fetches the office list. Example: id "" with any name goes to
     * callGetMyOffices, and so does id "c1" with a null name.
     */
    public final void setSelectedFlat() {
        if (!LocalData.getCompanyId(getBaseContext()).equals("") && LocalData.getCompanyName(getBaseContext()) != null) {
            textTitle.setText(LocalData.getCompanyName(getBaseContext()));
        } else {
            Log.e("calling api", "flat list");
            callGetMyOffices();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to SELECT_OFFICE is handled; a cancelled pick or any other
        // request code leaves the screen as it is.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_OFFICE) {
                setSelectedFlat();
                // After a pick the activity finishes and SplashActivity starts, so the screen is
                // rebuilt from the start rather than patched in place; the zero transitions on
                // both sides suppress the exit and enter animations.
                this.finish();
                overridePendingTransition(0, 0);
                startActivity(new Intent(getBaseContext(), SplashActivity.class));
                overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * Binds views, builds the three tabs and wires the tab, dropdown, logo, QR-code and security
     * listeners. It runs once from onCreate and must finish before onResume's setSelectedFlat
     * writes to textTitle.
     */
    public final void initView() {
        // Initialize HelperMethod
        helperMethod = new HelperMethod();

        // Initialize the action view
        actionView = findViewById(R.id.actionView);
        rootView = findViewById(R.id.rootView);
        noInternetView = findViewById(R.id.noInternetView);
        textTitle = findViewById(R.id.textTitle);
        TextView textSubTitle = findViewById(R.id.textSubTitle);
        dropDown = findViewById(R.id.dropDown);
        buttonSecurity = findViewById(R.id.buttonSecurity);

        buttonQrCode = findViewById(R.id.buttonQrCode);
        imageLogo = findViewById(R.id.imageLogo);
        fabAdd = findViewById(R.id.fabAdd);

        viewPager = findViewById(R.id.viewPager);

        tabLayout = findViewById(R.id.tabLayout);

        // Built on the support fragment manager, the same one setAddButtonVisibility queries for
        // fragmentContainer and fContainer.
        tabAdapter = new TabAdapter(getSupportFragmentManager());

        // Insertion order fixes the tab positions: 0 is Activity, 1 is Community and 2 is
        // Settings.
        tabAdapter.addFragment(new ActivityFragment(), "Activity");
        tabAdapter.addFragment(new CommunityFragment(), "Community");
        tabAdapter.addFragment(new SettingsFragment(), "Settings");

        viewPager.setAdapter(tabAdapter);
        // A limit of 2 keeps up to two pages on each side alive, so with three tabs all fragments
        // stay created whichever tab is shown.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);

        // Tab 0 starts selected, so it gets its animated drawable at once; the listener is added
        // afterwards and is not called for this initial selection, so the animation is not started
        // here.
        tabLayout.getTabAt(0).setIcon(R.drawable.activity_avd);
        tabLayout.getTabAt(1).setIcon(R.drawable.community_default);
        tabLayout.getTabAt(2).setIcon(R.drawable.settings_default);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selected tabs switch to the *_avd drawables, which the cast to Animatable below
                // requires; a non-animatable drawable here would throw ClassCastException.
                if (tab.getPosition() == 0)
                    tab.setIcon(R.drawable.activity_avd);
                else if (tab.getPosition() == 1)
                    tab.setIcon(R.drawable.community_avd);
                else if (tab.getPosition() == 2)
                    tab.setIcon(R.drawable.settings_avd);

                // Runs on each tab change so the add button follows the newly shown tab before the
                // icon animation starts.
                setAddButtonVisibility();

                ((Animatable) tab.getIcon()).start();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Unselected tabs return to static icons, so after the first switch only the
                // selected tab holds an animated one.
                if (tab.getPosition() == 0)
                    tab.setIcon(R.drawable.activity_default);
                else if (tab.getPosition() == 1)
                    tab.setIcon(R.drawable.community_default);
                else if (tab.getPosition() == 2)
                    tab.setIcon(R.drawable.settings_default);
            }

            // Reselecting the current tab changes nothing: no icon swap and no add-button update.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        dropDown.setOnClickListener(v -> {
            // The fetch is blocked only when all three values are missing: an empty company id and
            // a null society id and name. Example: an empty company id with a stored society name
            // still reaches callGetMyOffices.
            if (LocalData.getCompanyId(getBaseContext()).length() == 0 && LocalData.getSocietyId(getBaseContext()) == null && LocalData.getSocietyName(getBaseContext()) == null) {
                HelperMethod.showToast(getBaseContext(), "Please select flat first", true);
                return;
            }
            callGetMyOffices();
        });

        imageLogo.setOnClickListener(new UserActivityCallGetMyOfficesListener(this));

        buttonQrCode.setOnClickListener(new UserActivityQrCodeListener(this));

        // Evaluated once at setup; if the check fails, buttonSecurity gets no click listener for
        // the life of this instance.
        if (LocalData.getCompanyId(getBaseContext()).length() == 0 && LocalData.getSocietyId(getBaseContext()) == null && LocalData.getSocietyName(getBaseContext()) == null) {
            HelperMethod.showToast(getBaseContext(), "Please select flat first", true);
        } else {
            // Set the on click listener for button security
            buttonSecurity.setOnClickListener(new UserActivitySecurityAlertListener(this));
        }


    }

    /**
     * Sets the add button from the selected tab: tab 0 uses the adapter's fragment, tab 1 whatever
     * fragment sits in fragmentContainer, and tab 2 whatever sits in fContainer. Branches that
     * show the button also replace its click listener, so a tap reaches the fragment now on
     * screen. When the container holds none of the listed types, the button keeps its previous
     * state.
     */
    public void setAddButtonVisibility() {
        if (tabLayout.getSelectedTabPosition() == 0) {
            Fragment fragment = tabAdapter.getItem(tabLayout.getSelectedTabPosition());
            if (fragment instanceof ActivityFragment) {
                ActivityFragment activityFragment = (ActivityFragment) fragment;
                // Handle the onClick event for FloatingActionButton

                // Show the FloatingActionButton
                fabAdd.show();

                fabAdd.setOnClickListener(v -> {
                    activityFragment.addNewAppointment();
                });
            }
        } else if (tabLayout.getSelectedTabPosition() == 1) {
            // The instanceof test already rules out null; each branch then looks the fragment up
            // again and checks that it is added before touching the button.
            if (getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof OfficeMembersFragment) {
                OfficeMembersFragment fragment = (OfficeMembersFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
                if (fragment != null && fragment.isAdded()) {
                    // Only the "admin" and "receptionist" roles get the add-member action; any
                    // other role, for example "member", hides the button.
                    if (LocalData.getUserRole(getBaseContext()).equals("admin") || LocalData.getUserRole(getBaseContext()).equals("receptionist")) {
                        // Handle the onClick event for FloatingActionButton

                        // Show the FloatingActionButton
                        fabAdd.show();

                        fabAdd.setOnClickListener(v -> {
                            fragment.openAddMemberDialog();
                        });
                    } else {
                        fabAdd.hide();
                    }
                } else {
                    // Unlike the other branches, a not-yet-added office-members fragment hides the
                    // button instead of leaving it unchanged.
                    fabAdd.hide();
                }
            } else if (getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof MyDailyHelpFragment) {
                MyDailyHelpFragment fragment = (MyDailyHelpFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
                if (fragment != null && fragment.isAdded()) {
                    // Handle the onClick event for FloatingActionButton

                    // Show the FloatingActionButton
                    fabAdd.show();

                    fabAdd.setOnClickListener(v -> {
                        fragment.openAddMemberDialog();
                    });
                }
            } else if (getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof OfficeDirectoryFragment) {
                OfficeDirectoryFragment fragment = (OfficeDirectoryFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
                if (fragment != null && fragment.isAdded()) {
                    fabAdd.hide();
                }
            } else if (getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof MyOfficesFragment) {
                MyOfficesFragment fragment = (MyOfficesFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
                if (fragment != null && fragment.isAdded()) {
                    // Handle the onClick event for FloatingActionButton

                    // Hide the FloatingActionButton
                    fabAdd.hide();

                    fabAdd.setOnClickListener(v -> {
                        fragment.openOfficeAddDialog();
                    });
                }
            } else if (getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof EventsFragment) {
                EventsFragment fragment = (EventsFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
                if (fragment != null && fragment.isAdded()) {
                    // Show the FloatingActionButton
                    fabAdd.show();
                }
            } else if (getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof PollsFragment) {
                PollsFragment fragment = (PollsFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
                if (fragment != null && fragment.isAdded()) {
                    // Show the FloatingActionButton
                    fabAdd.show();
                }
            } else if (getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof NoticeBoardFragment) {
                NoticeBoardFragment fragment = (NoticeBoardFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
                if (fragment != null && fragment.isAdded()) {
                    // Show the FloatingActionButton
                    fabAdd.show();
                }
            }
        } else if (tabLayout.getSelectedTabPosition() == 2) {
            // Settings-tab screens live in fContainer; of the types listed, only
            // MyVehiclesFragment shows the button, and every other one hides it.
            if (getSupportFragmentManager().findFragmentById(R.id.fContainer) instanceof ProfileFragment) {
                ProfileFragment fragment = (ProfileFragment) getSupportFragmentManager().findFragmentById(R.id.fContainer);
                if (fragment != null && fragment.isAdded()) {
                    fabAdd.hide();
                }
            } else if (getSupportFragmentManager().findFragmentById(R.id.fContainer) instanceof MyVehiclesFragment) {
                MyVehiclesFragment fragment = (MyVehiclesFragment) getSupportFragmentManager().findFragmentById(R.id.fContainer);
                if (fragment != null && fragment.isAdded()) {
                    // Handle the onClick event for FloatingActionButton

                    // Show the FloatingActionButton
                    fabAdd.show();

                    fabAdd.setOnClickListener(v -> {
                        fragment.openAddMemberDialog();
                    });
                }
            } else if (getSupportFragmentManager().findFragmentById(R.id.fContainer) instanceof NotificationSettingsFragment) {
                NotificationSettingsFragment fragment = (NotificationSettingsFragment) getSupportFragmentManager().findFragmentById(R.id.fContainer);
                if (fragment != null && fragment.isAdded()) {
                    fabAdd.hide();
                }
            } else if (getSupportFragmentManager().findFragmentById(R.id.fContainer) instanceof ReferFriendsFragment) {
                ReferFriendsFragment fragment = (ReferFriendsFragment) getSupportFragmentManager().findFragmentById(R.id.fContainer);
                if (fragment != null && fragment.isAdded()) {
                    fabAdd.hide();
                }
            } else if (getSupportFragmentManager().findFragmentById(R.id.fContainer) instanceof ChooseLanguageFragment) {
                ChooseLanguageFragment fragment = (ChooseLanguageFragment) getSupportFragmentManager().findFragmentById(R.id.fContainer);
                if (fragment != null && fragment.isAdded()) {
                    fabAdd.hide();
                }
            } else if (getSupportFragmentManager().findFragmentById(R.id.fContainer) instanceof SendFeedbackFragment) {
                SendFeedbackFragment fragment = (SendFeedbackFragment) getSupportFragmentManager().findFragmentById(R.id.fContainer);
                if (fragment != null && fragment.isAdded()) {
                    fabAdd.hide();
                }
            } else if (getSupportFragmentManager().findFragmentById(R.id.fContainer) instanceof WebViewFragment) {
                WebViewFragment fragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.fContainer);
                if (fragment != null && fragment.isAdded()) {
                    fabAdd.hide();
                }
            } else if (getSupportFragmentManager().findFragmentById(R.id.fContainer) instanceof HowItWorksFragment) {
                HowItWorksFragment fragment = (HowItWorksFragment) getSupportFragmentManager().findFragmentById(R.id.fContainer);
                if (fragment != null && fragment.isAdded()) {
                    fabAdd.hide();
                }
            } else if (getSupportFragmentManager().findFragmentById(R.id.fContainer) instanceof AboutUsFragment) {
                AboutUsFragment fragment = (AboutUsFragment) getSupportFragmentManager().findFragmentById(R.id.fContainer);
                if (fragment != null && fragment.isAdded()) {
                    fabAdd.hide();
                }
            }
        }
    }

    /**
     * Fetches the offices the user works at and routes by the reply. A true status opens
     * SelectCompanyActivity for a SELECT_OFFICE result, a false status is matched by its message,
     * and timeouts or lost connections go to handleErrors. Content views are made visible first,
     * so a retry from the error screen starts from the normal layout.
     */
    public final void callGetMyOffices() {
        noInternetView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);
        // When offline, no request is built and the error view appears at once, with a RETRY that
        // calls this method again.
        if (HelperMethod.isConnected(getBaseContext())) {
            // Request a string response from the provided URL.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.deskhub.example/v1/my/working/company/list",
                    response -> {
                        // Volley delivers both callbacks on the main thread, so dialogs and views
                        // can be touched directly; the dialog is hidden first so it closes even if
                        // parsing throws.
                        helperMethod.hideProgressDialog();
                        Log.e("response ", response);
                        try {
                            // A malformed body throws inside the try and is only printed; the user
                            // then sees neither a list nor a message.
                            OfficeListResponse responseObj = new Gson().fromJson(response, OfficeListResponse.class);
                            if (responseObj.isStatus()) {
                                officesList = new ArrayList<>();
                                officesList = responseObj.getOfficesList();
                                // The list is sent with "from" set to "home"; the user's pick
                                // comes back through onActivityResult with SELECT_OFFICE.
                                startActivityForResult(new Intent(getBaseContext(), SelectCompanyActivity.class).putExtra("list", officesList).putExtra("from", "home"), SELECT_OFFICE);
                            } else {
                                // Messages are compared ignoring case. The no-flat message opens
                                // MyOfficesActivity in a fresh task (CLEAR_TASK drops the old
                                // task's activities) and finishes this one. The invalid-request
                                // text from resources logs the user out, and anything else is
                                // shown as a toast.
                                if (responseObj.getMessage().equalsIgnoreCase("No flat assigned to this resident!")) {
                                    startActivity(new Intent(getApplicationContext(), MyOfficesActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                    finish();
                                } else if (responseObj.getMessage().equalsIgnoreCase(getResources().getString(R.string.invalid_user_request))) {
                                    HelperMethod.logOutUser(UserActivity.this);
                                } else
                                    HelperMethod.showToast(getBaseContext(), responseObj.getMessage(), true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }, error -> {
                helperMethod.hideProgressDialog();
                // Only timeouts and lost connections get the retryable error view; any other
                // failure, such as an HTTP error status, shows a toast and leaves the content
                // visible.
                if (error instanceof TimeoutError)
                    handleErrors("Connection timeout", "Offices");
                else if (error instanceof NoConnectionError)
                    handleErrors("No internet connection", "Offices");
                else
                    HelperMethod.showToast(getBaseContext(), "Server unreachable", true);

            }) {
                // Each value is read from LocalData when the request is sent. When the request
                // comes from setSelectedFlat because the stored id is empty, companyuid goes out
                // as an empty string.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", LocalData.getAuthToken(getBaseContext()));
                    headers.put("Accept", "application/json");
                    headers.put("companyuid", LocalData.getCompanyId(getBaseContext()));
                    headers.put("logged_user_id", LocalData.getUserId(getBaseContext()));
                    headers.put("device_unique_id", LocalData.getDeviceUniqueId(getBaseContext()));
                    headers.put("device_type", "android");

                    return headers;
                }
            };

            // Closes any dialog still open from an earlier call before showing a new one.
            helperMethod.hideProgressDialog();
            helperMethod.showProgressDialog(this, "Please wait...", false);
            // Caching is off, so every call reaches the server instead of returning a stored
            // reply.
            stringRequest.setShouldCache(false);
            // Uses the same "my_offices" tag as the addToRequestQueue call below, so the cancel
            // targets earlier office-list requests before this one is queued.
            VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests("my_offices");
            // Each attempt may take 30 s (TimeUnit turns 30 seconds into 30000 ms, cast to int for
            // Volley); retries and backoff use Volley's defaults, so a TimeoutError arrives only
            // after those retries.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    (int) TimeUnit.SECONDS.toMillis(30),
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Add the request to the RequestQueue.
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, "my_offices");
        } else {
            handleErrors("No internet connection", "Offices");
        }
    }

    /**
     * Replaces the content with the no-internet view and shows a snackbar that stays until it is
     * dismissed or RETRY is tapped. The from argument selects what RETRY repeats: only "Offices",
     * in any letter case, maps to callGetMyOffices, and any other value gives a RETRY that does
     * nothing.
     */
    public final void handleErrors(String error, String from) {
        noInternetView.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.GONE);
        Snackbar mySnackbar = Snackbar.make(actionView, error, Snackbar.LENGTH_INDEFINITE).setAction("RETRY", v -> {
            if (from.equalsIgnoreCase("Offices")) {
                callGetMyOffices();
            }
        });
        // Fixed colours: a yellow action, a black background and white message text; the message
        // view is found by the Material library's snackbar_text id.
        mySnackbar.setActionTextColor(Color.YELLOW);
        View snackView = mySnackbar.getView();
        snackView.setBackgroundColor(Color.BLACK);
        TextView textView = snackView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        mySnackbar.show();
    }

    /**
     * Back from tab 1 or 2 returns to tab 0 and shows the add button. Back on tab 0 pops every
     * back-stack entry (a null name with POP_BACK_STACK_INCLUSIVE) and then runs the default back
     * handling, which leaves the activity.
     */
    public final void closeApp() {
        if (viewPager.getCurrentItem() != 0) {
            fabAdd.show();
            viewPager.setCurrentItem(0);
        } else {
            FragmentManager fm = getSupportFragmentManager();
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            super.onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Example: on the Settings tab with a web page one link deep, the first back goes to the
        // previous page, the second (no history left) switches to tab 0, and the third clears the
        // back stack and exits.
        if (getSupportFragmentManager().findFragmentById(R.id.fContainer) instanceof WebViewFragment) {
            WebViewFragment fragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.fContainer);
            // webView is read straight from the fragment, so that field must be set whenever the
            // fragment is added.
            if (fragment != null && fragment.isAdded() && fragment.webView.canGoBack()) {
                fragment.webView.goBack();
            } else {
                closeApp();
            }
        } else {
            closeApp();
        }
    }
}
