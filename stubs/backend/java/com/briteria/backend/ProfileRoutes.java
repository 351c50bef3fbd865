// Stand-in for the app's real server, which can't be had: a small loopback HTTP server that
// answers the app's requests from in-memory data (see BackendServer).
package com.briteria.backend;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Map;

/**
 * Routes of the signed-in user's own account (ProfileFragment, ProfileActivity,
 * EditProfileActivity, ChangePasswordActivity, SettingsActivity). A session is the auth_token of
 * a user of the "users" list, sent as the Authorization header; a request without a known token
 * gets status false and {@value Store#INVALID_USER}, which the screens answer by logging out.
 * <ul>
 * <li>POST /v1/company/user/profile: data {image_path, id, name, mobile_number, email, gender}
 * (the user's "user_image" and "gender", "" when unset).</li>
 * <li>POST /v1/logout: ends the session by giving the user a new auth_token, so the old one is
 * refused from then on and the next sign-in gets the new one.</li>
 * <li>POST /v1/refresh/hardware/access: for a user of the company named by the companyuid header,
 * when that company's is_hardware_deployed is "1": records the refresh in "hardware_access" and
 * answers the user's QR code (the mobile number, as at sign-in) as the top-level "qr_code".</li>
 * <li>POST /v1/edit/company/user/profile (user_id, name, email, gender, photo, mobile_number,
 * old_mobile_number, otp): changes the name, e-mail and gender, keeps a new photo (base64) and
 * points user_image at it; a new mobile number needs the OTP issued for it (request/otp/verification
 * with otp_type mobile_verification) and must be no other user's. data {qrcode}.</li>
 * <li>POST /v1/forget/password (mobile_number, old_password or otp, new_password,
 * logged_user_id): sets the password of the user of that number when the current password, or
 * the OTP issued for the number (otp_type change_password), is right.</li>
 * </ul>
 */
final class ProfileRoutes {

    static final String WRONG_PASSWORD = "Current password is incorrect";
    static final String WRONG_OTP = "Invalid OTP";
    static final String NUMBER_TAKEN = "This mobile number is already registered with another user";
    static final String NO_HARDWARE = "No door or gate hardware is deployed at your office";

    private static final SecureRandom RANDOM = new SecureRandom();

    private ProfileRoutes() {
    }

    static void register(Map<String, Handler> routes, Store store) {
        routes.put("/v1/company/user/profile", request -> profile(store, request));
        routes.put("/v1/logout", request -> logout(store, request));
        routes.put("/v1/refresh/hardware/access", request -> refreshHardwareAccess(store, request));
        routes.put("/v1/edit/company/user/profile", request -> editProfile(store, request));
        routes.put("/v1/forget/password", request -> changePassword(store, request));
    }

