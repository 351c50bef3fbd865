/*
 * Keeps the app's session, user, company and device settings in the default SharedPreferences,
 * each reached through a static getter or setter that names its key as a string literal. Setters
 * use apply(), which updates the in-memory values at once and writes to disk in the background, so
 * a read right after a set already sees the new value. Getters return a fixed default when a key
 * is absent: null for most strings, but "" or "en" for some, so callers must expect each getter's
 * own default. Other classes read these same keys, and one writes "device_token" directly, so
 * renaming a key means changing it in every place.
 */
package com.briteria.android.healpers;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Holds no state of its own; every call looks up the preferences again from the Context it is
 * given.
 */
public class LocalData {

    /**
     * Removes the signed-in user's and company's keys, with one editor and one apply() per key, so
     * the removals land as separate asynchronous commits. Keys it never touches stay after it
     * runs: auth_token, device_unique_id, device_token, printer_ip_address, company_logo, language
     * and terms_agreed. Afterwards getUserRole returns null and getCompanyId returns "".
     */
    public static void clear(Context ctx) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove("user_login").apply();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove("user_role").apply();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove("user_id").apply();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove("company_id").apply();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove("company_name").apply();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove("society_id").apply();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove("society_name").apply();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove("mobile_number").apply();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove("email_id").apply();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove("user_name").apply();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove("user_photo").apply();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove("validation_progress").apply();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove("action_data").apply();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove("is_family_head").apply();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove("gate_name").apply();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove("qr_code").apply();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove("parking_available").apply();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove("hardware_available").apply();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove("default_camera").apply();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove("nda_required").apply();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove("print_required").apply();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove("visitor_types").apply();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove("latitude").apply();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove("longitude").apply();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove("company_address").apply();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove("google_map_link").apply();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove("front_camera_pos").apply();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove("company_promo_text").apply();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove("feedback_required").apply();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove("check_out_text").apply();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove("check_out_url").apply();
    }

    /**
     * Removes only the company-level subset of what clear() removes. It keeps user identity, role,
     * society, QR code, contact details and both check-out keys, so the company's settings can be
     * dropped without signing the user out.
     */
    public static void clearFlatData(Context ctx) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove("company_id").apply();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove("company_name").apply();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove("parking_available").apply();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove("hardware_available").apply();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove("default_camera").apply();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove("nda_required").apply();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove("print_required").apply();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove("visitor_types").apply();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove("latitude").apply();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove("longitude").apply();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove("company_address").apply();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove("google_map_link").apply();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove("front_camera_pos").apply();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove("company_promo_text").apply();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove("feedback_required").apply();
    }

    /**
     * No method in this class writes auth_token, and clear() does not remove it; when it is absent
     * this returns null.
     */
    public static String getAuthToken(Context ctx){
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("auth_token", null);
    }

    public static String getDeviceUniqueId(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("device_unique_id", null);
    }

    /**
     * Returns "" rather than null until a token is stored under this key, as
     * MyFirebaseMessagingService.onNewToken does.
     */
    public static String getDeviceToken(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("device_token", "");
    }

    public static String getPrinterAddress(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("printer_ip_address", null);
    }

    public static String getQrCode(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("qr_code", null);
    }

    public static void setQrCode(Context ctx, String qr_code) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("qr_code", qr_code).apply();
    }

    /**
     * Null when no role is stored, including after clear(); a caller that calls equals on the
     * result throws in that case.
     */
    public static String getUserRole(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("user_role", null);
    }

    public static void setUserRole(Context ctx, String role) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("user_role", role).apply();
    }

    public static String getUserId(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("user_id", null);
    }

    public static String getUserName(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("user_name", null);
    }

    /**
     * Defaults to "" instead of null, unlike the user id and user name getters.
     */
    public static String getMobileNumber(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("mobile_number", "");
    }

    public static void setMobileNumber(Context ctx, String mobileNumber) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("mobile_number", mobileNumber).apply();
    }

    public static String getCompanyName(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("company_name", null);
    }

    public static void setCompanyName(Context ctx, String companyName) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("company_name", companyName).apply();
    }

    /**
     * Defaults to "" instead of null, so the value can go straight into a request header or
     * parameter; getCompanyName defaults to null for the same missing company.
     */
    public static String getCompanyId(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("company_id", "");
    }

    public static void setCompanyId(Context ctx, String companyId) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("company_id", companyId).apply();
    }

    /**
     * company_logo is removed by neither clear() nor clearFlatData(), so a stored logo stays until
     * it is overwritten.
     */
    public static void setCompanyLogo(Context ctx, String logo) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("company_logo", logo).apply();
    }

    public static String getCompanyLogo(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("company_logo", null);
    }

    public static String getSocietyId(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("society_id", null);
    }

    public static String getSocietyName(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("society_name", null);
    }

    /**
     * Booleans read false when unset; print_required and nda_required are removed by both clear
     * methods, so they fall back to false afterwards.
     */
    public static boolean getPrintRequired(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("print_required", false);
    }

    public static void setPrintRequired(Context ctx, boolean print_required) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("print_required", print_required).apply();
    }

    public static boolean getNDARequired(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("nda_required", false);
    }

    public static void setNDARequired(Context ctx, boolean nda_required) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("nda_required", nda_required).apply();
    }

    public static String getVisitorTypes(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("visitor_types", null);
    }

    public static void setVisitorTypes(Context ctx, String visitor_types) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("visitor_types", visitor_types).apply();
    }

    public static String getLatitude(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("latitude", null);
    }

    public static String getLongitude(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("longitude", null);
    }

    public static void setLongitude(Context ctx, String longitude) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("longitude", longitude).apply();
    }

    public static void setCompanyAddress(Context ctx, String address) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("company_address", address).apply();
    }

    /**
     * Written with putInt and read back with getInt; reading this key with getString would throw
     * ClassCastException.
     */
    public static void setDefaultCamera(Context ctx, int defaultCamera) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt("default_camera", defaultCamera).apply();
    }

    public static int getDefaultCamera(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getInt("default_camera", 0);
    }

    /**
     * Stored under google_map_link, a key that both clear() and clearFlatData() remove along with
     * the company's other data.
     */
    public static void setNavigationLink(Context ctx, String navigationLink) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("google_map_link", navigationLink).apply();
    }

    public static String getNavigationLink(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("google_map_link", null);
    }

    /**
     * Written as an int; the String overload below parses its text and then delegates here.
     */
    public static void setFrontCameraPos(Context ctx, int front_camera_pos) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt("front_camera_pos", front_camera_pos).apply();
    }

    /** Stores the position that a company's settings send as text; null, empty or non-numeric text stores 0. */
    public static void setFrontCameraPos(Context ctx, String front_camera_pos) {
        int position = 0;
        try {
            position = Integer.parseInt(front_camera_pos);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Integer.parseInt does not trim or accept decimals, so "2" stores 2 while " 2" or "2.0"
        // store 0; either way the int overload writes the key.
        setFrontCameraPos(ctx, position);
    }

    /**
     * language is not removed by clear(), so the chosen language stays; getLanguage falls back to
     * "en" when none was ever set.
     */
    public static void setLanguage(Context ctx, String language) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("language", language).apply();
    }

    public static String getLanguage(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("language", "en");
    }

    public static String getCompanyPromoText(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("company_promo_text", null);
    }

    public static void setCompanyPromoText(Context ctx, String promo_text) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("company_promo_text", promo_text).apply();
    }

    public static void setFeedbackRequired(Context ctx, boolean feedback_required) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("feedback_required", feedback_required).apply();
    }

    /**
     * Writes the key hardware_available, which both clear methods remove.
     */
    public static void setHardwareDeployed(Context ctx, boolean hardware_available) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("hardware_available", hardware_available).apply();
    }

    /**
     * No getter here reads terms_agreed, and clear() leaves it in place.
     */
    public static void setTermsAgreed(Context ctx, boolean terms_agreed) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("terms_agreed", terms_agreed).apply();
    }

    /**
     * Defaults to ""; check_out_text is removed by clear() but kept by clearFlatData().
     */
    public static String getCheckOutText(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("check_out_text", "");
    }
}
