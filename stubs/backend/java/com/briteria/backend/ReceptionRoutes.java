// Stand-in for the app's real server, which can't be had: a small loopback HTTP server that
// answers the app's requests from in-memory data (see BackendServer).
package com.briteria.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Routes of the reception kiosk (receptionist.ui): visitor lookup, check-in OTP, offices and their
 * employees, walk-in registration, check-in and check-out. The company is the "companyuid"
 * header (the dial number takes it as the company_uid query).
 * <p>
 * The kiosk keeps the same visitors, invitations and visits as VisitorRoutes, so an employee's
 * invitation is found at the gate and a check-in shows in the host's log: "visitors" (a person
 * known at the gate has the company_uid, visitor_id and visitor_type of its record; one number may
 * have several), "invitations" (the company's open invitations of the day are offered as records
 * with invited_by, the inviting user's id, and invited_name) and "visits" (check-ins by
 * visitor_id: checkin_status "registered", "checked_in" or "checked_out", with checkin_id,
 * checkin_datetime, checkout_datetime, the office, the host as whom_to_meet and the photos).
 * Its own data (data/reception.json): "reception_offices", "reception_office_employees" (the
 * hosts, by office_id), "visitor_rules" (VisitorRulesModel per visitor_type) and
 * "reception_settings" (dial_number, printer_ip, printer_brand).
 * <ul>
 * <li>POST /v1/visitors/details/mobile/number (mobile_number, user_type, date_range): the
 * visitor records and open invitations of the day of that number whose type contains user_type
 * ("" for any), each with its rules, "id" (= visitor_id) and the checkin_id of its open visit
 * ("" for none), open visits first. With none: status false, "No record found", and data = one
 * new-visitor record (the number, visitor_type = user_type and its rules), which the kiosk goes on
 * with.</li>
 * <li>GET /get/serv/dial/number?company_uid=: the number to call to skip the OTP, as
 * "mobile_number".</li>
 * <li>POST /v1/read/verification/otp (otp, mobile_number): checks the OTP that
 * /v1/request/otp/verification (otp_type=checkin, in SignInRoutes) issued.</li>
 * <li>GET /v1/get/offices/list; GET /v1/get/office/employees/list?office_id=.</li>
 * <li>POST /v1/create/walkin/visitors: creates (visitor_id "") or updates the visitor and adds a
 * "registered" visit with the host, office and photos; data.visitor_id.</li>
 * <li>POST /v1/visitors/checkin (visitor_id, user_type): the registered visit (or a new one) is
 * checked in with a checkin_id; data = the pass PrintInviteActivity shows and prints.</li>
 * <li>POST /v1/visitors/checkout (checkin_id, user_type): the visit is checked out.</li>
 * </ul>
 */
final class ReceptionRoutes {

    static final String NO_RECORD = "No record found";

    private ReceptionRoutes() {
    }

    static void register(Map<String, Handler> routes, Store store) {
        routes.put("/v1/visitors/details/mobile/number", request -> visitorDetails(store, request));
        routes.put("/get/serv/dial/number", request -> dialNumber(store, request));
        routes.put("/v1/read/verification/otp", request -> verifyOtp(store, request));
        routes.put("/v1/get/offices/list", request -> offices(store, request));
        routes.put("/v1/get/office/employees/list", request -> employees(store, request));
        routes.put("/v1/create/walkin/visitors", request -> createWalkin(store, request));
        routes.put("/v1/visitors/checkin", request -> checkIn(store, request));
        routes.put("/v1/visitors/checkout", request -> checkOut(store, request));
    }

