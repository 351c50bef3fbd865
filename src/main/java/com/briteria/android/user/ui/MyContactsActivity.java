package com.briteria.android.user.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.briteria.android.R;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.healpers.RecyclerItemClickListener;
import com.briteria.android.user.adapter.MyContactsAdapter;
import com.briteria.android.user.model.ContactModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Lets the user search the device's phone contacts and returns the chosen one to the calling
 * screen.
 */
public class MyContactsActivity extends AppCompatActivity {

    // Define class attributes
    // RecyclerView filed
    public RecyclerView recyclerViewContacts;

    // Firebase Analytics field
    public FirebaseAnalytics analytics;

    // MyContactsAdapter field
    public MyContactsAdapter recyclerAdapter;
    public ArrayList<ContactModel> contactList;

    // Helper method object
    public HelperMethod helperMethod;


    //region ====================================Code for initializing views=================================================
    public final void initView() {

        // initialize helper method object
        helperMethod = new HelperMethod();

        // Action layout inflater
        CoordinatorLayout actionLayout = (CoordinatorLayout)findViewById(R.id.actionView);
        // Main Layout inflater
        RelativeLayout rootLayout = (RelativeLayout)findViewById(R.id.rootView);
        // No internet screen layout inflater
        RelativeLayout noInternetLayout = (RelativeLayout)findViewById(R.id.noInternetView);

        // inflate RecyclerView
        recyclerViewContacts = (RecyclerView)findViewById(R.id.recyclerViewContacts);
        // Safe because contact updates change the adapter's items, never the RecyclerView's own
        // size.
        recyclerViewContacts.setHasFixedSize(true);

        //  use a linear layout manager
        LinearLayoutManager LayoutManager = new LinearLayoutManager(getBaseContext());
        recyclerViewContacts.setLayoutManager(LayoutManager);

        // specify a contactList and the adapter that shows it
        contactList = new ArrayList<>();
        recyclerAdapter = new MyContactsAdapter(getBaseContext(), contactList);
        recyclerViewContacts.setAdapter(recyclerAdapter);

        // RecyclerItemClickListener for adapter
        recyclerViewContacts.addOnItemTouchListener(new RecyclerItemClickListener(getBaseContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Clicks index into the list the adapter currently shows, which may be a search
                // result, so the position is read against the adapter's list and not the full one.
                contactList = recyclerAdapter.contacts;
                HelperMethod.setAnalyticsLog(analytics, "button", "select_invite_contact", "");
                Intent i = new Intent().putExtra("name", contactList.get(position).getContactName()).putExtra("number", contactList.get(position).getContactNumber()).putExtra("image", contactList.get(position).getContactImage());
                // The caller receives the chosen contact's name, number and image through the
                // "name", "number" and "image" extras.
                setResult(RESULT_OK,i);
                finish();
            }
        }));

        // call asyncTasks
        new fetchContacts(MyContactsActivity.this).execute();

    }
    //endregion


    //region =============================================Activity Methods==============================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_contacts);

        // Any failure during setup is only logged; the screen stays open, possibly without a list.
        try {
            // Getting an support action bar
            ActionBar actionBar = getSupportActionBar();

            // Enabling Up / Back navigation
            if (actionBar != null) {

                // showing the back button in action bar
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            // initialize Firebase Analytics object
            analytics = FirebaseAnalytics.getInstance(this);

            // Function call for initializing views
            initView();

        } catch (Exception e) {

            e.printStackTrace();

        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Code for SearchView
        // Inflate the menu; this adds items to the action bar if it is preset
        getMenuInflater().inflate(R.menu.menu_search_view, menu);

        // getting search view of the item.
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setQueryHint(getResources().getString(R.string.search_by_name_number));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                HelperMethod.hideKeyboard(MyContactsActivity.this);
                // Returning false leaves SearchView to run its default submit handling after the
                // keyboard is hidden.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // creating new array List
                ArrayList<ContactModel> filteredList = new ArrayList<>();

                // running a for loop to compare elements.
                for (ContactModel item : contactList) {
                    // checking if the entered string matches with any item of our recycler view.
                    if (newText.length() == 0) {
                        // if the search text string is empty then all the item will be added to the array list
                        filteredList.addAll(contactList);
                        // breaking the loop
                        break;
                    }else {
                        // Matching is a case-insensitive substring test on either the name or the
                        // stored, already trimmed number.
                        if (item.getContactName().toLowerCase().contains(newText.toLowerCase()) || item.getContactNumber().toLowerCase().contains(newText.toLowerCase())) {
                            // if the item is matched we are
                            // adding it to our filtered list.
                            filteredList.add(item);
                        }
                    }
                }
                // at last we are passing that filtered
                // list to our adapter class.
                recyclerAdapter.contacts = filteredList;
                recyclerAdapter.notifyDataSetChanged();
                return false;
            }
        });

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {

            // The up arrow acts as back, so the screen closes with no result set and the caller
            // sees RESULT_CANCELED.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    //endregion


    //region ==================================================Async Task Functions======================================================
    @SuppressLint("StaticFieldLeak")
    public static class fetchContacts extends AsyncTask<Void, Void, Void> {

        /**
         * A weak reference so a running load does not keep a closed screen in memory; callbacks
         * must check for null.
         */
        public WeakReference<MyContactsActivity> contactListActivity;
        // Rows read in the background, handed to the screen's list on the main thread.
        private final ArrayList<ContactModel> loadedContacts = new ArrayList<>();
        public fetchContacts(MyContactsActivity context){
            contactListActivity = new WeakReference<>(context);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            contactListActivity.get().helperMethod.showProgressDialog(contactListActivity.get(), "Loading contacts..", true);
        }

        @Override
        public Void doInBackground(Void... params) {

            MyContactsActivity activity = contactListActivity.get();
            // If the screen is already gone the load stops here with an exception instead of
            // querying.
            Objects.requireNonNull(activity);
            // The phone table has one row per number, so a contact with two numbers appears twice;
            // rows come back ordered by the provider's sort key.
            Cursor phones = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, "sort_key ASC ");
            if (phones != null) {
                while (phones.moveToNext()) {
                    ContactModel contModelData = new ContactModel();
                    String Name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String Image = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                    String PhoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // A contact without a name (DISPLAY_NAME null or "") or without a number is
                    // left out of the list.
                    if (PhoneNumber != null && Name != null && !Name.equals("")) {
                        contModelData.setContactName(Name);
                        // Only spaces are removed, and only the last 10 characters are kept; for
                        // example "+91 98765 43210" becomes "+919876543210" (13 characters), then
                        // "9876543210". Dashes and brackets stay.
                        PhoneNumber = PhoneNumber.replaceAll(" ", "");
                        if (PhoneNumber.length() > 10) {
                            PhoneNumber = PhoneNumber.substring(PhoneNumber.length()-10);
                        }
                        contModelData.setContactNumber(PhoneNumber);
                        contModelData.setContactImage(Image);
                        loadedContacts.add(contModelData);
                    }
                }
                phones.close();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            // Skipped when the screen has been collected, so the progress dialog is not touched.
            if (contactListActivity.get() != null) {
                // if the activity is still alive, show the loaded contacts
                contactListActivity.get().contactList.addAll(loadedContacts);
                MyContactsAdapter adapter = contactListActivity.get().recyclerAdapter;
                // Puts the full list back into the adapter, replacing any filtered list that was
                // set while contacts were loading.
                adapter.contacts = contactListActivity.get().contactList;
                // The adapter is told about new rows only here, on the main thread, after the
                // whole cursor has been read.
                adapter.notifyDataSetChanged();
                contactListActivity.get().helperMethod.hideProgressDialog();
            }
        }
    }
    //endregion

}
