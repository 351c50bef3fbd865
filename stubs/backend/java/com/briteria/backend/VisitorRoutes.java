// Stand-in for the app's real server, which can't be had: a small loopback HTTP server that
// answers the app's requests from in-memory data (see BackendServer).
package com.briteria.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Routes of an office user's visitors (ActivityFragment, InviteActivity, VisitorDetailsActivity,
 * GatePassActivity, NotifyGuardActivity), kept in the lists of data/visitors.json, which the
 * reception kiosk (ReceptionRoutes) reads and changes too:
 * <ul>
 * <li>"visitors": the people who have been invited or have come to the gate, by mobile_number
 * {name, mobile_number, email, gender, image_path, photo}; one known at the gate also has the
 * company_uid, visitor_id and visitor_type of its record there;</li>
 * <li>"invitations": one planned visit each, under the VisitorPersonModel keys the app reads
 * (visitor_id, visitor_type, name, mobile_number, coming_from, approx_visit_datetime, status,
 * comment, qrcode, visitors_list (the members who come along)...), with the company_uid and the
 * host_user_id who invited;</li>
 * <li>"visits": the check-ins at the gate {company_uid, checkin_id, visitor_id (an invitation's,
 * else the visitor's at the gate), whom_to_meet (the host's user_id), checkin_datetime,
 * checkout_datetime, checkin_status, comments}; an invitation's actual_visit_datetime and
 * actual_visit_end_datetime come from its check-in;</li>
 * <li>"gate_passes": {pass_id, visitor_id, user_type, pass_type, description, image_base64,
 * image_path, issued_by, issued_by_id, issue_for_date, issued_date, is_utilized};</li>
 * <li>"alerts": what was sent to the guard {alert_id, company_uid, user_id, name, number,
 * alert_type, message, image_base64, created_at}.</li>
 * </ul>
 * Dates are the app's server format yyyy-MM-dd HH:mm:ss. In the seed data a date may start with
 * "{day}", "{day-1}", "{day+1}"...: the day the server starts, or that many days from it, so the
 * day's log always has visitors.
 * <p>
 * Every route needs the signed-in user's auth token as the Authorization header; another token
 * (a stale session) gets status false with "Invalid user request", on which the app logs out.
 * An employee sees and changes the invitations they made; an admin, receptionist or guard those
 * of the whole company.
 * <ul>
 * <li>POST /v1/company/user/visitor/log (compnayuid, user_type, date, no_of_records,
 * record_start_from, search): data {visitor_list: one page of the day's rows ordered by time
 * (actual visit time, else the expected one): the invitations and the check-ins without one
 * (walk-ins), frequent_visitor_list: the people invited at least twice, most often first}.</li>
 * <li>POST /v1/cancel/invited/visitor/appointment (visitor_id, visitor_type, comments).</li>
 * <li>POST /v1/reschedule/invited/visitor/appointment (visitor_id, visitor_type,
 * visit_date_time, visit_end_datetime).</li>
 * <li>POST /v1/mark/wrong/entry (visitor_id, visitor_type, comments): the entry (an invitation
 * and its check-in, or a walk-in's check-in) becomes entry_restricted.</li>
 * <li>POST /v1/check/mob/num/visitors (mobile_number, visitor_type): data {name, mobile_number,
 * email, gender, image_path} of a known visitor.</li>
 * <li>POST /v1/create/invite/visitors (name, mobile_number, email, gender, visit_start_time,
 * visit_end_time, visit_day, trip_type, coming_from, purpose, photo): data {visitor_id,
 * visitor_type, name, mobile_number, approx_visit_datetime, qrcode}.</li>
 * <li>POST /v1/company/user/visitor/details (visitor_id, visitor_type, date): data = the
 * invitation, or a walk-in's row of that date, with checkin_checkout_log, is_gate_pass and
 * gate_pass_data.</li>
 * <li>POST /v1/gatepass/create (visitor_type, visitor_id, image_base64, issued_by, pass_type,
 * issue_for_date, description), for an invitation or a walk-in.</li>
 * <li>POST /v1/service/notify/guard (message, name, number, flat_id, alert_type,
 * image_base64).</li>
 * </ul>
 */
final class VisitorRoutes {

    static final String NOT_A_MEMBER = "You are not a member of this company";
    static final String VISITOR_NOT_FOUND = "Visitor not found";

    private static final DateTimeFormatter SERVER_FORMAT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US);
    private static final Pattern RELATIVE_DAY = Pattern.compile("\\{day([+-][0-9]+)?\\}(.*)");
    /** Roles that see the whole company's visitors rather than only their own. */
    private static final List<String> COMPANY_ROLES =
            List.of("admin", "office_admin", "super_admin", "receptionist", "guard");
    private static final List<String> ALERT_TYPES =
            List.of("message", "fire", "stuck_lift", "animal_threat", "visitor_threat");
    /** Keys of an invitation that stay on the server. */
    private static final List<String> INTERNAL_KEYS = List.of("company_uid", "host_user_id", "photo");
    private static final SecureRandom RANDOM = new SecureRandom();

    private VisitorRoutes() {
    }

    static void register(Map<String, Handler> routes, Store store) {
        LocalDate today = LocalDate.now();
        for (String list : List.of("invitations", "visits", "gate_passes", "alerts")) {
            for (JsonElement element : store.list(list)) {
                resolveDays(element.getAsJsonObject(), today);
            }
        }
        routes.put("/v1/company/user/visitor/log", request -> visitorLog(store, request));
        routes.put("/v1/cancel/invited/visitor/appointment", request -> cancelInvitation(store, request));
        routes.put("/v1/reschedule/invited/visitor/appointment", request -> rescheduleInvitation(store, request));
        routes.put("/v1/mark/wrong/entry", request -> markWrongEntry(store, request));
        routes.put("/v1/check/mob/num/visitors", request -> checkMobileNumber(store, request));
        routes.put("/v1/create/invite/visitors", request -> inviteVisitor(store, request));
        routes.put("/v1/company/user/visitor/details", request -> visitorDetails(store, request));
        routes.put("/v1/gatepass/create", request -> createGatePass(store, request));
        routes.put("/v1/service/notify/guard", request -> notifyGuard(store, request));
    }

    static JsonObject visitorLog(Store store, Request request) {
        JsonObject user = store.sessionUser(request);
        if (user == null) {
            return BackendServer.answer(false, Store.INVALID_USER, null);
        }
        String companyUid = request.param("compnayuid");
        JsonObject membership = store.membership(user, companyUid);
        if (membership == null) {
            return BackendServer.answer(false, NOT_A_MEMBER, null);
        }
        LocalDateTime date = parse(request.param("date"));
        if (date == null) {
            return BackendServer.answer(false, "Please select a valid date", null);
        }
        int count;
        int start;
        try {
            count = Integer.parseInt(request.param("no_of_records"));
            start = Integer.parseInt(request.param("record_start_from"));
        } catch (NumberFormatException e) {
            return BackendServer.answer(false, "Invalid page", null);
        }
        String search = request.param("search") == null ? "" : request.param("search").trim().toLowerCase(Locale.ROOT);
        boolean wholeCompany = COMPANY_ROLES.contains(Store.string(membership, "user_type"));

        List<JsonObject> rows = new ArrayList<>();
        Map<String, List<JsonObject>> byPerson = new LinkedHashMap<>();
        for (JsonElement element : store.list("invitations")) {
            JsonObject invitation = element.getAsJsonObject();
            if (!companyUid.equals(Store.string(invitation, "company_uid"))
                    || !wholeCompany && !Store.string(user, "user_id").equals(Store.string(invitation, "host_user_id"))) {
                continue;
            }
            JsonObject row = row(store, invitation);
            String mobile = Store.string(row, "mobile_number");
            if (mobile != null && !mobile.isEmpty()) {
                byPerson.computeIfAbsent(mobile, key -> new ArrayList<>()).add(row);
            }
            LocalDateTime time = parse(shortDatetime(row));
            if (time != null && time.toLocalDate().equals(date.toLocalDate()) && matches(row, search)) {
                rows.add(row);
            }
        }
        // The kiosk's check-ins of visitors without an invitation, for their host.
        for (JsonElement element : store.list("visits")) {
            JsonObject visit = element.getAsJsonObject();
            LocalDateTime time = parse(Store.string(visit, "checkin_datetime"));
            if (time == null || !companyUid.equals(Store.string(visit, "company_uid"))
                    || store.find("invitations", "visitor_id", Store.string(visit, "visitor_id")) != null
                    || !wholeCompany && !Store.string(user, "user_id").equals(Store.string(visit, "whom_to_meet"))) {
                continue;
            }
            JsonObject row = walkInRow(store, visit);
            if (time.toLocalDate().equals(date.toLocalDate()) && matches(row, search)) {
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparing(row -> parse(shortDatetime(row))));
        JsonArray page = new JsonArray();
        for (int i = Math.max(start, 0); i < rows.size() && page.size() < count; i++) {
            page.add(rows.get(i));
        }

        // The people invited at least twice, most often first; each with the latest invitation.
        List<List<JsonObject>> frequent = new ArrayList<>();
        for (List<JsonObject> visits : byPerson.values()) {
            if (visits.size() >= 2) {
                visits.sort(Comparator.comparing(row -> parse(Store.string(row, "approx_visit_datetime"))));
                frequent.add(visits);
            }
        }
        frequent.sort(Comparator.comparing(visits -> -visits.size()));
        JsonArray frequentList = new JsonArray();
        for (List<JsonObject> visits : frequent) {
            JsonObject latest = visits.get(visits.size() - 1);
            JsonObject item = new JsonObject();
            for (String key : List.of("visitor_id", "visitor_type", "name", "image_path", "purpose", "coming_from",
                    "approx_visit_datetime", "approx_visit_end_datetime", "actual_visit_datetime", "actual_visit_end_datetime")) {
                if (latest.has(key)) {
                    item.add(key, latest.get(key).deepCopy());
                }
            }
            item.addProperty("no_of_visits", visits.size());
            frequentList.add(item);
        }

        JsonObject data = new JsonObject();
        data.add("visitor_list", page);
        data.add("frequent_visitor_list", frequentList);
        return BackendServer.answer(true, rows.isEmpty() ? "No visitors on this day" : "Visitor log", data);
    }

    static JsonObject cancelInvitation(Store store, Request request) {
        JsonObject user = store.sessionUser(request);
        if (user == null) {
            return BackendServer.answer(false, Store.INVALID_USER, null);
        }
        JsonObject invitation = ownInvitation(store, user, request);
        if (invitation == null) {
            return BackendServer.answer(false, VISITOR_NOT_FOUND, null);
        }
        String comments = request.param("comments");
        if (comments == null || comments.trim().isEmpty()) {
            return BackendServer.answer(false, "Please enter cancellation reason", null);
        }
        String refused = refuseChange(store, invitation);
        if (refused != null) {
            return BackendServer.answer(false, refused, null);
        }
        invitation.addProperty("status", "cancelled");
        invitation.addProperty("comment", comments.trim());
        return BackendServer.answer(true, "Invitation cancelled", null);
    }

    static JsonObject rescheduleInvitation(Store store, Request request) {
        JsonObject user = store.sessionUser(request);
        if (user == null) {
            return BackendServer.answer(false, Store.INVALID_USER, null);
        }
        JsonObject invitation = ownInvitation(store, user, request);
        if (invitation == null) {
            return BackendServer.answer(false, VISITOR_NOT_FOUND, null);
        }
        LocalDateTime entry = parse(request.param("visit_date_time"));
        LocalDateTime exit = parse(request.param("visit_end_datetime"));
        if (entry == null || exit == null) {
            return BackendServer.answer(false, "Please select the entry and stay until times", null);
        }
        if (entry.isBefore(LocalDateTime.now())) {
            return BackendServer.answer(false, "Expected entry time should be after the current time", null);
        }
        if (exit.isBefore(entry)) {
            return BackendServer.answer(false, "Stay until time should be after the entry time", null);
        }
        String refused = refuseChange(store, invitation);
        if (refused != null) {
            return BackendServer.answer(false, refused, null);
        }
        invitation.addProperty("approx_visit_datetime", request.param("visit_date_time"));
        invitation.addProperty("approx_visit_end_datetime", request.param("visit_end_datetime"));
        return BackendServer.answer(true, "Invitation rescheduled", null);
    }

    static JsonObject markWrongEntry(Store store, Request request) {
        JsonObject user = store.sessionUser(request);
        if (user == null) {
            return BackendServer.answer(false, Store.INVALID_USER, null);
        }
        JsonObject invitation = ownInvitation(store, user, request);
        JsonObject visit = invitation == null ? walkIn(store, user, request, true)
                : store.find("visits", "visitor_id", Store.string(invitation, "visitor_id"));
        if (invitation == null && visit == null) {
            return BackendServer.answer(false, VISITOR_NOT_FOUND, null);
        }
        String comments = request.param("comments");
        if (comments == null || comments.trim().isEmpty()) {
            return BackendServer.answer(false, "Please enter message", null);
        }
        if ("entry_restricted".equals(invitation == null ? Store.string(visit, "checkin_status") : Store.string(invitation, "status"))) {
            return BackendServer.answer(false, "This entry is already marked as wrong", null);
        }
        if (invitation != null) {
            invitation.addProperty("status", "entry_restricted");
            invitation.addProperty("comment", comments.trim());
        }
        if (visit != null) {
            visit.addProperty("checkin_status", "entry_restricted");
            visit.addProperty("comments", comments.trim());
        }
        return BackendServer.answer(true, "Entry marked as wrong", null);
    }

    static JsonObject checkMobileNumber(Store store, Request request) {
        if (store.sessionUser(request) == null) {
            return BackendServer.answer(false, Store.INVALID_USER, null);
        }
        String mobile = request.param("mobile_number");
        if (mobile == null || !mobile.matches("[0-9]{10}")) {
            return BackendServer.answer(false, "Please enter valid mobile number", null);
        }
        JsonObject person = store.find("visitors", "mobile_number", mobile);
        if (person == null) {
            return BackendServer.answer(false, "No visitor found with this number", null);
        }
        JsonObject data = new JsonObject();
        for (String key : List.of("name", "mobile_number", "email", "gender", "image_path")) {
            data.addProperty(key, Store.orEmpty(Store.string(person, key)));
        }
        return BackendServer.answer(true, "Visitor found", data);
    }

    static JsonObject inviteVisitor(Store store, Request request) {
        JsonObject user = store.sessionUser(request);
        if (user == null) {
            return BackendServer.answer(false, Store.INVALID_USER, null);
        }
        String companyUid = request.header("companyuid");
        if (store.membership(user, companyUid) == null) {
            return BackendServer.answer(false, NOT_A_MEMBER, null);
        }
        String name = Store.orEmpty(request.param("name")).trim();
        String mobile = request.param("mobile_number");
        String email = Store.orEmpty(request.param("email")).trim();
        String gender = Store.orEmpty(request.param("gender")).trim();
        if (mobile == null || !mobile.matches("[0-9]{10}")) {
            return BackendServer.answer(false, "Please enter valid mobile number", null);
        }
        if (name.isEmpty()) {
            return BackendServer.answer(false, "Please enter visitor name", null);
        }
        if (gender.isEmpty()) {
            return BackendServer.answer(false, "Please select gender", null);
        }
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return BackendServer.answer(false, "Please enter valid email id", null);
        }
        LocalDateTime start = parse(request.param("visit_start_time"));
        if (start == null) {
            return BackendServer.answer(false, "Please select the expected entry time", null);
        }
        if (start.isBefore(LocalDateTime.now())) {
            return BackendServer.answer(false, "Expected entry time should be after the current time", null);
        }
        LocalDateTime end = parse(request.param("visit_end_time"));
        if (end == null) {
            end = start.toLocalDate().atTime(23, 59, 0);
        }
        if (end.isBefore(start)) {
            return BackendServer.answer(false, "Stay until time should be after the entry time", null);
        }
        String photo = Store.orEmpty(request.param("photo"));

        JsonObject person = store.find("visitors", "mobile_number", mobile);
        if (person == null) {
            person = new JsonObject();
            person.addProperty("mobile_number", mobile);
            person.addProperty("image_path", "");
            store.list("visitors").add(person);
        }
        person.addProperty("name", name);
        person.addProperty("email", email);
        person.addProperty("gender", gender.toLowerCase(Locale.ROOT));
        if (!photo.isEmpty()) {
            person.addProperty("photo", photo);
            person.addProperty("image_path", store.keepImage("visitors", photo));
        }

        String visitorId = newVisitorId(store);
        JsonObject invitation = new JsonObject();
        invitation.addProperty("visitor_id", visitorId);
        invitation.addProperty("visitor_type", "invited_visitor");
        invitation.addProperty("company_uid", companyUid);
        invitation.addProperty("host_user_id", Store.string(user, "user_id"));
        invitation.addProperty("name", name);
        invitation.addProperty("mobile_number", mobile);
        invitation.addProperty("email", email);
        invitation.addProperty("gender", gender.toLowerCase(Locale.ROOT));
        invitation.addProperty("image_path", Store.orEmpty(Store.string(person, "image_path")));
        invitation.addProperty("photo", photo);
        invitation.addProperty("coming_from", Store.orEmpty(request.param("coming_from")).trim());
        invitation.addProperty("purpose", Store.orEmpty(request.param("purpose")).trim());
        invitation.addProperty("no_of_persons", "1");
        invitation.addProperty("approx_visit_datetime", start.format(SERVER_FORMAT));
        invitation.addProperty("approx_visit_end_datetime", end.format(SERVER_FORMAT));
        invitation.addProperty("status", "invited");
        invitation.addProperty("comment", "");
        invitation.addProperty("qrcode", "INV-" + companyUid + "-" + visitorId + "-" + String.format("%06d", RANDOM.nextInt(1000000)));
        invitation.add("visitors_list", new JsonArray());
        store.list("invitations").add(invitation);

        JsonObject data = new JsonObject();
        for (String key : List.of("visitor_id", "visitor_type", "name", "mobile_number", "approx_visit_datetime", "qrcode")) {
            data.add(key, invitation.get(key).deepCopy());
        }
        return BackendServer.answer(true, "Visitor invited", data);
    }

    static JsonObject visitorDetails(Store store, Request request) {
        JsonObject user = store.sessionUser(request);
        if (user == null) {
            return BackendServer.answer(false, Store.INVALID_USER, null);
        }
        JsonObject data = companyRow(store, user, request);
        if (data == null) {
            return BackendServer.answer(false, VISITOR_NOT_FOUND, null);
        }
        JsonArray log = new JsonArray();
        for (JsonElement element : store.list("visits")) {
            JsonObject visit = element.getAsJsonObject();
            if (Store.string(data, "visitor_id").equals(Store.string(visit, "visitor_id"))) {
                log.add(visit.deepCopy());
            }
        }
        data.add("checkin_checkout_log", log);
        JsonArray passes = new JsonArray();
        for (JsonElement element : store.list("gate_passes")) {
            JsonObject pass = element.getAsJsonObject();
            if (Store.string(data, "visitor_id").equals(Store.string(pass, "visitor_id"))) {
                JsonObject shown = pass.deepCopy();
                shown.remove("image_base64");
                passes.add(shown);
            }
        }
        data.addProperty("is_gate_pass", passes.size() > 0 ? "1" : "0");
        data.add("gate_pass_data", passes);
        return BackendServer.answer(true, "Visitor details", data);
    }

    static JsonObject createGatePass(Store store, Request request) {
        JsonObject user = store.sessionUser(request);
        if (user == null) {
            return BackendServer.answer(false, Store.INVALID_USER, null);
        }
        JsonObject entry = companyRow(store, user, request);
        if (entry == null) {
            return BackendServer.answer(false, VISITOR_NOT_FOUND, null);
        }
        String image = request.param("image_base64");
        String description = Store.orEmpty(request.param("description")).trim();
        String passType = request.param("pass_type");
        LocalDateTime issueFor = parse(request.param("issue_for_date"));
        if (image == null || image.isEmpty()) {
            return BackendServer.answer(false, "Please capture gate pass image", null);
        }
        if (description.isEmpty()) {
            return BackendServer.answer(false, "Please enter gate pass details", null);
        }
        if (!"in".equals(passType) && !"out".equals(passType)) {
            return BackendServer.answer(false, "Invalid pass type", null);
        }
        if (issueFor == null) {
            return BackendServer.answer(false, "Invalid gate pass date", null);
        }
        String status = Store.string(entry, "status");
        if ("cancelled".equals(status) || "entry_restricted".equals(status)) {
            return BackendServer.answer(false, "No gate pass can be issued for this entry", null);
        }
        JsonObject pass = new JsonObject();
        pass.addProperty("pass_id", "GP-" + nextNumber(store.list("gate_passes"), "pass_id", "GP-"));
        pass.addProperty("visitor_id", Store.string(entry, "visitor_id"));
        pass.addProperty("user_type", Store.string(entry, "visitor_type"));
        pass.addProperty("pass_type", passType);
        pass.addProperty("description", description);
        pass.addProperty("image_base64", image);
        pass.addProperty("image_path", store.keepImage("gate_passes", image));
        pass.addProperty("issued_by", Store.orEmpty(request.param("issued_by")));
        pass.addProperty("issued_by_id", Store.string(user, "user_id"));
        pass.addProperty("issue_for_date", request.param("issue_for_date"));
        pass.addProperty("issued_date", LocalDateTime.now().format(SERVER_FORMAT));
        pass.addProperty("status", "active");
        pass.addProperty("is_utilized", "0");
        store.list("gate_passes").add(pass);
        return BackendServer.answer(true, "Gate pass created", null);
    }

    static JsonObject notifyGuard(Store store, Request request) {
        JsonObject user = store.sessionUser(request);
        if (user == null) {
            return BackendServer.answer(false, Store.INVALID_USER, null);
        }
        String companyUid = request.param("flat_id");
        if (store.membership(user, companyUid) == null) {
            return BackendServer.answer(false, NOT_A_MEMBER, null);
        }
        String alertType = request.param("alert_type");
        String message = Store.orEmpty(request.param("message")).trim();
        if (!ALERT_TYPES.contains(alertType)) {
            return BackendServer.answer(false, "Please select an alert", null);
        }
        if ("message".equals(alertType) && message.isEmpty()) {
            return BackendServer.answer(false, "Please enter message", null);
        }
        JsonObject alert = new JsonObject();
        alert.addProperty("alert_id", "AL-" + nextNumber(store.list("alerts"), "alert_id", "AL-"));
        alert.addProperty("company_uid", companyUid);
        alert.addProperty("user_id", Store.string(user, "user_id"));
        alert.addProperty("name", Store.orEmpty(request.param("name")));
        alert.addProperty("number", Store.orEmpty(request.param("number")));
        alert.addProperty("alert_type", alertType);
        alert.addProperty("message", message);
        alert.addProperty("image_base64", Store.orEmpty(request.param("image_base64")));
        alert.addProperty("created_at", LocalDateTime.now().format(SERVER_FORMAT));
        store.list("alerts").add(alert);
        return BackendServer.answer(true,
                "message".equals(alertType) ? "Message sent to the guard" : "The guard has been alerted", null);
    }

    /**
     * The invitation of the request's visitor_id and visitor_type in the company of the
     * companyuid header, when the user works there; null otherwise.
     */
    private static JsonObject companyInvitation(Store store, JsonObject user, Request request) {
        JsonObject invitation = store.find("invitations", "visitor_id", request.param("visitor_id"));
        if (invitation == null
                || !Store.string(invitation, "visitor_type").equals(request.param("visitor_type"))
                || !Store.string(invitation, "company_uid").equals(request.header("companyuid"))
                || store.membership(user, request.header("companyuid")) == null) {
            return null;
        }
        return invitation;
    }

    /** As companyInvitation, and for an employee only an invitation they made. */
    private static JsonObject ownInvitation(Store store, JsonObject user, Request request) {
        JsonObject invitation = companyInvitation(store, user, request);
        if (invitation == null) {
            return null;
        }
        JsonObject membership = store.membership(user, request.header("companyuid"));
        if (!COMPANY_ROLES.contains(Store.string(membership, "user_type"))
                && !Store.string(user, "user_id").equals(Store.string(invitation, "host_user_id"))) {
            return null;
        }
        return invitation;
    }

    /**
     * The row the log shows for the request's visitor_id and visitor_type: companyInvitation's, else
     * that of the walk-in's check-in (walkIn); null when neither.
     */
    private static JsonObject companyRow(Store store, JsonObject user, Request request) {
        JsonObject invitation = companyInvitation(store, user, request);
        if (invitation != null) {
            return row(store, invitation);
        }
        JsonObject visit = walkIn(store, user, request, false);
        return visit == null ? null : walkInRow(store, visit);
    }

    /**
     * A check-in without an invitation (a walk-in, as the log lists it) of the request's visitor_id
     * and visitor_type in the company of the companyuid header, when the user works there (and with
     * own, for an employee, only one they are the host of): the one on the request's date when it
     * has one there, else the latest; null when none.
     */
    private static JsonObject walkIn(Store store, JsonObject user, Request request, boolean own) {
        String companyUid = request.header("companyuid");
        JsonObject membership = store.membership(user, companyUid);
        String visitorId = request.param("visitor_id");
        if (membership == null || store.find("invitations", "visitor_id", visitorId) != null) {
            return null;
        }
        boolean wholeCompany = !own || COMPANY_ROLES.contains(Store.string(membership, "user_type"));
        LocalDateTime date = parse(request.param("date"));
        JsonObject found = null;
        for (JsonElement element : store.list("visits")) {
            JsonObject visit = element.getAsJsonObject();
            LocalDateTime time = parse(Store.string(visit, "checkin_datetime"));
            if (time == null || !companyUid.equals(Store.string(visit, "company_uid"))
                    || !Objects.equals(visitorId, Store.string(visit, "visitor_id"))
                    || !Objects.equals(request.param("visitor_type"), Store.string(walkInRow(store, visit), "visitor_type"))
                    || !wholeCompany && !Store.string(user, "user_id").equals(Store.string(visit, "whom_to_meet"))) {
                continue;
            }
            if (found == null || date == null || time.toLocalDate().equals(date.toLocalDate())
                    || !parse(Store.string(found, "checkin_datetime")).toLocalDate().equals(date.toLocalDate())) {
                found = visit;
            }
        }
        return found;
    }

    /** Why an invitation can no longer be cancelled or rescheduled, or null when it can. */
    private static String refuseChange(Store store, JsonObject invitation) {
        String status = Store.string(invitation, "status");
        if ("cancelled".equals(status)) {
            return "This invitation is already cancelled";
        }
        if ("entry_restricted".equals(status)) {
            return "This entry is marked as wrong";
        }
        if (store.find("visits", "visitor_id", Store.string(invitation, "visitor_id")) != null) {
            return "The visitor has already arrived";
        }
        return null;
    }

    /** An invitation as the app reads it: its own keys and the times of its check-in. */
    private static JsonObject row(Store store, JsonObject invitation) {
        JsonObject row = invitation.deepCopy();
        for (String key : INTERNAL_KEYS) {
            row.remove(key);
        }
        JsonObject visit = store.find("visits", "visitor_id", Store.string(invitation, "visitor_id"));
        if (visit != null) {
            row.addProperty("actual_visit_datetime", Store.string(visit, "checkin_datetime"));
            String checkout = Store.string(visit, "checkout_datetime");
            if (checkout != null) {
                row.addProperty("actual_visit_end_datetime", checkout);
            }
        }
        return row;
    }

    /** A walk-in's check-in as the app reads a row: the visitor's keys and the visit's times. */
    private static JsonObject walkInRow(Store store, JsonObject visit) {
        JsonObject person = store.find("visitors", "visitor_id", Store.string(visit, "visitor_id"));
        JsonObject row = person == null ? new JsonObject() : person.deepCopy();
        for (String key : INTERNAL_KEYS) {
            row.remove(key);
        }
        for (String key : List.of("visitor_id", "visitor_type", "purpose", "coming_from", "checkin_id", "checkin_status")) {
            if (visit.has(key)) {
                row.add(key, visit.get(key).deepCopy());
            }
        }
        String checkin = Store.string(visit, "checkin_datetime");
        String expected = Store.string(visit, "visit_start_time");
        row.addProperty("approx_visit_datetime", parse(expected) == null ? checkin : expected);
        row.addProperty("actual_visit_datetime", checkin);
        if (Store.string(visit, "checkout_datetime") != null) {
            row.addProperty("actual_visit_end_datetime", Store.string(visit, "checkout_datetime"));
        }
        if ("entry_restricted".equals(Store.string(visit, "checkin_status"))) {
            row.addProperty("status", "entry_restricted");
            row.addProperty("comment", Store.orEmpty(Store.string(visit, "comments")));
        }
        return row;
    }

    /** The time a row is listed under: its actual visit time, else the expected one. */
    private static String shortDatetime(JsonObject row) {
        String actual = Store.string(row, "actual_visit_datetime");
        return actual == null || actual.isEmpty() ? Store.string(row, "approx_visit_datetime") : actual;
    }

    private static boolean matches(JsonObject row, String search) {
        if (search.isEmpty()) {
            return true;
        }
        for (String key : List.of("name", "mobile_number", "coming_from", "vehicle_number")) {
            String value = Store.string(row, key);
            if (value != null && value.toLowerCase(Locale.ROOT).contains(search)) {
                return true;
            }
        }
        return false;
    }

    /** A server date-time, or null when the text is not one. */
    private static LocalDateTime parse(String text) {
        if (text == null) {
            return null;
        }
        try {
            return LocalDateTime.parse(text, SERVER_FORMAT);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** Replaces a leading "{day}" / "{day+N}" / "{day-N}" in the object's strings with that date. */
    private static void resolveDays(JsonObject object, LocalDate today) {
        for (Map.Entry<String, JsonElement> field : object.entrySet()) {
            JsonElement value = field.getValue();
            if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
                Matcher matcher = RELATIVE_DAY.matcher(value.getAsString());
                if (matcher.matches()) {
                    int offset = matcher.group(1) == null ? 0 : Integer.parseInt(matcher.group(1).replace("+", ""));
                    field.setValue(new JsonPrimitive(today.plusDays(offset) + matcher.group(2)));
                }
            }
        }
    }

    /** A new visitor_id, unique among the invitations and the visitors known at the gate. */
    static String newVisitorId(Store store) {
        return "V-" + Math.max(nextNumber(store.list("invitations"), "visitor_id", "V-"),
                nextNumber(store.list("visitors"), "visitor_id", "V-"));
    }

    /** One more than the largest number after prefix among the list's key values. */
    static int nextNumber(JsonArray list, String key, String prefix) {
        int last = 0;
        for (JsonElement element : list) {
            String id = Store.string(element.getAsJsonObject(), key);
            if (id != null && id.startsWith(prefix) && id.substring(prefix.length()).matches("[0-9]+")) {
                last = Math.max(last, Integer.parseInt(id.substring(prefix.length())));
            }
        }
        return last + 1;
    }
}