    static JsonObject profile(Store store, Request request) {
        JsonObject user = store.sessionUser(request);
        if (user == null) {
            return BackendServer.answer(false, Store.INVALID_USER, null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("image_path", Store.orEmpty(Store.string(user, "user_image")));
        data.addProperty("id", Store.string(user, "user_id"));
        data.addProperty("name", Store.string(user, "name"));
        data.addProperty("mobile_number", Store.string(user, "mobile_number"));
        data.addProperty("email", Store.orEmpty(Store.string(user, "email")));
        data.addProperty("gender", Store.orEmpty(Store.string(user, "gender")));
        return BackendServer.answer(true, "Profile details", data);
    }

    static JsonObject logout(Store store, Request request) {
        JsonObject user = store.sessionUser(request);
        if (user == null) {
            return BackendServer.answer(false, Store.INVALID_USER, null);
        }
        user.addProperty("auth_token", "token-" + Long.toHexString(RANDOM.nextLong()));
        return BackendServer.answer(true, "Logged out successfully", null);
    }

    static JsonObject refreshHardwareAccess(Store store, Request request) {
        JsonObject user = store.sessionUser(request);
        String companyUid = request.header("companyuid");
        if (user == null || store.membership(user, companyUid) == null) {
            return BackendServer.answer(false, Store.INVALID_USER, null);
        }
        JsonObject company = store.find("companies", "company_uid", companyUid);
        if (company == null || !"1".equals(Store.string(company, "is_hardware_deployed"))) {
            return BackendServer.answer(false, NO_HARDWARE, null);
        }
        String qrCode = Store.string(user, "mobile_number");
        JsonObject access = new JsonObject();
        access.addProperty("user_id", Store.string(user, "user_id"));
        access.addProperty("company_uid", companyUid);
        access.addProperty("qr_code", qrCode);
        store.list("hardware_access").add(access);
        JsonObject answer = BackendServer.answer(true, "Your access to the doors and gates has been refreshed", null);
        answer.addProperty("qr_code", qrCode);
        return answer;
    }

    static JsonObject editProfile(Store store, Request request) {
        JsonObject user = store.sessionUser(request);
        if (user == null || !Store.string(user, "user_id").equals(request.param("user_id"))) {
            return BackendServer.answer(false, Store.INVALID_USER, null);
        }
        String name = request.param("name");
        String email = request.param("email");
        String gender = request.param("gender");
        String mobile = request.param("mobile_number");
        if (name == null || name.trim().isEmpty()) {
            return BackendServer.answer(false, "Please enter full name", null);
        }
        if (email != null && !email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return BackendServer.answer(false, "Please enter a valid email address", null);
        }
        if (!"male".equals(gender) && !"female".equals(gender)) {
            return BackendServer.answer(false, "Please select gender", null);
        }
        if (mobile == null || !mobile.matches("[0-9]{10}")) {
            return BackendServer.answer(false, "Please enter valid 10-digit mobile number", null);
        }
        if (!mobile.equals(Store.string(user, "mobile_number"))) {
            JsonObject other = store.find("users", "mobile_number", mobile);
            if (other != null && other != user) {
                return BackendServer.answer(false, NUMBER_TAKEN, null);
            }
            if (!store.checkOtp(mobile, request.param("otp"))) {
                return BackendServer.answer(false, WRONG_OTP, null);
            }
            user.addProperty("mobile_number", mobile);
        }
        user.addProperty("name", name.trim());
        user.addProperty("email", email == null ? "" : email);
        user.addProperty("gender", gender);
        String photo = request.param("photo");
        if (photo != null && !photo.isEmpty()) {
            user.addProperty("photo", photo);
            user.addProperty("user_image", store.keepImage("users", photo));
        }
        JsonObject data = new JsonObject();
        // A user's QR code holds the mobile number, which the reception's scanner reads back.
        data.addProperty("qrcode", Store.string(user, "mobile_number"));
        return BackendServer.answer(true, "Profile updated successfully", data);
    }

    static JsonObject changePassword(Store store, Request request) {
        String mobile = request.param("mobile_number");
        JsonObject user = store.find("users", "mobile_number", mobile);
        if (user == null) {
            return BackendServer.answer(false, "This mobile number is not registered", null);
        }
        String loggedUserId = request.param("logged_user_id");
        if (loggedUserId != null && !loggedUserId.isEmpty() && !loggedUserId.equals(Store.string(user, "user_id"))) {
            return BackendServer.answer(false, Store.INVALID_USER, null);
        }
        String otp = request.param("otp");
        if (otp != null && !otp.isEmpty()) {
            if (!store.checkOtp(mobile, otp)) {
                return BackendServer.answer(false, WRONG_OTP, null);
            }
        } else if (!String.valueOf(request.param("old_password")).equals(Store.string(user, "password"))) {
            return BackendServer.answer(false, WRONG_PASSWORD, null);
        }
        String newPassword = request.param("new_password");
        if (newPassword == null || newPassword.length() < 6) {
            return BackendServer.answer(false, "Please enter minimum 6 characters password", null);
        }
        user.addProperty("password", newPassword);
        return BackendServer.answer(true, "Your password has been changed", null);
    }
}
