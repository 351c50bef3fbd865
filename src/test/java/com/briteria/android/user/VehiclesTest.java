package com.briteria.android.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.briteria.android.R;
import com.briteria.android.user.model.VehicleModel;
import com.briteria.android.user.ui.AddUpdateVehicleActivity;
import com.briteria.android.user.ui.MyVehiclesFragment;
import com.briteria.android.user.ui.SettingsFragment;
import com.briteria.backend.BackendServer;
import com.briteria.backend.Store;
import com.briteria.host.AppHost;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * My vehicles (Settings) and adding or editing a vehicle, from the signed-in home (UserActivity)
 * against the backend replacement. The employee (user 102) starts with two vehicles. A tall
 * screen lets every row show at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class VehiclesTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = AppHost.startBackend();
        AppHost.prepare();
    }

    private JsonObject vehicle(String number) {
        return backend.store().find("vehicles", "vehicle_number", number);
    }

    /** The backend's user with this user_id, as it is now (other tests may change it). */
    private JsonObject user(String userId) {
        return backend.store().find("users", "user_id", userId);
    }

    /** Signs in as the user with this user_id, with the number and password the backend holds. */
    private UserActivity signIn(String userId) throws Exception {
        JsonObject user = user(userId);
        return (UserActivity) AppHost.signIn(Store.string(user, "mobile_number"), Store.string(user, "password"));
    }

    /** Signs in as the employee and opens Settings, then its My Vehicles section. */
    private MyVehiclesFragment openMyVehicles() throws Exception {
        UserActivity home = signIn("102");
        home.tabLayout.getTabAt(2).select();
        idle();
        tapSection(((SettingsFragment) home.tabAdapter.getItem(2)).viewPager, "My Vehicles");
        MyVehiclesFragment fragment = (MyVehiclesFragment) home.getSupportFragmentManager().findFragmentById(R.id.fContainer);
        assertNotNull(fragment);
        assertTrue(AppHost.waitFor(() -> fragment.recyclerView.getChildCount() > 0, 5000));
        return fragment;
    }

    /** Taps the add button of the home and opens the form it starts. */
    private static AddUpdateVehicleActivity openAddForm(MyVehiclesFragment fragment, Intent[] started) throws Exception {
        ((UserActivity) fragment.getActivity()).fabAdd.performClick();
        started[0] = AppHost.nextStarted(1000);
        return (AddUpdateVehicleActivity) AppHost.open(started[0]);
    }

    @Test
    public void myVehiclesListOpenAddAndEditAndDeleteAfterConfirm() throws Exception {
        MyVehiclesFragment fragment = openMyVehicles();
        assertEquals("Four_wheeler - Silver", text(row(fragment.recyclerView, "Sample Sedan"), R.id.textVehicleType));
        assertNotNull(row(fragment.recyclerView, "KA05XY987"));

        ((UserActivity) fragment.getActivity()).fabAdd.performClick();
        Intent add = AppHost.nextStarted(1000);
        assertEquals(AddUpdateVehicleActivity.class.getName(), add.getComponent().getClassName());
        assertNull(add.getSerializableExtra("vehicleModel"));

        row(fragment.recyclerView, "Sample Sedan").findViewById(R.id.imageEdit).performClick();
        Intent edit = AppHost.nextStarted(1000);
        assertEquals("KA01AB1234", ((VehicleModel) edit.getSerializableExtra("vehicleModel")).getVehicleNumber());

        row(fragment.recyclerView, "Demo Scooter").findViewById(R.id.imageDelete).performClick();
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(vehicle("KA05XY987"));
        row(fragment.recyclerView, "Demo Scooter").findViewById(R.id.imageDelete).performClick();
        clickButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppHost.waitFor(() -> vehicle("KA05XY987") == null, 5000));
        assertTrue(AppHost.waitFor(() -> row(fragment.recyclerView, "Demo Scooter") == null, 5000));
        assertEquals("Vehicle deleted successfully", AppHost.latestToast());
    }

    @Test
    public void addAVehicleThenEditIt() throws Exception {
        MyVehiclesFragment fragment = openMyVehicles();
        Intent[] started = new Intent[1];
        AddUpdateVehicleActivity form = openAddForm(fragment, started);
        assertEquals("Add Vehicle", form.buttonAddVehicle.getText().toString());
        takePhoto(form);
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

        shadowOf(fragment.getActivity()).receiveResult(started[0], Activity.RESULT_OK, new Intent());
        assertTrue(AppHost.waitFor(() -> row(fragment.recyclerView, "Trail Bike") != null, 5000));
        row(fragment.recyclerView, "Trail Bike").findViewById(R.id.imageEdit).performClick();
        AddUpdateVehicleActivity edit = (AddUpdateVehicleActivity) AppHost.open(AppHost.nextStarted(1000));
        assertEquals("Update Vehicle", edit.buttonAddVehicle.getText().toString());
        assertEquals("KA03MN4455", edit.editVehicleNumber.getText().toString());
        edit.editVehicleColor.setText("Black");
        edit.buttonAddVehicle.performClick();
        assertTrue(AppHost.waitFor(edit::isFinishing, 5000));
        assertEquals("Black", Store.string(vehicle("KA03MN4455"), "vehicle_color"));
        assertEquals(photo, Store.string(vehicle("KA03MN4455"), "image_path"));
    }

    @Test
    public void anInvalidVehicleNumberIsRefused() throws Exception {
        MyVehiclesFragment fragment = openMyVehicles();
        AddUpdateVehicleActivity form = openAddForm(fragment, new Intent[1]);
        int vehicles = backend.store().list("vehicles").size();
        form.groupVehicleType.check(R.id.radioCar);
        form.editMakeModel.setText("Test Coupe");
        form.editVehicleColor.setText("White");
        form.editVehicleNumber.setText("12-ABC");
        form.buttonAddVehicle.performClick();
        assertEquals("Please enter valid vehicle number", form.editVehicleNumber.getError().toString());
        AppHost.idle(200);
        assertFalse(form.isFinishing());
        assertEquals(vehicles, backend.store().list("vehicles").size());
    }

    // ---- helpers: the views a person sees and taps ----

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the section with this title in a tab's grid, turning its pages until it shows. */
    private static void tapSection(ViewPager grid, String title) {
        for (int page = 0; page < grid.getAdapter().getCount(); page++) {
            grid.setCurrentItem(page, false);
            idle();
            TextView section = find(grid, title);
            if (section != null) {
                ((View) section.getParent()).performClick();
                idle();
                return;
            }
        }
        fail("No section " + title);
    }

    /** The row of a list that shows this text, or null. */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The shown text view with this text under view, or null. */
    private static TextView find(View view, String text) {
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

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the photo and answers the camera app's request with a picture, as the camera would. */
    private static void takePhoto(AddUpdateVehicleActivity form) throws Exception {
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        form.imageVehicle.performClick();
        Intent capture = shadowOf(form).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(form).receiveResult(capture, Activity.RESULT_OK, new Intent());
        idle();
    }

    /** Taps a button of the open dialog. */
    private static void clickButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }
}