    static JsonObject visitorDetails(Store store, Request request) {
        String company = request.header("companyuid");
        String mobile = request.param("mobile_number");
        String type = request.param("user_type") == null ? "" : request.param("user_type");
        if (!validMobile(mobile)) {
            return BackendServer.answer(false, "Please enter a valid mobile number", null);
        }
        List<JsonObject> open = new ArrayList<>();
        List<JsonObject> others = new ArrayList<>();
        List<JsonObject> records = new ArrayList<>();
        for (JsonObject visitor : items(store, "visitors", "company_uid", company)) {
            records.add(visitor.deepCopy());
        }
        // The invitations of the day not yet cancelled, marked wrong or checked out.
        String today = LocalDate.now().toString();
        for (JsonObject invitation : items(store, "invitations", "company_uid", company)) {
            String visitorId = Store.string(invitation, "visitor_id");
            String status = Store.string(invitation, "status");
            if (Store.orEmpty(Store.string(invitation, "approx_visit_datetime")).startsWith(today)
                    && !"cancelled".equals(status) && !"entry_restricted".equals(status)
                    && visit(store, company, visitorId, "checked_out") == null
                    && visit(store, company, visitorId, "entry_restricted") == null) {
                JsonObject record = invitation.deepCopy();
                record.remove("host_user_id");
                record.addProperty("invited_by", Store.string(invitation, "host_user_id"));
                record.addProperty("invited_name", hostName(store, Store.string(invitation, "host_user_id")));
                records.add(record);
            }
        }
        for (JsonObject record : records) {
            String visitorType = Store.string(record, "visitor_type");
            if (mobile.equals(Store.string(record, "mobile_number"))
                    && visitorType != null && visitorType.contains(type)) {
                record.remove("photo");
                record.addProperty("id", Store.string(record, "visitor_id"));
                JsonObject visit = openVisit(store, company, Store.string(record, "visitor_id"));
                record.addProperty("checkin_id", visit == null ? "" : Store.string(visit, "checkin_id"));
                addRules(store, company, visitorType, record);
                (visit == null ? others : open).add(record);
            }
        }
        JsonArray data = new JsonArray();
        open.forEach(data::add);
        others.forEach(data::add);
        if (data.size() > 0) {
            return BackendServer.answer(true, "Visitor details", data);
        }
        JsonObject newVisitor = new JsonObject();
        newVisitor.addProperty("visitor_type", type);
        newVisitor.addProperty("mobile_number", mobile);
        addRules(store, company, type, newVisitor);
        data.add(newVisitor);
        return BackendServer.answer(false, NO_RECORD, data);
    }

    static JsonObject dialNumber(Store store, Request request) {
        JsonObject settings = settings(store, request.param("company_uid"));
        if (settings == null || Store.string(settings, "dial_number") == null) {
            return BackendServer.answer(false, "No dial number for this company", null);
        }
        JsonObject answer = BackendServer.answer(true, "Dial number", null);
        answer.addProperty("mobile_number", Store.string(settings, "dial_number"));
        return answer;
    }

    static JsonObject verifyOtp(Store store, Request request) {
        if (!store.checkOtp(request.param("mobile_number"), request.param("otp"))) {
            return BackendServer.answer(false, "Invalid OTP, please try again", null);
        }
        return BackendServer.answer(true, "OTP verified", null);
    }

    static JsonObject offices(Store store, Request request) {
        JsonArray data = new JsonArray();
        for (JsonObject office : items(store, "reception_offices", "company_uid", request.header("companyuid"))) {
            if (Store.string(office, "office_id") != null) {
                data.add(office.deepCopy());
            }
        }
        return data.size() == 0 ? BackendServer.answer(false, NO_RECORD, null)
                : BackendServer.answer(true, "Office list", data);
    }

    static JsonObject employees(Store store, Request request) {
        JsonArray data = new JsonArray();
        String officeId = request.param("office_id");
        if (office(store, request.header("companyuid"), officeId) != null) {
            for (JsonObject employee : items(store, "reception_office_employees", "office_id", officeId)) {
                data.add(employee.deepCopy());
            }
        }
        return data.size() == 0 ? BackendServer.answer(false, NO_RECORD, null)
                : BackendServer.answer(true, "Employee list", data);
    }

