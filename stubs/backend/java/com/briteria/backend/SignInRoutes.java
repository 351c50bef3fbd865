// Stand-in for the app's real server, which can't be had: a small loopback HTTP server that
// answers the app's requests from in-memory data (see BackendServer).
package com.briteria.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.util.Map;

/**
 * Routes of the start and sign-in (LoginActivity, ActOfVisitorRegistration). A user signs in with
 * the mobile number and password of the "users" list; a user without a "password" (a new
 * registration) sets one with an OTP. A user whose "onboard_device_required" is "1" signs in only
 * from a device of the "devices" list whose status is "onboarded"; any other device gets a
 * pending token there from deviceauth/create/token, which a company admin approves outside the
 * app.
 * <ul>
 * <li>POST /v1/check/visitor/exists (mobile_number): status true with data {validated: "yes",
 * password_set: "yes"|"no"} for a known number; status false and a message otherwise.</li>
 * <li>POST /v1/request/otp/verification (otp_type, mobile_number): issues an OTP through
 * {@link Store#issueOtp}. The number must be a user's for otp_type login and change_password;
 * mobile_verification (a new number) and checkin (a visitor) take any 10-digit number.</li>
 * <li>POST /v1/login (username, password, otp when setting the password, device_token): data =
 * the LoginResponse user {user_id, name, mobile_number, email, user_image, qrcode, authorization,
 * user_company_list}. With otp, a right OTP sets the password first.</li>
 * <li>POST /v1/deviceauth/create/token (device_unique_id): data = the token string.</li>
 * <li>POST /v1/register (name, mobile_number, email): adds a user with no password and no
 * company.</li>
 * </ul>
 */
final class SignInRoutes {

    static final String NOT_REGISTERED = "This mobile number is not registered. Please register first.";
    static final String INVALID_MOBILE = "Please enter valid 10-digit mobile number";
    static final String WRONG_PASSWORD = "Invalid mobile number or password";
    static final String WRONG_OTP = "Invalid OTP";
    static final String NOT_ON_BOARDED = "Device is not on-boarded! Please onboard device first.";

    private static final SecureRandom RANDOM = new SecureRandom();

    private SignInRoutes() {
    }

    static void register(Map<String, Handler> routes, Store store) {
        routes.put("/v1/check/visitor/exists", request -> checkVisitorExists(store, request));
        routes.put("/v1/request/otp/verification", request -> requestOtp(store, request));
        routes.put("/v1/login", request -> login(store, request));
        routes.put("/v1/deviceauth/create/token", request -> createDeviceToken(store, request));
        routes.put("/v1/register", request -> registerUser(store, request));
    }

