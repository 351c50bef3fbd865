/*
 * Covers the signed-in home, the user's offices, join requests, member management, contact invites
 * and the building and office directories. Each test taps real views and checks both the screens
 * and the backend's store. Every test gets its own backend in setUp and signs in with a seeded
 * mobile number and the password secret1. Started screens are followed with assertStarted and
 * AppHost.open, and returnResult hands results back, because Robolectric does neither by itself.
 * UserScreens.settle is called on a screen's helperMethod after each backend action, and row, find
 * and searchView locate views by their visible text.
 */
package com.briteria.android.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.briteria.android.R;
import com.briteria.android.SplashActivity;
import com.briteria.android.healpers.LocalData;
import com.briteria.android.user.model.ContactModel;
import com.briteria.android.user.ui.ActivityFragment;
import com.briteria.android.user.ui.AddMemberActivity;
import com.briteria.android.user.ui.AddOfficeActivity;
import com.briteria.android.user.ui.BuildingDirectoryActivity;
import com.briteria.android.user.ui.InviteActivity;
import com.briteria.android.user.ui.MyContactsActivity;
import com.briteria.android.user.ui.MyOfficesActivity;
import com.briteria.android.user.ui.MyOfficesFragment;
import com.briteria.android.user.ui.NotifyGuardActivity;
import com.briteria.android.user.ui.OfficeDirectoryActivity;
import com.briteria.android.user.ui.OfficeDirectoryFragment;
import com.briteria.android.user.ui.OfficeMembersFragment;
import com.briteria.android.user.ui.ProfileFragment;
import com.briteria.android.user.ui.SelectCityBuildingOfficeActivity;
import com.briteria.android.user.ui.SelectCompanyActivity;
import com.briteria.android.user.ui.ShowQRCodeActivity;
import com.briteria.backend.BackendServer;
import com.briteria.backend.OfficeRoutes;
import com.briteria.host.AppHost;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The signed-in home, the user's offices, requests to join an office, the office's members and
 * the directories, from UserActivity against the backend replacement (OfficeRoutes).
 */
@RunWith(RobolectricTestRunner.class)
public class OfficesTest {

    /**
     * A seeded employee and a seeded office admin. Every sign-in in this class uses the password
     * secret1.
     */
    private static final String EMPLOYEE = "9876543211";
    private static final String ADMIN = "9876543212";
    /** Users of stubs/backend/data/offices.json. */
    private static final String JOINER = "9876543501";
    /**
     * This user is id 506 in the store, whose companies array the office-delete check counts.
     */
    private static final String TWO_OFFICES = "9876543506";
    private static final String NEW_JOINER = "9876543507";
    private static final String SWITCHER = "9876543508";
    /**
     * This number belongs to no seeded user before the add-member test. The id the backend assigns
     * to it is looked up in the users table afterwards.
     */
    private static final String NEW_MEMBER = "9876543590";