    static JsonObject createWalkin(Store store, Request request) {
        String company = request.header("companyuid");
        String type = request.param("visitor_type");
        String name = request.param("name") == null ? "" : request.param("name").trim();
        String mobile = request.param("mobile_number");
        String host = request.param("whom_to_meet");
        String officeId = request.param("office_id");
        if (type == null || type.isEmpty() || rules(store, company, type) == null) {
            return BackendServer.answer(false, "Unknown visitor type", null);
        }
        if (name.isEmpty()) {
            return BackendServer.answer(false, "Please enter the visitor's name", null);
        }
        if (!validMobile(mobile)) {
            return BackendServer.answer(false, "Please enter a valid mobile number", null);
        }
        if (officeId != null && office(store, company, officeId) == null) {
            return BackendServer.answer(false, "Office not found", null);
        }
        if (host != null && !host.isEmpty() && store.find("reception_office_employees", "id", host) == null) {
            return BackendServer.answer(false, "Host not found", null);
        }
        String visitorId = request.param("visitor_id");
        JsonObject visitor;
        if (visitorId == null || visitorId.isEmpty()) {
            visitorId = VisitorRoutes.newVisitorId(store);
            // A person known only from an invitation becomes the gate's record of that number.
            visitor = store.find("visitors", "mobile_number", mobile);
            if (visitor == null || visitor.has("visitor_id")) {
                visitor = new JsonObject();
                visitor.addProperty("image_path", "");
                store.list("visitors").add(visitor);
            }
            visitor.addProperty("company_uid", company);
            visitor.addProperty("visitor_id", visitorId);
            visitor.addProperty("visitor_type", type);
        } else {
            visitor = visitor(store, company, visitorId);
            if (visitor == null) {
                return BackendServer.answer(false, "Visitor not found", null);
            }
        }
        visitor.addProperty("name", name);
        visitor.addProperty("mobile_number", mobile);
        for (String key : new String[]{"email", "gender", "coming_from", "purpose"}) {
            if (request.param(key) != null) {
                visitor.addProperty(key, request.param(key));
            }
        }
        String photo = request.param("photo");
        if (photo != null && !photo.isEmpty()) {
            visitor.addProperty("photo", photo);
            visitor.addProperty("image_path", store.keepImage("visitors", photo));
        }
        // A visitor registers once per visit: an earlier registration not yet checked in is replaced.
        JsonObject visit = visit(store, company, visitorId, "registered");
        if (visit == null) {
            visit = new JsonObject();
            store.list("visits").add(visit);
        }
        visit.addProperty("company_uid", company);
        visit.addProperty("visitor_id", visitorId);
        visit.addProperty("visitor_type", type);
        visit.addProperty("checkin_status", "registered");
        for (String key : new String[]{"office_id", "whom_to_meet", "purpose", "coming_from", "visit_start_time",
                "vehicle_type", "vehicle_no", "vehicle_model", "photo", "id_photo", "nda_photo"}) {
            if (request.param(key) != null) {
                visit.addProperty(key, request.param(key));
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("visitor_id", visitorId);
        return BackendServer.answer(true, "Visitor registered", data);
    }

    static JsonObject checkIn(Store store, Request request) {
        String company = request.header("companyuid");
        JsonObject visitor = visitor(store, company, request.param("visitor_id"));
        if (visitor == null) {
            return BackendServer.answer(false, "Visitor not found", null);
        }
        String visitorId = Store.string(visitor, "visitor_id");
        if (openVisit(store, company, visitorId) != null) {
            return BackendServer.answer(false, Store.string(visitor, "name") + " is already checked in", null);
        }
        JsonObject visit = visit(store, company, visitorId, "registered");
        if (visit == null) {
            visit = new JsonObject();
            visit.addProperty("company_uid", company);
            visit.addProperty("visitor_id", visitorId);
            visit.addProperty("visitor_type", Store.string(visitor, "visitor_type"));
            store.list("visits").add(visit);
        }
        String checkinId = "C-" + VisitorRoutes.nextNumber(store.list("visits"), "checkin_id", "C-");
        String time = now();
        visit.addProperty("checkin_id", checkinId);
        visit.addProperty("checkin_datetime", time);
        visit.addProperty("checkin_status", "checked_in");

        JsonObject settings = settings(store, company);
        JsonObject pass = new JsonObject();
        pass.addProperty("checkin_id", checkinId);
        pass.addProperty("visitor_id", visitorId);
        pass.addProperty("visitor_type", Store.string(visit, "visitor_type"));
        pass.addProperty("name", Store.string(visitor, "name"));
        pass.addProperty("mobile_number", Store.string(visitor, "mobile_number"));
        pass.addProperty("image_path", Store.orEmpty(Store.string(visitor, "image_path")));
        pass.addProperty("approx_visit_datetime", time);
        pass.addProperty("invitor_name", hostName(store, Store.string(visit, "whom_to_meet")));
        pass.addProperty("purpose", Store.orEmpty(Store.string(visit, "purpose")));
        pass.addProperty("coming_from", Store.orEmpty(Store.string(visit, "coming_from")));
        // The pass's QR code carries the mobile number, which check-out scans back.
        pass.addProperty("qrcode", Store.string(visitor, "mobile_number"));
        // The printer is a company setting, saved by the pass screen as its printer address.
        pass.addProperty("printer_ip", settings == null ? "" : Store.orEmpty(Store.string(settings, "printer_ip")));
        pass.addProperty("printer_brand",
                settings == null ? "" : Store.orEmpty(Store.string(settings, "printer_brand")));
        return BackendServer.answer(true, Store.string(visitor, "name") + " checked in successfully", pass);
    }

    static JsonObject checkOut(Store store, Request request) {
        String company = request.header("companyuid");
        String checkinId = request.param("checkin_id");
        JsonObject visit = null;
        for (JsonObject item : items(store, "visits", "company_uid", company)) {
            if (checkinId != null && checkinId.equals(Store.string(item, "checkin_id"))
                    && "checked_in".equals(Store.string(item, "checkin_status"))) {
                visit = item;
            }
        }
        if (visit == null) {
            return BackendServer.answer(false, "This visitor is not checked in", null);
        }
        visit.addProperty("checkin_status", "checked_out");
        visit.addProperty("checkout_datetime", now());
        JsonObject visitor = visitor(store, company, Store.string(visit, "visitor_id"));
        String name = visitor == null ? "Visitor" : Store.string(visitor, "name");
        return BackendServer.answer(true, name + " checked out successfully", null);
    }

    private static boolean validMobile(String mobile) {
        return mobile != null && mobile.matches("[0-9]{10}");
    }

    /** The server's date-time format, e.g. "2024-03-05 11:03:00". */
    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** The objects of the named list whose field key equals value. */
    private static List<JsonObject> items(Store store, String list, String key, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : store.list(list)) {
            JsonObject item = element.getAsJsonObject();
            if (value != null && value.equals(Store.string(item, key))) {
                found.add(item);
            }
        }
        return found;
    }

    /** The company's record of the visitor at the gate, or its invitation of that visitor_id. */
    private static JsonObject visitor(Store store, String company, String visitorId) {
        for (String list : new String[]{"visitors", "invitations"}) {
            for (JsonObject visitor : items(store, list, "visitor_id", visitorId)) {
                if (company != null && company.equals(Store.string(visitor, "company_uid"))) {
                    return visitor;
                }
            }
        }
        return null;
    }

    private static JsonObject visit(Store store, String company, String visitorId, String status) {
        for (JsonObject visit : items(store, "visits", "visitor_id", visitorId)) {
            if (status.equals(Store.string(visit, "checkin_status"))
                    && company != null && company.equals(Store.string(visit, "company_uid"))) {
                return visit;
            }
        }
        return null;
    }

    private static JsonObject openVisit(Store store, String company, String visitorId) {
        return visit(store, company, visitorId, "checked_in");
    }

    /** The name of the host (a user) with this user_id: as the kiosk lists its hosts, else the user's. */
    private static String hostName(Store store, String userId) {
        JsonObject host = store.find("reception_office_employees", "id", userId);
        if (host == null) {
            host = store.find("users", "user_id", userId);
        }
        return host == null ? "" : Store.orEmpty(Store.string(host, "name"));
    }

    private static JsonObject office(Store store, String company, String officeId) {
        for (JsonObject office : items(store, "reception_offices", "office_id", officeId)) {
            if (company != null && company.equals(Store.string(office, "company_uid"))) {
                return office;
            }
        }
        return null;
    }

    private static JsonObject settings(Store store, String company) {
        return store.find("reception_settings", "company_uid", company);
    }

    private static JsonObject rules(Store store, String company, String type) {
        for (JsonObject rule : items(store, "visitor_rules", "visitor_type", type)) {
            if (company != null && company.equals(Store.string(rule, "company_uid")) && rule.has("rules")) {
                return rule.getAsJsonObject("rules");
            }
        }
        return null;
    }

    private static void addRules(Store store, String company, String type, JsonObject record) {
        JsonObject rules = rules(store, company, type);
        if (rules != null) {
            record.add("rules", rules.deepCopy());
        }
    }
}
