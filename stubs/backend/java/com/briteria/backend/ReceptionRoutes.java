// Stand-in for the app's real server, which can't be had: a small loopback HTTP server that
// answers the app's requests from in-memory data (see BackendServer).
package com.briteria.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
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
 * Data (data/reception.json, its lists named apart from the other areas'): "reception_visitors"
 * (people known at the gate, by mobile number and visitor_type), "reception_visits" (check-ins:
 * status "registered", "in" or "out"), "reception_offices", "reception_office_employees" (the
 * hosts, by office_id), "visitor_rules" (VisitorRulesModel per visitor_type) and
 * "reception_settings" (dial_number, printer_ip, printer_brand).
 * <ul>
 * <li>POST /v1/visitors/details/mobile/number (mobile_number, user_type, date_range): the
 * visitor records of that number whose type contains user_type ("" for any), each with its
 * rules, "id" (= visitor_id) and the checkin_id of its open visit ("" for none), open visits
 * first. With none: status false, "No record found", and data = one new-visitor record (the
 * number, visitor_type = user_type and its rules), which the kiosk goes on with.</li>
 * <li>GET /get/serv/dial/number?company_uid=: the number to call to skip the OTP, as
 * "mobile_number".</li>
 * <li>POST /v1/read/verification/otp (otp, mobile_number): checks the OTP that
 * /v1/request/otp/verification (otp_type=checkin, in SignInRoutes) issued.</li>
 * <li>GET /v1/get/offices/list; GET /v1/get/office/employees/list?office_id=.</li>
 * <li>POST /v1/create/walkin/visitors: creates (visitor_id "") or updates the visitor and adds a
 * "registered" visit with the host, office and photos; data.visitor_id.</li>
 * <li>POST /v1/visitors/checkin (visitor_id, user_type): the registered visit (or a new one) goes
 * "in" with a checkin_id; data = the pass PrintInviteActivity shows and prints.</li>
 * <li>POST /v1/visitors/checkout (checkin_id, user_type): the visit goes "out".</li>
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
        for (JsonObject visitor : items(store, "reception_visitors", "company_uid", company)) {
            String visitorType = Store.string(visitor, "visitor_type");
            if (mobile.equals(Store.string(visitor, "mobile_number"))
                    && visitorType != null && visitorType.contains(type)) {
                JsonObject record = visitor.deepCopy();
                record.remove("photo");
                record.addProperty("id", Store.string(visitor, "visitor_id"));
                JsonObject visit = openVisit(store, company, Store.string(visitor, "visitor_id"));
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
            visitorId = "V-" + (1000 + store.list("reception_visitors").size());
            visitor = new JsonObject();
            visitor.addProperty("company_uid", company);
            visitor.addProperty("visitor_id", visitorId);
            visitor.addProperty("visitor_type", type);
            visitor.addProperty("image_path", "");
            store.list("reception_visitors").add(visitor);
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
            visitor.addProperty("image_path", "https://assets.example.com/visitors/" + visitorId + ".jpg");
        }
        // A visitor registers once per visit: an earlier registration not yet checked in is replaced.
        JsonObject visit = visit(store, company, visitorId, "registered");
        if (visit == null) {
            visit = new JsonObject();
            store.list("reception_visits").add(visit);
        }
        visit.addProperty("company_uid", company);
        visit.addProperty("visitor_id", visitorId);
        visit.addProperty("visitor_type", type);
        visit.addProperty("status", "registered");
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
            store.list("reception_visits").add(visit);
        }
        String checkinId = "C-" + (9000 + store.list("reception_visits").size());
        String time = now();
        visit.addProperty("checkin_id", checkinId);
        visit.addProperty("checkin_time", time);
        visit.addProperty("status", "in");

        JsonObject host = store.find("reception_office_employees", "id", Store.string(visit, "whom_to_meet"));
        JsonObject settings = settings(store, company);
        JsonObject pass = new JsonObject();
        pass.addProperty("checkin_id", checkinId);
        pass.addProperty("visitor_id", visitorId);
        pass.addProperty("visitor_type", Store.string(visit, "visitor_type"));
        pass.addProperty("name", Store.string(visitor, "name"));
        pass.addProperty("mobile_number", Store.string(visitor, "mobile_number"));
        pass.addProperty("image_path", Store.orEmpty(Store.string(visitor, "image_path")));
        pass.addProperty("approx_visit_datetime", time);
        pass.addProperty("invitor_name", host == null ? "" : Store.string(host, "name"));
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
        for (JsonObject item : items(store, "reception_visits", "company_uid", company)) {
            if (checkinId != null && checkinId.equals(Store.string(item, "checkin_id"))
                    && "in".equals(Store.string(item, "status"))) {
                visit = item;
            }
        }
        if (visit == null) {
            return BackendServer.answer(false, "This visitor is not checked in", null);
        }
        visit.addProperty("status", "out");
        visit.addProperty("checkout_time", now());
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

    private static JsonObject visitor(Store store, String company, String visitorId) {
        for (JsonObject visitor : items(store, "reception_visitors", "visitor_id", visitorId)) {
            if (company != null && company.equals(Store.string(visitor, "company_uid"))) {
                return visitor;
            }
        }
        return null;
    }

    private static JsonObject visit(Store store, String company, String visitorId, String status) {
        for (JsonObject visit : items(store, "reception_visits", "visitor_id", visitorId)) {
            if (status.equals(Store.string(visit, "status"))
                    && company != null && company.equals(Store.string(visit, "company_uid"))) {
                return visit;
            }
        }
        return null;
    }

    private static JsonObject openVisit(Store store, String company, String visitorId) {
        return visit(store, company, visitorId, "in");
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