    /**
     * Started fresh in setUp before every test. It is the handle through which the store is read
     * and, for approvals, written.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = AppHost.startBackend();
        AppHost.prepare();
    }

    // ---- the jobs ----

    @Test
    public void homeShowsTheCompanyAndTheTabsAndRunsItsButtons() throws Exception {
        UserActivity home = signIn(ADMIN);
        // The admin's current office name and the three tab labels are checked before any tab is
        // switched.
        assertEquals("Briteria Towers Office", home.textTitle.getText().toString());
        assertEquals("Activity", home.tabLayout.getTabAt(0).getText().toString());
        assertEquals("Community", home.tabLayout.getTabAt(1).getText().toString());
        assertEquals("Settings", home.tabLayout.getTabAt(2).getText().toString());

        // The fab's target depends on the tab: on Community it starts AddMemberActivity, and on
        // Activity it starts InviteActivity. That is why the tab is switched before each tap.
        UserScreens.openTab(home, 1);
        assertTrue(UserScreens.shown(home, R.id.fragmentContainer) instanceof OfficeMembersFragment);
        home.fabAdd.performClick();
        assertStarted(AddMemberActivity.class);
        UserScreens.openTab(home, 2);
        // The Settings tab shows its fragment in fContainer, a different container from
        // Community's fragmentContainer.
        assertTrue(UserScreens.shown(home, R.id.fContainer) instanceof ProfileFragment);
        UserScreens.openTab(home, 0);
        home.fabAdd.performClick();
        assertStarted(InviteActivity.class);

        // assertNotSame checks that the REFRESH.ACTION broadcast made the Activity tab replace
        // visitorList with a new list object, rather than leave the old one in place.
        ActivityFragment activityFragment = (ActivityFragment) home.tabAdapter.getItem(0);
        ArrayList<?> shownBefore = activityFragment.visitorList;
        AppHost.app().sendBroadcast(new Intent("REFRESH.ACTION"));
        AppHost.idle();
        assertNotSame(shownBefore, activityFragment.visitorList);

        home.buttonQrCode.performClick();
        // The QR screen receives the signed-in mobile number as its qrCode extra.
        assertEquals(ADMIN, assertStarted(ShowQRCodeActivity.class).getStringExtra("qrCode"));
        home.buttonSecurity.performClick();
        assertStarted(NotifyGuardActivity.class);
        home.imageLogo.performClick();
        assertStarted(SelectCompanyActivity.class);
    }

    @Test
    public void switchingCompanyStoresTheChoiceAndRestarts() throws Exception {
        UserActivity home = signIn(SWITCHER);
        assertEquals("Briteria Towers Office", home.textTitle.getText().toString());
        home.dropDown.performClick();
        Intent request = assertStarted(SelectCompanyActivity.class);
        SelectCompanyActivity select = (SelectCompanyActivity) AppHost.open(request);
        // Picking a row writes the chosen office's id, name, location and society into shared
        // preferences before any result reaches the home.
        tapRow(select.recycleView, "Contoso Design");

        assertEquals("BT-5002", UserScreens.prefs().getString("company_id", null));
        assertEquals("Contoso Design", UserScreens.prefs().getString("company_name", null));
        assertEquals("12.960100", UserScreens.prefs().getString("latitude", null));
        assertEquals("SOC-2", UserScreens.prefs().getString("society_id", null));
        assertEquals("Harbour Tech Park", UserScreens.prefs().getString("society_name", null));
        // The stored language is en after the switch.
        assertEquals("en", LocalData.getLanguage(AppHost.app()));
        // Once the result is delivered, the home finishes and SplashActivity starts, so the new
        // office takes effect through a full restart.
        returnResult(home, request, select);
        assertTrue(home.isFinishing());
        assertStarted(SplashActivity.class);
    }

    @Test
    public void myOfficesListsDeletesRemindsAndWithdraws() throws Exception {
        UserActivity home = signIn(TWO_OFFICES);
        UserScreens.openSection(home, 1, "My Offices");
        MyOfficesFragment offices = (MyOfficesFragment) UserScreens.shown(home, R.id.fragmentContainer);
        UserScreens.settle(offices.helperMethod);
        assertNotNull(row(offices.recyclerView, "Northwind Traders"));
        offices.getView().findViewById(R.id.buttonAddFlat).performClick();
        // Opened from this list, the add screen gets newUser 0. The sign-in path in
        // askingToJoinAnOfficeAddsAPendingRequest sends 1 instead.
        assertEquals("0", assertStarted(AddOfficeActivity.class).getStringExtra("newUser"));

        // The trash icon alone does not delete; textSubmit confirms. The office then leaves the
        // list, and the user's companies array in the store drops to one entry.
        row(offices.recyclerView, "Contoso Design").findViewById(R.id.imageDelete).performClick();
        offices.textSubmit.performClick();
        UserScreens.settle(offices.helperMethod);
        assertEquals(null, row(offices.recyclerView, "Contoso Design"));
        assertEquals(1, UserScreens.user(backend, "506").getAsJsonArray("companies").size());

        // buttonCheckPending lists pending requests. The same row view is used for both the
        // reminder and the withdrawal.
        offices.buttonCheckPending.performClick();
        UserScreens.settle(offices.helperMethod);
        View pending = row(offices.recyclerView, "Briteria Towers Office");
        pending.findViewById(R.id.textSendReminder).performClick();
        UserScreens.settle(offices.helperMethod);
        assertEquals("Reminder has been sent to the office admin", AppHost.latestToast());
        pending.findViewById(R.id.imageDelete).performClick();
        offices.textSubmit.performClick();
        UserScreens.settle(offices.helperMethod);
        assertEquals(null, row(offices.recyclerView, "Briteria Towers Office"));
        // Withdrawing deletes join request JR-1 from the store, not just the row from the list.
        assertEquals(null, backend.store().find("join_requests", "pending_id", "JR-1"));
    }

    @Test
    public void askingToJoinAnOfficeAddsAPendingRequest() throws Exception {
        // A user with no approved office lands on MyOfficesActivity straight after sign-in, not on
        // the home.
        Activity screen = AppHost.signIn(JOINER, "secret1");
        MyOfficesActivity myOffices = (MyOfficesActivity) screen;
        UserScreens.settle(myOffices.helperMethod);
        myOffices.buttonAddFlat.performClick();
        Intent addRequest = assertStarted(AddOfficeActivity.class);
        assertEquals("1", addRequest.getStringExtra("newUser"));
        AddOfficeActivity addOffice = (AddOfficeActivity) AppHost.open(addRequest);

        // The four picks go city, society, building, then office, each one listing choices under
        // the one before. Only cities and societies are given a query.
        pick(addOffice, addOffice.editSelectCity, "Sample", "Sample City, Sample State");
        pick(addOffice, addOffice.editSelectSociety, "Example", "Example Road Business Park");
        pick(addOffice, addOffice.editSelectBuilding, null, "Briteria Labs");
        pick(addOffice, addOffice.editSelectFlat, null, "A-201, Briteria Labs");
        assertEquals("A-201, Briteria Labs", addOffice.editSelectFlat.getText().toString());
        // radioEmployee asks to join as an employee.
        addOffice.groupOwner.check(R.id.radioEmployee);
        addOffice.buttonAddFlat.performClick();
        UserScreens.settle(addOffice.helperMethod);
        // The add screen's result is handed back before the pending list is opened and checked for
        // the new request.
        returnResult(myOffices, addRequest, addOffice);

        myOffices.buttonCheckPending.performClick();
        UserScreens.settle(myOffices.helperMethod);
        View pending = row(myOffices.recyclerView, "Briteria Labs");
        assertNotNull(pending);
        // The row must show the app's pending text resource, not merely exist.
        assertTrue(AppHost.visibleTexts(pending).contains(myOffices.getString(R.string.pending_text)));
    }

    @Test
    public void anApprovedOfficeIsPickedAndOpensTheHome() throws Exception {
        MyOfficesActivity myOffices = (MyOfficesActivity) AppHost.signIn(NEW_JOINER, "secret1");
        UserScreens.settle(myOffices.helperMethod);
        // The office's admin approves the request on the portal, outside the app.
        assertTrue(OfficeRoutes.approveRequest(backend.store(), "JR-2"));
        // The button is tapped twice, with a settle after each tap, before the approved office's
        // row is looked for.
        myOffices.buttonCheckPending.performClick();
        UserScreens.settle(myOffices.helperMethod);
        myOffices.buttonCheckPending.performClick();
        UserScreens.settle(myOffices.helperMethod);
        // Tapping the approved office stores its company and society ids in preferences and starts
        // the home.
        row(myOffices.recyclerView, "Northwind Traders").performClick();
        assertEquals("BT-5001", LocalData.getCompanyId(AppHost.app()));
        assertEquals("SOC-1", UserScreens.prefs().getString("society_id", null));
        assertStarted(UserActivity.class);
    }

    @Test
    public void adminActsOnTheOfficeMembers() throws Exception {
        // Granted before sign-in so that the call icon later yields the dial intent.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        UserActivity home = signIn(ADMIN);
        OfficeMembersFragment members = (OfficeMembersFragment) UserScreens.shown(home, R.id.fragmentContainer);
        assertTrue(AppHost.waitFor(() -> row(members.recyclerView, "Ravi Kumar") != null, 5000));

        // textType changes the member's role. The row then shows Receptionist, and the user's
        // BT-1001 membership holds user_type receptionist.
        row(members.recyclerView, "Ravi Kumar").findViewById(R.id.textType).performClick();
        UserScreens.settle(members.helperMethod);
        assertNotNull(find(row(members.recyclerView, "Ravi Kumar"), "Receptionist"));
        assertEquals("receptionist", membership("502", "BT-1001").get("user_type").getAsString());

        // Disable turns into Enable in the row, and into status disabled in the store.
        find(row(members.recyclerView, "Lata Shah"), "Disable").performClick();
        UserScreens.settle(members.helperMethod);
        assertNotNull(find(row(members.recyclerView, "Lata Shah"), "Enable"));
        assertEquals("disabled", membership("503", "BT-1001").get("status").getAsString());

        // textMakeOwner opens the edit form and passes the member as a serialized ContactModel
        // whose id is 503.
        row(members.recyclerView, "Lata Shah").findViewById(R.id.textMakeOwner).performClick();
        ContactModel edited = (ContactModel) assertStarted(AddMemberActivity.class).getSerializableExtra("memberModel");
        assertEquals("503", edited.getContactId());

        row(members.recyclerView, "Omar Khan").findViewById(R.id.imageCall).performClick();
        Intent dial = AppHost.nextStarted(5000);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9876543504", dial.getDataString());

        // Delete shows an AlertDialog. Its positive button removes both the row and the user's
        // BT-1001 membership.
        row(members.recyclerView, "Omar Khan").findViewById(R.id.imageDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        UserScreens.settle(members.helperMethod);
        assertEquals(null, row(members.recyclerView, "Omar Khan"));
        assertEquals(null, membership("504", "BT-1001"));
    }

    @Test
    public void adminAddsAMemberAndEditsItKeepingItsDepartments() throws Exception {
        UserActivity home = signIn(ADMIN);
        // For the admin, the members fragment is already in the container right after sign-in.
        // Opening tab 1 then makes the fab start the add-member form.
        OfficeMembersFragment members = (OfficeMembersFragment) UserScreens.shown(home, R.id.fragmentContainer);
        UserScreens.openTab(home, 1);
        home.fabAdd.performClick();
        Intent addRequest = assertStarted(AddMemberActivity.class);
        AddMemberActivity add = (AddMemberActivity) AppHost.open(addRequest);
        // Typing the number starts a lookup. For this unknown number, the settled form keeps the
        // password field hidden.
        add.editMobile.setText(NEW_MEMBER);
        UserScreens.settle(add.helperMethod);
        assertEquals(View.GONE, add.passwordView.getVisibility());
        add.editName.setText("Zoya Khan");
        add.editGender.setText("Female");
        add.editEmail.setText("zoya.khan@example.com");
        add.editDepartment.performClick();
        UserScreens.settle(add.helperMethod);
        // Item 0 of the department chooser is Sales, which the store records as department id D-1
        // once the form is submitted.
        AlertDialog departments = (AlertDialog) ShadowDialog.getLatestDialog();
        departments.getListView().performItemClick(null, 0, 0);
        departments.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals("Sales", add.editDepartment.getText().toString());
        add.groupOwner.check(R.id.radioEmployee);
        add.buttonAddMember.performClick();
        UserScreens.settle(add.helperMethod);
        // Handing back the add screen's result reloads the members list with the new member.
        returnResult(home, addRequest, add);
        assertTrue(AppHost.waitFor(() -> row(members.recyclerView, "Zoya Khan") != null, 5000));
        String memberId = backend.store().find("users", "mobile_number", NEW_MEMBER).get("user_id").getAsString();
        // The edit below must leave this member_departments entry at D-1, even though only the
        // name is changed.
        assertEquals("[\"D-1\"]", departmentsOf(memberId).toString());

        row(members.recyclerView, "Zoya Khan").findViewById(R.id.textMakeOwner).performClick();
        Intent editRequest = assertStarted(AddMemberActivity.class);
        AddMemberActivity edit = (AddMemberActivity) AppHost.open(editRequest);
        // The edit form reloads the saved department into its field, which is why the department
        // survives the edit.
        assertEquals("Sales", edit.editDepartment.getText().toString());
        edit.editName.setText("Zoya Ali Khan");
        edit.buttonAddMember.performClick();
        UserScreens.settle(edit.helperMethod);
        assertEquals("Member has been updated", AppHost.latestToast());
        returnResult(home, editRequest, edit);
        assertTrue(AppHost.waitFor(() -> row(members.recyclerView, "Zoya Ali Khan") != null, 5000));
        assertEquals("[\"D-1\"]", departmentsOf(memberId).toString());
    }

    @Test
    public void aPhoneContactFillsTheInviteForm() throws Exception {
        // setContacts takes name and number pairs. The pair with a null name gives no row, so the
        // list holds two rows rather than three.
        AppHost.setContacts("Asha Verma", "+91 98765 00001", null, "98765 00009", "Bina Das", "9876500002");
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        UserActivity home = signIn(EMPLOYEE);
        home.fabAdd.performClick();
        Intent inviteRequest = assertStarted(InviteActivity.class);
        InviteActivity invite = (InviteActivity) AppHost.open(inviteRequest);
        // The contacts button starts MyContactsActivity, whose result fills the invite form.
        invite.buttonContacts.performClick();
        Intent contactsRequest = assertStarted(MyContactsActivity.class);
        MyContactsActivity contacts = (MyContactsActivity) AppHost.open(contactsRequest);
        assertTrue(AppHost.waitFor(() -> contacts.recyclerAdapter.getItemCount() == 2, 5000));
        assertNotNull(row(contacts.recyclerViewContacts, "Asha Verma"));

        // Tapping a contact finishes the list with the number as the number extra. The invite form
        // then fills first name, last name and mobile from that result.
        tapRow(contacts.recyclerViewContacts, "Bina Das");
        assertEquals("9876500002", shadowOf(contacts).getResultIntent().getStringExtra("number"));
        returnResult(invite, contactsRequest, contacts);
        assertEquals("Bina", invite.editFirstName.getText().toString());
        assertEquals("Das", invite.editLastName.getText().toString());
        assertEquals("9876500002", invite.editMobileNumber.getText().toString());
    }

    @Test
    public void directoriesOpenFromTheCommunityGrid() throws Exception {
        UserActivity home = signIn(EMPLOYEE);
        UserScreens.openSection(home, 1, "Office Directory");
        OfficeDirectoryFragment buildings = (OfficeDirectoryFragment) UserScreens.shown(home, R.id.fragmentContainer);
        UserScreens.settle(buildings.helperMethod);
        // The search field filters as text is set: ann leaves one building, and clearing it
        // restores the list before a row is tapped.
        buildings.searchView.setText("ann");
        assertEquals(1, buildings.recyclerView.getAdapter().getItemCount());
        buildings.searchView.setText("");
        row(buildings.recyclerView, "Briteria Towers").performClick();
        Intent buildingRequest = assertStarted(BuildingDirectoryActivity.class);
        assertEquals("BLD-1", buildingRequest.getStringExtra("buildingId"));

        BuildingDirectoryActivity building = (BuildingDirectoryActivity) AppHost.open(buildingRequest);
        UserScreens.settle(building.helperMethod);
        // The extra 100 ms of looper time is idled before the action bar's search item is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        building.findViewById(R.id.action_search).performClick();
        // The query b-402 narrows each floor's nested list: floor 4 then holds one office. Tapping
        // it starts the office directory with office id 702.
        searchView(building.getWindow().getDecorView()).setQuery("b-402", false);
        View floor = row(building.recyclerView, "Floor 4");
        RecyclerView floorOffices = floor.findViewById(R.id.recycleViewResident);
        assertEquals(1, floorOffices.getAdapter().getItemCount());
        row(floorOffices, "B-402, Northwind Traders").performClick();
        Intent officeRequest = assertStarted(OfficeDirectoryActivity.class);
        assertEquals("702", officeRequest.getStringExtra("officeId"));

        OfficeDirectoryActivity office = (OfficeDirectoryActivity) AppHost.open(officeRequest);
        UserScreens.settle(office.helperMethod);
        assertNotNull(row(office.recyclerView, "Farah Ali"));
    }

    // ---- the error paths ----

    @Test
    public void memberFormRefusesAnInvalidNumberOrEmail() throws Exception {
        UserActivity home = signIn(ADMIN);
        UserScreens.openTab(home, 1);
        home.fabAdd.performClick();
        AddMemberActivity add = (AddMemberActivity) AppHost.open(assertStarted(AddMemberActivity.class));
        // A five-digit number is refused as soon as the add button is pressed.
        add.editMobile.setText("98765");
        add.buttonAddMember.performClick();
        assertEquals("Please enter valid number", add.editMobile.getError().toString());

        // A known number fills the member's name from the backend after settle. An email without a
        // full domain is then refused, and the form stays open.
        add.editMobile.setText(EMPLOYEE);
        UserScreens.settle(add.helperMethod);
        assertEquals("Arun Employee", add.editName.getText().toString());
        add.editGender.setText("Male");
        add.editEmail.setText("arun@invalid");
        add.buttonAddMember.performClick();
        assertEquals("Please enter valid email id", add.editEmail.getError().toString());
        assertFalse(add.isFinishing());
    }

    @Test
    public void aStaleSessionIsLoggedOut() throws Exception {
        UserActivity home = signIn(EMPLOYEE);
        UserScreens.openSection(home, 1, "My Offices");
        MyOfficesFragment offices = (MyOfficesFragment) UserScreens.shown(home, R.id.fragmentContainer);
        UserScreens.settle(offices.helperMethod);
        // The token is replaced with one the backend does not accept. The next request then clears
        // user and company from preferences and restarts at SplashActivity.
        UserScreens.prefs().edit().putString("auth_token", "token-of-an-ended-session").apply();
        offices.buttonCheckPending.performClick();
        assertStarted(SplashActivity.class);
        assertEquals(null, UserScreens.prefs().getString("user_id", null));
        assertEquals(null, UserScreens.prefs().getString("company_id", null));
    }

    @Test
    public void offlineListsOfferRetry() throws Exception {
        UserActivity home = signIn(EMPLOYEE);
        // Going offline before opening the section makes its first fetch fail, which shows the
        // snackbar and the no-internet view.
        AppHost.setOnline(false);
        UserScreens.openSection(home, 1, "My Offices");
        MyOfficesFragment offices = (MyOfficesFragment) UserScreens.shown(home, R.id.fragmentContainer);
        assertEquals("No internet connection", AppHost.snackbarText(home));
        assertEquals(View.VISIBLE, offices.noInternetView.getVisibility());

        // Back online, the snackbar's action retries the fetch, and the list and its root view
        // show again.
        AppHost.setOnline(true);
        home.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        UserScreens.settle(offices.helperMethod);
        assertEquals(View.VISIBLE, offices.rootView.getVisibility());
        assertNotNull(row(offices.recyclerView, "Briteria Towers Office"));
    }

    // ---- helpers ----

    private static UserActivity signIn(String mobile) throws Exception {
        // A short idle after sign-in lets the home start its first loads before a test taps
        // anything.
        Activity home = AppHost.signIn(mobile, "secret1");
        assertTrue("Sign-in opened " + home, home instanceof UserActivity);
        AppHost.idle(300);
        return (UserActivity) home;
    }

    /** The next screen the app starts, which must be of the given class. */
    private static Intent assertStarted(Class<? extends Activity> screen) {
        // Polls up to five seconds for the next started intent, fails with a message if none
        // arrives, then compares the component's class name.
        Intent next = AppHost.nextStarted(5000);
        assertNotNull("No screen was started", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Returns the user's companies entry for one office by company_uid, or null once that
     * membership is gone.
     */
    private JsonObject membership(String userId, String companyUid) {
        for (JsonElement element : UserScreens.user(backend, userId).getAsJsonArray("companies")) {
            if (companyUid.equals(element.getAsJsonObject().get("company_uid").getAsString())) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Returns department_ids from the first member_departments entry for the user, or null if
     * there is none.
     */
    private JsonArray departmentsOf(String userId) {
        for (JsonElement element : backend.store().list("member_departments")) {
            if (userId.equals(element.getAsJsonObject().get("user_id").getAsString())) {
                return element.getAsJsonObject().getAsJsonArray("department_ids");
            }
        }
        return null;
    }

    /** Hands a finished screen's result back to the screen that started it, as the system would. */
    private static void returnResult(Activity caller, Intent request, Activity finished) {
        // A screen still open has set no final result, so the assertion stops an incomplete result
        // from being handed back.
        assertTrue(finished.getClass().getSimpleName() + " is still open", finished.isFinishing());
        // The result code and data are read from the finished screen's shadow and delivered to the
        // caller against the original request intent.
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        // Some screens take the result a moment later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Picks one level of the office in AddOfficeActivity: taps the field, types the query in the
     * picker (cities and societies list only once something is typed), taps the row and returns
     * the pick.
     */
    private static void pick(AddOfficeActivity addOffice, View field, String query, String rowText) throws Exception {
        // Each level is its own SelectCityBuildingOfficeActivity run. The result returned to
        // AddOfficeActivity fills the tapped field.
        field.performClick();
        Intent request = assertStarted(SelectCityBuildingOfficeActivity.class);
        SelectCityBuildingOfficeActivity picker = (SelectCityBuildingOfficeActivity) AppHost.open(request);
        UserScreens.settle(picker.helperMethod);
        if (query != null) {
            // The query is set without submitting it, and the list updates from the typed text
            // alone.
            picker.searchView.setQuery(query, false);
            AppHost.idle();
        }
        tapRow(picker.recycleView, rowText);
        returnResult(addOffice, request, picker);
    }

    /** Taps the list's row that shows the text, as a finger would. */
    private static void tapRow(RecyclerView list, String text) {
        View row = row(list, text);
        assertNotNull("No row " + text, row);
        // The tap goes by child index among the views on screen. That index is valid because row
        // has just scrolled the matching row into view.
        AppHost.tapRow(list, list.indexOfChild(row));
    }

    /** The row of a list that shows the text, scrolled into view; null when none does. */
    private static View row(RecyclerView list, String text) {
        // Each adapter position is scrolled into view in turn, because RecyclerView binds only
        // rows on screen. The first bound row containing the text is returned, so list order
        // decides among duplicates.
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            AppHost.idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            if (holder != null && find(holder.itemView, text) != null) {
                return holder.itemView;
            }
        }
        return null;
    }

    /** The search box of a screen's action bar, under the view. */
    private static SearchView searchView(View view) {
        // Searches depth-first and returns the first SearchView found, or null if the tree has
        // none.
        if (view instanceof SearchView) {
            return (SearchView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SearchView found = searchView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The visible text view showing this text, or this text as one of its lines, or null. */
    private static TextView find(View view, String text) {
        // A view that is not VISIBLE is skipped along with everything under it, so text in a
        // hidden view never matches.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A label matches only when one of its lines equals the text exactly. A partial match
        // inside a line does not count.
        if (view instanceof TextView && Arrays.asList(((TextView) view).getText().toString().split("\n")).contains(text)) {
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
}