    static JsonObject checkVisitorExists(Store store, Request request) {
        String mobile = request.param("mobile_number");
        if (!isMobileNumber(mobile)) {
            return BackendServer.answer(false, INVALID_MOBILE, null);
        }
        JsonObject user = store.find("users", "mobile_number", mobile);
        if (user == null) {
            return BackendServer.answer(false, NOT_REGISTERED, null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("validated", "yes");
        data.addProperty("password_set", hasPassword(user) ? "yes" : "no");
        return BackendServer.answer(true, "Mobile number verified", data);
    }

    static JsonObject requestOtp(Store store, Request request) {
        String mobile = request.param("mobile_number");
        String type = request.param("otp_type");
        if (!isMobileNumber(mobile)) {
            return BackendServer.answer(false, INVALID_MOBILE, null);
        }
        if ("login".equals(type) || "change_password".equals(type)) {
            if (store.find("users", "mobile_number", mobile) == null) {
                return BackendServer.answer(false, NOT_REGISTERED, null);
            }
        } else if (!"mobile_verification".equals(type) && !"checkin".equals(type)) {
            return BackendServer.answer(false, "Unknown OTP type", null);
        }
        store.issueOtp(mobile);
        return BackendServer.answer(true, "OTP has been sent to " + mobile, null);
    }

    static JsonObject login(Store store, Request request) {
        String mobile = request.param("username");
        String password = request.param("password");
        String otp = request.param("otp");
        JsonObject user = isMobileNumber(mobile) ? store.find("users", "mobile_number", mobile) : null;
        if (user == null) {
            return BackendServer.answer(false, NOT_REGISTERED, null);
        }
        if (otp != null && !otp.isEmpty()) {
            // Setting (or resetting) the password with the OTP sent to the number.
            if (!store.checkOtp(mobile, otp)) {
                return BackendServer.answer(false, WRONG_OTP, null);
            }
            if (password == null || password.length() < 6) {
                return BackendServer.answer(false, "Please enter minimum 6 characters password", null);
            }
            user.addProperty("password", password);
        } else if (!hasPassword(user)) {
            return BackendServer.answer(false, "Password is not set. Please set your password with the OTP.", null);
        } else if (!Store.string(user, "password").equals(password)) {
            return BackendServer.answer(false, WRONG_PASSWORD, null);
        }
        if ("1".equals(Store.string(user, "onboard_device_required")) && !isOnBoarded(store, request.header("device_unique_id"))) {
            return BackendServer.answer(false, NOT_ON_BOARDED, null);
        }
        String pushToken = request.param("device_token");
        if (pushToken != null && !pushToken.isEmpty()) {
            user.addProperty("device_token", pushToken);
        }
        JsonObject data = new JsonObject();
        data.addProperty("user_id", Store.string(user, "user_id"));
        data.addProperty("name", Store.string(user, "name"));
        data.addProperty("mobile_number", mobile);
        data.addProperty("email", Store.orEmpty(Store.string(user, "email")));
        data.addProperty("user_image", Store.orEmpty(Store.string(user, "user_image")));
        // A user's QR code holds the mobile number, which the reception's scanner reads back.
        data.addProperty("qrcode", mobile);
        data.addProperty("authorization", Store.string(user, "auth_token"));
        data.add("user_company_list", store.companiesOf(user));
        return BackendServer.answer(true, "Login successful", data);
    }

    static JsonObject createDeviceToken(Store store, Request request) {
        String deviceId = request.param("device_unique_id");
        if (deviceId == null || deviceId.isEmpty()) {
            return BackendServer.answer(false, "Device id is missing", null);
        }
        if (isOnBoarded(store, deviceId)) {
            return BackendServer.answer(false, "Device is already on-boarded", null);
        }
        JsonObject device = store.find("devices", "device_unique_id", deviceId);
        if (device == null) {
            device = new JsonObject();
            device.addProperty("device_unique_id", deviceId);
            store.list("devices").add(device);
        }
        String token = String.format("%08X", RANDOM.nextInt());
        device.addProperty("token", token);
        device.addProperty("status", "pending");
        return BackendServer.answer(true, "Device token created. Share it with your admin.", new JsonPrimitive(token));
    }

    static JsonObject registerUser(Store store, Request request) {
        String name = request.param("name");
        String mobile = request.param("mobile_number");
        String email = request.param("email");
        if (name == null || name.trim().isEmpty()) {
            return BackendServer.answer(false, "Please enter your name", null);
        }
        if (!isMobileNumber(mobile)) {
            return BackendServer.answer(false, INVALID_MOBILE, null);
        }
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return BackendServer.answer(false, "Please enter a valid email address", null);
        }
        if (store.find("users", "mobile_number", mobile) != null) {
            return BackendServer.answer(false, "This mobile number is already registered. Please login.", null);
        }
        JsonArray users = store.list("users");
        int lastId = 0;
        for (JsonElement element : users) {
            String userId = Store.string(element.getAsJsonObject(), "user_id");
            if (userId != null && userId.matches("[0-9]+")) {
                lastId = Math.max(lastId, Integer.parseInt(userId));
            }
        }
        JsonObject user = new JsonObject();
        user.addProperty("user_id", String.valueOf(lastId + 1));
        user.addProperty("name", name.trim());
        user.addProperty("mobile_number", mobile);
        user.addProperty("email", email);
        user.addProperty("auth_token", "token-" + Long.toHexString(RANDOM.nextLong()));
        user.add("companies", new JsonArray());
        users.add(user);
        return BackendServer.answer(true, "Registration successful. Please login and set your password.", null);
    }

    private static boolean isOnBoarded(Store store, String deviceId) {
        JsonObject device = store.find("devices", "device_unique_id", deviceId);
        return device != null && "onboarded".equals(Store.string(device, "status"));
    }

    private static boolean hasPassword(JsonObject user) {
        String password = Store.string(user, "password");
        return password != null && !password.isEmpty();
    }

    private static boolean isMobileNumber(String mobile) {
        return mobile != null && mobile.matches("[0-9]{10}");
    }
}
