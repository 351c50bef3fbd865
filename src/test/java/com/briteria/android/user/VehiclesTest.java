/*
 * Tests the My Vehicles section of the signed-in home's Settings tab and the add-or-update vehicle
 * form, checking each action against the backend's vehicle records. Before each test, setUp starts
 * the backend and prepares the app host. Each test then signs in as user 102 through UserScreens,
 * opens the section, and waits for the list to fill before it taps rows, the home's add button or
 * the form's fields. A screen that a tap starts is read back from AppHost as an intent and opened
 * explicitly. Its result is delivered to the caller by hand with receiveResult, so the test plays
 * both screens. The camera is played by writing a small JPEG where the form asked for it.
 */
package com.briteria.android.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.briteria.android.R;
import com.briteria.android.user.model.VehicleModel;
import com.briteria.android.user.ui.AddUpdateVehicleActivity;
import com.briteria.android.user.ui.MyVehiclesFragment;
import com.briteria.backend.BackendServer;
import com.briteria.backend.Store;
import com.briteria.host.AppHost;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;

/**
 * My vehicles (Settings) and adding or editing a vehicle, from the signed-in home (UserActivity)
 * against the backend replacement. The employee (user 102) starts with two vehicles. A tall
 * screen lets every row show at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class VehiclesTest {

    /**
     * Read directly through vehicle() and the record counts, so the assertions check what the app
     * sent to the backend, not only what it shows.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = AppHost.startBackend();
        AppHost.prepare();
    }

    /**
     * Returns the first record with this vehicle_number, or null once it is deleted; the delete
     * test polls for that null.
     */
    private JsonObject vehicle(String number) {
        return backend.store().find("vehicles", "vehicle_number", number);
    }

    /** Signs in as the employee and opens Settings, then its My Vehicles section. */
    private MyVehiclesFragment openMyVehicles() throws Exception {
        UserActivity home = UserScreens.signIn(backend, "102");
        UserScreens.openSection(home, 2, "My Vehicles");
        // The cast fails the test if the fContainer of the home holds any fragment other than the
        // vehicles list after the section is tapped.
        MyVehiclesFragment fragment = (MyVehiclesFragment) home.getSupportFragmentManager().findFragmentById(R.id.fContainer);
        assertNotNull(fragment);
        // The rows appear only after the backend answers, so this waits up to 5000 ms for at least
        // one; the row lookups by text that follow would otherwise find nothing.
        assertTrue(AppHost.waitFor(() -> fragment.recyclerView.getChildCount() > 0, 5000));
        return fragment;
    }

    /** Taps the add button of the home and opens the form it starts. */
    private static AddUpdateVehicleActivity openAddForm(MyVehiclesFragment fragment, Intent[] started) throws Exception {
        ((UserActivity) fragment.getActivity()).fabAdd.performClick();
        // The intent goes out through started[0] so a test can later give the form's result back
        // to the home for that same intent; nextStarted waits up to 1000 ms for it.
        started[0] = AppHost.nextStarted(1000);
        return (AddUpdateVehicleActivity) AppHost.open(started[0]);
    }

    @Test
    public void myVehiclesListOpenAddAndEditAndDeleteAfterConfirm() throws Exception {
        MyVehiclesFragment fragment = openMyVehicles();
        // The seeded sedan's row joins its type and colour with " - " in textVehicleType.
        assertEquals("Four_wheeler - Silver", UserScreens.text(UserScreens.row(fragment.recyclerView, "Sample Sedan"), R.id.textVehicleType));
        assertNotNull(UserScreens.row(fragment.recyclerView, "KA05XY987"));

        ((UserActivity) fragment.getActivity()).fabAdd.performClick();
        Intent add = AppHost.nextStarted(1000);
        assertEquals(AddUpdateVehicleActivity.class.getName(), add.getComponent().getClassName());
        // An add starts the form with no vehicleModel extra, while the edit below passes the row's
        // VehicleModel, here with number KA01AB1234.
        assertNull(add.getSerializableExtra("vehicleModel"));

        UserScreens.row(fragment.recyclerView, "Sample Sedan").findViewById(R.id.imageEdit).performClick();
        Intent edit = AppHost.nextStarted(1000);
        assertEquals("KA01AB1234", ((VehicleModel) edit.getSerializableExtra("vehicleModel")).getVehicleNumber());

        UserScreens.row(fragment.recyclerView, "Demo Scooter").findViewById(R.id.imageDelete).performClick();
        // The negative button must leave the record in the store; only the positive one deletes
        // it.
        UserScreens.clickButton(DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(vehicle("KA05XY987"));
        // The confirm dialog is gone after the negative button, so the delete icon is tapped again
        // to get a new one.
        UserScreens.row(fragment.recyclerView, "Demo Scooter").findViewById(R.id.imageDelete).performClick();
        UserScreens.clickButton(DialogInterface.BUTTON_POSITIVE);
        // The store loses the record first, and the list drops the row after it reloads; each wait
        // gives up after 5000 ms.
        assertTrue(AppHost.waitFor(() -> vehicle("KA05XY987") == null, 5000));
        assertTrue(AppHost.waitFor(() -> UserScreens.row(fragment.recyclerView, "Demo Scooter") == null, 5000));
        assertEquals("Vehicle deleted successfully", AppHost.latestToast());
    }

    @Test
    public void addAVehicleThenEditIt() throws Exception {
        MyVehiclesFragment fragment = openMyVehicles();
        // A one-slot array lets openAddForm hand back the started intent as well as the opened
        // form.
        Intent[] started = new Intent[1];
        AddUpdateVehicleActivity form = openAddForm(fragment, started);
        assertEquals("Add Vehicle", form.buttonAddVehicle.getText().toString());
        // A photo is taken first; its stored image_path must be non-empty, and it must survive the
        // edit unchanged.
        takePhoto(form);
        // The bike radio is expected to be stored as "two_wheeler" with the signed-in user's id
        // 102.
        form.groupVehicleType.check(R.id.radioBike);
        form.editMakeModel.setText("Trail Bike");
        form.editVehicleColor.setText("Green");
        form.editVehicleNumber.setText("KA03MN4455");
        form.buttonAddVehicle.performClick();
        assertTrue(AppHost.waitFor(form::isFinishing, 5000));
        assertEquals("two_wheeler", Store.string(vehicle("KA03MN4455"), "vehicle_type"));
        assertEquals("102", Store.string(vehicle("KA03MN4455"), "user_id"));
        String photo = Store.string(vehicle("KA03MN4455"), "image_path");
        assertFalse(photo.isEmpty());

        // The form has finished with RESULT_OK; handing that result to the home for the same
        // intent is what the list reacts to before the new row can be found.
        shadowOf(fragment.getActivity()).receiveResult(started[0], Activity.RESULT_OK, new Intent());
        assertTrue(AppHost.waitFor(() -> UserScreens.row(fragment.recyclerView, "Trail Bike") != null, 5000));
        UserScreens.row(fragment.recyclerView, "Trail Bike").findViewById(R.id.imageEdit).performClick();
        // The edit opens the same form class, now labelled "Update Vehicle" and filled from the
        // row.
        AddUpdateVehicleActivity edit = (AddUpdateVehicleActivity) AppHost.open(AppHost.nextStarted(1000));
        assertEquals("Update Vehicle", edit.buttonAddVehicle.getText().toString());
        assertEquals("KA03MN4455", edit.editVehicleNumber.getText().toString());
        edit.editVehicleColor.setText("Black");
        edit.buttonAddVehicle.performClick();
        assertTrue(AppHost.waitFor(edit::isFinishing, 5000));
        assertEquals("Black", Store.string(vehicle("KA03MN4455"), "vehicle_color"));
        // Only the colour changes and no new photo is taken, so the edit must keep the first
        // image_path.
        assertEquals(photo, Store.string(vehicle("KA03MN4455"), "image_path"));
    }

    @Test
    public void anInvalidVehicleNumberIsRefused() throws Exception {
        MyVehiclesFragment fragment = openMyVehicles();
        AddUpdateVehicleActivity form = openAddForm(fragment, new Intent[1]);
        // The count is taken before the tap, so the last assertion shows that no vehicle was sent.
        int vehicles = backend.store().list("vehicles").size();
        form.groupVehicleType.check(R.id.radioCar);
        form.editMakeModel.setText("Test Coupe");
        form.editVehicleColor.setText("White");
        form.editVehicleNumber.setText("12-ABC");
        form.buttonAddVehicle.performClick();
        // The form refuses "12-ABC" itself and sets the error on the number field during the
        // click, so the error is read at once.
        assertEquals("Please enter valid vehicle number", form.editVehicleNumber.getError().toString());
        // A 200 ms idle gives any wrongly sent request time to run before the checks that the form
        // is still open and the count is unchanged.
        AppHost.idle(200);
        assertFalse(form.isFinishing());
        assertEquals(vehicles, backend.store().list("vehicles").size());
    }

    // ---- helpers: the views a person sees and taps ----

    /** Taps the photo and answers the camera app's request with a picture, as the camera would. */
    private static void takePhoto(AddUpdateVehicleActivity form) throws Exception {
        // The permissions are granted on the application before the tap, so the photo tap finds
        // them already held and starts the capture intent checked next.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        form.imageVehicle.performClick();
        Intent capture = shadowOf(form).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The form names its output file in EXTRA_OUTPUT; a 40 by 30 JPEG at quality 90 is written
        // at that path for the form to read.
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK comes with an empty intent, because the picture is in the file and not in the
        // result data.
        shadowOf(form).receiveResult(capture, Activity.RESULT_OK, new Intent());
        AppHost.idle();
    }
}
