// Stand-in for the app's real server, which can't be had: a small loopback HTTP server that
// answers the app's requests from in-memory data (see BackendServer).
package com.briteria.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Routes of the Settings tab's notification settings and intercom, of the intercom call's answer
 * from a notification, of how it works, and of the device's push token. Each needs the session of
 * {@link Store#sessionUser} (else {@value Store#INVALID_USER}); "flat_id" is the user's company.
 * <ul>
 * <li>POST /v1/get/notification/settings (flat_id): data = the user's settings for that company
 * (list "notification_settings"; made from the defaults the first time): the eight switches as
 * "1"/"0" strings, with flat_id, resident_id and society_id.</li>
 * <li>POST /v1/update/notification/settings (flat_id and one of the eight keys = "0"|"1").</li>
 * <li>POST /v1/flat/intercom/numbers (flat_id) and /v1/update/flat/intercom/numbers (flat_id,
 * intercom_number1, intercom_number2; each empty or 10 digits): answer top-level
 * intercom_number1 and intercom_number2, "null" when unset (list "intercom_numbers").</li>
 * <li>POST /v1/sample/ivr/call: a test call to the primary intercom number of the company named
 * by the companyuid header (list "ivr_calls").</li>
 * <li>POST /v1/sample/approval/notification (device_token): unless the user turned approval
 * notifications off, rings a sample intercom call (list "intercom_calls") and sends its push to
 * the device token (list "pushes": {to, data}); the data is what FCM hands to
 * MyFirebaseMessagingService: type "push", title, body, and the call's uid, visitor_id,
 * visitor_type, checkin_id, guard_id, device_unique_id and flat_id.</li>
 * <li>POST /v1/eintercom/fcm/response (uid, response "1" approve or "2" deny, flat_id,
 * resident_id, ...): answers a ringing call of the user (list "intercom_answers").</li>
 * <li>GET /mobile/web/how_it_works: data = the topics of list "how_it_works" ({title,
 * description, image_path, steps}).</li>
 * <li>POST /v1/update/device/token (device_token): keeps the user's push token.</li>
 * </ul>
 */
final class SettingsRoutes {

    static final List<String> SETTINGS = Arrays.asList("is_muted", "approval_notification", "permanent_members",
            "local_services", "visitor", "vendors", "kids", "school_bus");

    private SettingsRoutes() {
    }

    static void register(Map<String, Handler> routes, Store store) {
        routes.put("/v1/get/notification/settings", request -> notificationSettings(store, request));
        routes.put("/v1/update/notification/settings", request -> updateNotificationSettings(store, request));
        routes.put("/v1/flat/intercom/numbers", request -> intercomNumbers(store, request));
        routes.put("/v1/update/flat/intercom/numbers", request -> updateIntercomNumbers(store, request));
        routes.put("/v1/sample/ivr/call", request -> sampleIvrCall(store, request));
        routes.put("/v1/sample/approval/notification", request -> sampleApprovalNotification(store, request));
        routes.put("/v1/eintercom/fcm/response", request -> intercomResponse(store, request));
        routes.put("/mobile/web/how_it_works", request -> howItWorks(store));
        routes.put("/v1/update/device/token", request -> updateDeviceToken(store, request));
    }

    /** The caller when the session is valid and the company is one of the caller's, else null. */
    private static JsonObject resident(Store store, Request request, String companyUid) {
        JsonObject user = store.sessionUser(request);
        return user != null && store.membership(user, companyUid) != null ? user : null;
    }

    /** The user's entry for the company in the named list, made with the given defaults if none. */
    private static JsonObject entry(Store store, String list, JsonObject user, String companyUid, JsonObject defaults) {
        String userId = Store.string(user, "user_id");
        for (JsonElement element : store.list(list)) {
            JsonObject entry = element.getAsJsonObject();
            if (userId.equals(Store.string(entry, "resident_id")) && companyUid.equals(Store.string(entry, "flat_id"))) {
                return entry;
            }
        }
        JsonObject entry = defaults.deepCopy();
        entry.addProperty("resident_id", userId);
        entry.addProperty("flat_id", companyUid);
        store.list(list).add(entry);
        return entry;
    }

    private static JsonObject settingsOf(Store store, JsonObject user, String companyUid) {
        JsonObject defaults = new JsonObject();
        for (String key : SETTINGS) {
            defaults.addProperty(key, "is_muted".equals(key) ? "0" : "1");
        }
        defaults.addProperty("society_id", "");
        return entry(store, "notification_settings", user, companyUid, defaults);
    }

    private static JsonObject numbersOf(Store store, JsonObject user, String companyUid) {
        JsonObject defaults = new JsonObject();
        defaults.add("intercom_number1", JsonNull.INSTANCE);
        defaults.add("intercom_number2", JsonNull.INSTANCE);
        return entry(store, "intercom_numbers", user, companyUid, defaults);
    }

    static JsonObject notificationSettings(Store store, Request request) {
        String companyUid = request.param("flat_id");
        JsonObject user = resident(store, request, companyUid);
        if (user == null) {
            return BackendServer.answer(false, Store.INVALID_USER, null);
        }
        return BackendServer.answer(true, "Notification settings", settingsOf(store, user, companyUid).deepCopy());
    }

    static JsonObject updateNotificationSettings(Store store, Request request) {
        String companyUid = request.param("flat_id");
        JsonObject user = resident(store, request, companyUid);
        if (user == null) {
            return BackendServer.answer(false, Store.INVALID_USER, null);
        }
        String key = null;
        for (String setting : SETTINGS) {
            if (request.param(setting) != null) {
                key = setting;
            }
        }
        if (key == null || !request.param(key).matches("[01]")) {
            return BackendServer.answer(false, "Please choose a notification setting", null);
        }
        JsonObject settings = settingsOf(store, user, companyUid);
        settings.addProperty(key, request.param(key));
        return BackendServer.answer(true, "Notification settings updated", settings.deepCopy());
    }

    /**
     * The numbers at the answer's top level. An unset number goes out as "null", the text that the
     * app reads for a JSON null (the server's JSON writer leaves JSON nulls out).
     */
    private static JsonObject numbersAnswer(String message, JsonObject numbers) {
        JsonObject answer = BackendServer.answer(true, message, null);
        for (String key : new String[]{"intercom_number1", "intercom_number2"}) {
            String number = Store.string(numbers, key);
            answer.addProperty(key, number == null ? "null" : number);
        }
        return answer;
    }

    static JsonObject intercomNumbers(Store store, Request request) {
        String companyUid = request.param("flat_id");
        JsonObject user = resident(store, request, companyUid);
        if (user == null) {
            return BackendServer.answer(false, Store.INVALID_USER, null);
        }
        return numbersAnswer("Intercom numbers", numbersOf(store, user, companyUid));
    }

    static JsonObject updateIntercomNumbers(Store store, Request request) {
        String companyUid = request.param("flat_id");
        JsonObject user = resident(store, request, companyUid);
        if (user == null) {
            return BackendServer.answer(false, Store.INVALID_USER, null);
        }
        String first = request.param("intercom_number1");
        String second = request.param("intercom_number2");
        for (String number : new String[]{first, second}) {
            if (number != null && !number.isEmpty() && !number.matches("[0-9]{10}")) {
                return BackendServer.answer(false, "Please enter valid 10 digit mobile number", null);
            }
        }
        if (first == null || first.isEmpty()) {
            return BackendServer.answer(false, "Please add primary number", null);
        }
        JsonObject numbers = numbersOf(store, user, companyUid);
        numbers.addProperty("intercom_number1", first);
        if (second == null || second.isEmpty()) {
            numbers.add("intercom_number2", JsonNull.INSTANCE);
        } else {
            numbers.addProperty("intercom_number2", second);
        }
        return numbersAnswer("Intercom numbers updated", numbers);
    }

    static JsonObject sampleIvrCall(Store store, Request request) {
        String companyUid = request.header("companyuid");
        JsonObject user = resident(store, request, companyUid);
        if (user == null) {
            return BackendServer.answer(false, Store.INVALID_USER, null);
        }
        String number = Store.string(numbersOf(store, user, companyUid), "intercom_number1");
        if (number == null) {
            return BackendServer.answer(false, "Please add primary number", null);
        }
        JsonObject call = new JsonObject();
        call.addProperty("resident_id", Store.string(user, "user_id"));
        call.addProperty("flat_id", companyUid);
        call.addProperty("to", number);
        store.list("ivr_calls").add(call);
        return BackendServer.answer(true, "You will get a test call on " + number + " shortly", null);
    }

    static JsonObject sampleApprovalNotification(Store store, Request request) {
        String companyUid = request.header("companyuid");
        JsonObject user = resident(store, request, companyUid);
        if (user == null) {
            return BackendServer.answer(false, Store.INVALID_USER, null);
        }
        String deviceToken = request.param("device_token");
        if (deviceToken == null || deviceToken.isEmpty()) {
            return BackendServer.answer(false, "This device is not registered for notifications", null);
        }
        if ("0".equals(Store.string(settingsOf(store, user, companyUid), "approval_notification"))) {
            return BackendServer.answer(false, "Approval notifications are turned off", null);
        }
        String uid = UUID.randomUUID().toString();
        JsonObject call = new JsonObject();
        call.addProperty("uid", uid);
        call.addProperty("resident_id", Store.string(user, "user_id"));
        call.addProperty("flat_id", companyUid);
        call.addProperty("visitor_id", "sample-visitor");
        call.addProperty("visitor_type", "guest");
        call.addProperty("checkin_id", "sample-checkin");
        call.addProperty("guard_id", "sample-guard");
        call.addProperty("device_unique_id", "sample-gate-device");
        call.addProperty("status", "ringing");
        store.list("intercom_calls").add(call);

        JsonObject data = new JsonObject();
        data.addProperty("type", "push");
        data.addProperty("title", "Visitor at the gate");
        data.addProperty("body", "A sample guest is waiting for your approval");
        for (String key : new String[]{"uid", "visitor_id", "visitor_type", "checkin_id", "guard_id", "device_unique_id", "flat_id"}) {
            data.add(key, call.get(key));
        }
        JsonObject push = new JsonObject();
        push.addProperty("to", deviceToken);
        push.add("data", data);
        store.list("pushes").add(push);
        return BackendServer.answer(true, "Sample notification sent", null);
    }

    static JsonObject intercomResponse(Store store, Request request) {
        JsonObject user = store.sessionUser(request);
        if (user == null) {
            return BackendServer.answer(false, Store.INVALID_USER, null);
        }
        JsonObject call = store.find("intercom_calls", "uid", request.param("uid"));
        if (call == null || !Store.string(user, "user_id").equals(Store.string(call, "resident_id"))) {
            return BackendServer.answer(false, "Call not found", null);
        }
        if (!"ringing".equals(Store.string(call, "status"))) {
            return BackendServer.answer(false, "This call has already been answered", null);
        }
        String response = request.param("response");
        if (!"1".equals(response) && !"2".equals(response)) {
            return BackendServer.answer(false, "Please approve or deny the visitor", null);
        }
        call.addProperty("status", "1".equals(response) ? "approved" : "denied");
        JsonObject answer = new JsonObject();
        for (Map.Entry<String, String> param : request.params.entrySet()) {
            answer.addProperty(param.getKey(), param.getValue());
        }
        store.list("intercom_answers").add(answer);
        return BackendServer.answer(true, "1".equals(response) ? "Visitor approved" : "Visitor denied", null);
    }

    static JsonObject howItWorks(Store store) {
        JsonArray topics = store.list("how_it_works").deepCopy();
        return BackendServer.answer(true, "How it works", topics);
    }

    static JsonObject updateDeviceToken(Store store, Request request) {
        JsonObject user = store.sessionUser(request);
        if (user == null) {
            return BackendServer.answer(false, Store.INVALID_USER, null);
        }
        String token = request.param("device_token");
        if (token == null || token.isEmpty()) {
            return BackendServer.answer(false, "Device token is missing", null);
        }
        user.addProperty("device_token", token);
        return BackendServer.answer(true, "Device token updated", null);
    }
}
