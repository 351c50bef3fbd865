// Stand-in for the app's real server, which can't be had: a small loopback HTTP server that
// answers the app's requests from in-memory data (see BackendServer).
package com.briteria.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Routes of a user's offices, the offices' members and the directories (MyOfficesActivity,
 * MyOfficesFragment, AddOfficeActivity, SelectCityBuildingOfficeActivity, OfficeMembersFragment,
 * AddMemberActivity, OfficeDirectoryFragment, BuildingDirectoryActivity, OfficeDirectoryActivity).
 * <p>
 * Data (stubs/backend/data/offices.json): "cities" hold "societies" (business parks), societies
 * hold "buildings", buildings hold "flats" (offices: table_flat_id, flat_id, office_name, floor,
 * company_uid). A user works in a company through a membership of the user's "companies" (status
 * "approved", or "disabled" once an admin disables the member); "member_departments" give a
 * member's departments of the company's "departments". "join_requests" are requests to join an
 * office, pending until the office's admin approves them on the portal, outside the app
 * ({@link #approveRequest}).
 * <p>
 * The caller is the user whose auth_token is the Authorization header, or, for requests without
 * one (OfficeDirectoryFragment), whose user_id is the logged_user_id header; an unknown caller gets
 * status false and "Invalid user request", which the app answers by logging out. The company of a
 * member call is the companyuid header.
 * <ul>
 * <li>/v1/get/residents/pending/flat/list: the caller's pending requests, as EmployeeModel
 * (pending_id, status "pending", user_type, company_uid, company_name, society_id,
 * society_name); none: "No request found!".</li>
 * <li>/v1/send/request/reminder (reminder_for, reminder_type, society_id, pending_id): reminds
 * the office's admin of a pending request.</li>
 * <li>/v1/remove/flat (society_id, flat_id = company_uid): the caller leaves the company.</li>
 * <li>/v1/remove/pending/flat (logged_user_id, pending_id): withdraws a pending request.</li>
 * <li>/v1/city/list; /v1/get/society/list (city_id); /v1/get/buildings/list (society_id);
 * /v1/get/flat/list (building_id): the levels of the office picker.</li>
 * <li>/v1/add/flat/request (resident_id, table_flat_id, member_type, ...): asks to join an
 * office. table_flat_id carries the office's flat_id as the picker returns it, or its
 * table_flat_id.</li>
 * <li>/v1/my/working/company/members (user_type): the company's members as ContactModel (id,
 * name, mobile_number, image_path, user_type, status "1" enabled / "0" disabled, gender, email,
 * department names); an admin or receptionist sees the disabled ones too.</li>
 * <li>/v1/change/company/member/status (user_id, status = the current one),
 * /v1/add/remove/approvar/member (user_id: employee and receptionist swap),
 * /v1/delete/company/member (user_id): an admin's or receptionist's actions on a member (a
 * receptionist not on an admin, nobody on himself).</li>
 * <li>/v1/check/mob/num (mobile_number): data {id, name, mobile_number, email, image_path} of the
 * user with the number; none: status false.</li>
 * <li>/v1/get/all/departments/company (user_type, user_id): the company's departments {id,
 * name}.</li>
 * <li>/v1/add/company/member and /v1/edit/company/member (user_id when editing, photo, name,
 * mobile_number, gender, email, department = a JSON array of department ids, user_type): an
 * existing user with the number joins the company, otherwise a user is created. An edit without
 * department keeps the member's departments.</li>
 * <li>/v1/services/office/directory (building_id): the building's offices by floor
 * (BuildingDirectoryResponse); /v1/services/office/members/directory (table_flat_id): the
 * enabled members of the office's company (StaffModel).</li>
 * </ul>
 */
public final class OfficeRoutes {

    static final String NO_REQUEST = "No request found!";
    static final String INVALID_MOBILE = "Please enter valid 10-digit mobile number";

    private static final SecureRandom RANDOM = new SecureRandom();

    private OfficeRoutes() {
    }

    static void register(Map<String, Handler> routes, Store store) {
        routes.put("/v1/get/residents/pending/flat/list", request -> pendingRequests(store, request));
        routes.put("/v1/send/request/reminder", request -> sendReminder(store, request));
        routes.put("/v1/remove/flat", request -> removeOffice(store, request));
        routes.put("/v1/remove/pending/flat", request -> withdrawRequest(store, request));
        routes.put("/v1/city/list", request -> cities(store, request));
        routes.put("/v1/get/society/list", request -> societies(store, request));
        routes.put("/v1/get/buildings/list", request -> buildings(store, request));
        routes.put("/v1/get/flat/list", request -> offices(store, request));
        routes.put("/v1/add/flat/request", request -> askToJoin(store, request));
        routes.put("/v1/my/working/company/members", request -> members(store, request));
        routes.put("/v1/change/company/member/status", request -> changeMemberStatus(store, request));
        routes.put("/v1/add/remove/approvar/member", request -> swapApprover(store, request));
        routes.put("/v1/delete/company/member", request -> deleteMember(store, request));
        routes.put("/v1/check/mob/num", request -> checkMobile(store, request));
        routes.put("/v1/get/all/departments/company", request -> departments(store, request));
        routes.put("/v1/add/company/member", request -> saveMember(store, request, false));
        routes.put("/v1/edit/company/member", request -> saveMember(store, request, true));
        routes.put("/v1/services/office/directory", request -> buildingDirectory(store, request));
        routes.put("/v1/services/office/members/directory", request -> officeStaff(store, request));
    }

    /**
     * The office admin's approval on the portal (not part of the app): the request's user joins
     * the office's company with the requested role. False when no pending request has the id.
     */
    public static boolean approveRequest(Store store, String pendingId) {
        synchronized (store) {
            JsonObject joinRequest = store.find("join_requests", "pending_id", pendingId);
            if (joinRequest == null || !"pending".equals(Store.string(joinRequest, "status"))) {
                return false;
            }
            JsonObject user = store.find("users", "user_id", Store.string(joinRequest, "user_id"));
            JsonObject flat = store.find("flats", "table_flat_id", Store.string(joinRequest, "table_flat_id"));
            JsonObject membership = new JsonObject();
            membership.addProperty("company_uid", Store.string(flat, "company_uid"));
            membership.addProperty("user_type", Store.string(joinRequest, "member_type"));
            membership.addProperty("status", "approved");
            membership.addProperty("is_owner", "0");
            user.getAsJsonArray("companies").add(membership);
            joinRequest.addProperty("status", "approved");
            return true;
        }
    }

    // ---- my offices and requests to join one ----

    static JsonObject pendingRequests(Store store, Request request) {
        JsonObject user = caller(store, request);
        if (user == null) {
            return invalidUser();
        }
        JsonArray data = new JsonArray();
        for (JsonElement element : store.list("join_requests")) {
            JsonObject joinRequest = element.getAsJsonObject();
            if (isPendingOf(joinRequest, user)) {
                JsonObject flat = store.find("flats", "table_flat_id", Store.string(joinRequest, "table_flat_id"));
                JsonObject company = store.find("companies", "company_uid", Store.string(flat, "company_uid"));
                JsonObject society = societyOf(store, flat);
                JsonObject entry = new JsonObject();
                entry.addProperty("pending_id", Store.string(joinRequest, "pending_id"));
                entry.addProperty("status", "pending");
                entry.addProperty("user_type", Store.string(joinRequest, "member_type"));
                entry.addProperty("is_owner", "0");
                entry.addProperty("company_uid", Store.string(flat, "company_uid"));
                entry.addProperty("company_name", company != null ? Store.string(company, "company_name") : Store.string(flat, "office_name"));
                entry.addProperty("company_logo", company != null ? Store.orEmpty(Store.string(company, "company_logo")) : "");
                entry.addProperty("society_id", Store.string(society, "society_id"));
                entry.addProperty("society_name", Store.string(society, "society_name"));
                data.add(entry);
            }
        }
        if (data.size() == 0) {
            return BackendServer.answer(false, NO_REQUEST, null);
        }
        return BackendServer.answer(true, "Pending requests", data);
    }

    static JsonObject sendReminder(Store store, Request request) {
        JsonObject user = caller(store, request);
        if (user == null) {
            return invalidUser();
        }
        JsonObject joinRequest = store.find("join_requests", "pending_id", request.param("pending_id"));
        if (joinRequest == null || !isPendingOf(joinRequest, user)) {
            return BackendServer.answer(false, NO_REQUEST, null);
        }
        if (!"email".equals(request.param("reminder_type"))) {
            return BackendServer.answer(false, "Unknown reminder type", null);
        }
        joinRequest.addProperty("reminders", joinRequest.get("reminders").getAsInt() + 1);
        return BackendServer.answer(true, "Reminder has been sent to the office admin", null);
    }

    static JsonObject removeOffice(Store store, Request request) {
        JsonObject user = caller(store, request);
        if (user == null) {
            return invalidUser();
        }
        String companyUid = request.param("flat_id");
        if (store.membership(user, companyUid) == null) {
            return BackendServer.answer(false, "You do not work in this office", null);
        }
        leave(store, user, companyUid);
        return BackendServer.answer(true, "Office has been removed", null);
    }

    static JsonObject withdrawRequest(Store store, Request request) {
        JsonObject user = caller(store, request);
        if (user == null) {
            return invalidUser();
        }
        JsonObject joinRequest = store.find("join_requests", "pending_id", request.param("pending_id"));
        if (joinRequest == null || !isPendingOf(joinRequest, user)) {
            return BackendServer.answer(false, NO_REQUEST, null);
        }
        store.list("join_requests").remove(joinRequest);
        return BackendServer.answer(true, "Request has been withdrawn", null);
    }

    static JsonObject cities(Store store, Request request) {
        if (caller(store, request) == null) {
            return invalidUser();
        }
        JsonArray data = new JsonArray();
        for (JsonElement city : store.list("cities")) {
            data.add(city.deepCopy());
        }
        return BackendServer.answer(true, "City list", data);
    }

    static JsonObject societies(Store store, Request request) {
        if (caller(store, request) == null) {
            return invalidUser();
        }
        String cityId = request.param("city_id");
        if (cityId == null || cityId.isEmpty()) {
            return BackendServer.answer(false, "Please select a city first", null);
        }
        JsonArray data = select(store, "societies", "city_id", cityId);
        if (data.size() == 0) {
            return BackendServer.answer(false, "No society found in this city", null);
        }
        return BackendServer.answer(true, "Society list", data);
    }

    static JsonObject buildings(Store store, Request request) {
        if (caller(store, request) == null) {
            return invalidUser();
        }
        String societyId = request.param("society_id");
        if (societyId == null || societyId.isEmpty()) {
            return BackendServer.answer(false, "Please select a society first", null);
        }
        JsonArray data = select(store, "buildings", "society_id", societyId);
        if (data.size() == 0) {
            return BackendServer.answer(false, "No building found in this society", null);
        }
        for (JsonElement building : data) {
            int flats = select(store, "flats", "building_id", Store.string(building.getAsJsonObject(), "building_id")).size();
            building.getAsJsonObject().addProperty("total_flats", String.valueOf(flats));
        }
        return BackendServer.answer(true, "Building list", data);
    }

    static JsonObject offices(Store store, Request request) {
        if (caller(store, request) == null) {
            return invalidUser();
        }
        String buildingId = request.param("building_id");
        if (buildingId == null || buildingId.isEmpty()) {
            return BackendServer.answer(false, "Please select a building first", null);
        }
        JsonObject building = store.find("buildings", "building_id", buildingId);
        JsonArray data = select(store, "flats", "building_id", buildingId);
        if (building == null || data.size() == 0) {
            return BackendServer.answer(false, "No office found in this building", null);
        }
        for (JsonElement element : data) {
            JsonObject flat = element.getAsJsonObject();
            String[] parts = Store.string(flat, "flat_id").split("-");
            flat.addProperty("wing_id", parts.length > 1 ? parts[parts.length - 2] : "");
            flat.addProperty("flat_number", parts[parts.length - 1]);
            flat.addProperty("building_name", Store.string(building, "building_name"));
        }
        return BackendServer.answer(true, "Office list", data);
    }

    static JsonObject askToJoin(Store store, Request request) {
        JsonObject user = caller(store, request);
        if (user == null || !Store.string(user, "user_id").equals(request.param("resident_id"))) {
            return invalidUser();
        }
        JsonObject flat = flat(store, request.param("table_flat_id"));
        if (flat == null) {
            return BackendServer.answer(false, "Please select an office", null);
        }
        String memberType = request.param("member_type");
        if (!isRole(memberType)) {
            return BackendServer.answer(false, "Please select member type", null);
        }
        if (store.membership(user, Store.string(flat, "company_uid")) != null) {
            return BackendServer.answer(false, "You already work in this office", null);
        }
        for (JsonElement element : store.list("join_requests")) {
            JsonObject joinRequest = element.getAsJsonObject();
            if (isPendingOf(joinRequest, user) && Store.string(flat, "table_flat_id").equals(Store.string(joinRequest, "table_flat_id"))) {
                return BackendServer.answer(false, "A request for this office is already pending", null);
            }
        }
        int last = 0;
        for (JsonElement element : store.list("join_requests")) {
            last = Math.max(last, Integer.parseInt(Store.string(element.getAsJsonObject(), "pending_id").substring(3)));
        }
        JsonObject joinRequest = new JsonObject();
        joinRequest.addProperty("pending_id", "JR-" + (last + 1));
        joinRequest.addProperty("user_id", Store.string(user, "user_id"));
        joinRequest.addProperty("table_flat_id", Store.string(flat, "table_flat_id"));
        joinRequest.addProperty("member_type", memberType);
        joinRequest.addProperty("status", "pending");
        joinRequest.addProperty("reminders", 0);
        joinRequest.addProperty("is_fresh_user", request.param("is_fresh_user"));
        store.list("join_requests").add(joinRequest);
        return BackendServer.answer(true, "Your request has been sent to the office admin for approval", null);
    }

    // ---- members ----

    static JsonObject members(Store store, Request request) {
        JsonObject user = caller(store, request);
        if (user == null) {
            return invalidUser();
        }
        String companyUid = request.header("companyuid");
        JsonObject own = store.membership(user, companyUid);
        if (own == null) {
            return BackendServer.answer(false, "You do not work in this office", null);
        }
        boolean manager = isManager(own);
        JsonArray data = new JsonArray();
        for (JsonElement element : store.list("users")) {
            JsonObject member = element.getAsJsonObject();
            JsonObject membership = store.membership(member, companyUid);
            if (membership != null && (manager || isEnabled(membership))) {
                data.add(contact(store, member, membership, companyUid));
            }
        }
        return BackendServer.answer(true, "Member list", data);
    }

    static JsonObject changeMemberStatus(Store store, Request request) {
        String[] refusal = new String[1];
        JsonObject membership = managedMembership(store, request, refusal);
        if (membership == null) {
            return refusal[0] == null ? invalidUser() : BackendServer.answer(false, refusal[0], null);
        }
        boolean enable = !"1".equals(request.param("status"));
        membership.addProperty("status", enable ? "approved" : "disabled");
        return BackendServer.answer(true, enable ? "Member has been enabled" : "Member has been disabled", null);
    }

    static JsonObject swapApprover(Store store, Request request) {
        String[] refusal = new String[1];
        JsonObject membership = managedMembership(store, request, refusal);
        if (membership == null) {
            return refusal[0] == null ? invalidUser() : BackendServer.answer(false, refusal[0], null);
        }
        String type = Store.string(membership, "user_type");
        if ("employee".equals(type)) {
            membership.addProperty("user_type", "receptionist");
            return BackendServer.answer(true, "Member is now an approver", null);
        } else if ("receptionist".equals(type)) {
            membership.addProperty("user_type", "employee");
            return BackendServer.answer(true, "Member is no longer an approver", null);
        }
        return BackendServer.answer(false, "Only an employee or a receptionist can be made an approver", null);
    }

    static JsonObject deleteMember(Store store, Request request) {
        String[] refusal = new String[1];
        JsonObject membership = managedMembership(store, request, refusal);
        if (membership == null) {
            return refusal[0] == null ? invalidUser() : BackendServer.answer(false, refusal[0], null);
        }
        leave(store, store.find("users", "user_id", request.param("user_id")), request.header("companyuid"));
        return BackendServer.answer(true, "Member has been deleted", null);
    }

    static JsonObject checkMobile(Store store, Request request) {
        if (caller(store, request) == null) {
            return invalidUser();
        }
        String mobile = request.param("mobile_number");
        if (!isMobile(mobile)) {
            return BackendServer.answer(false, INVALID_MOBILE, null);
        }
        JsonObject found = store.find("users", "mobile_number", mobile);
        if (found == null) {
            return BackendServer.answer(false, "No user found with this number", null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("id", Store.string(found, "user_id"));
        data.addProperty("name", Store.string(found, "name"));
        data.addProperty("mobile_number", mobile);
        data.addProperty("email", Store.orEmpty(Store.string(found, "email")));
        data.addProperty("image_path", Store.orEmpty(Store.string(found, "user_image")));
        return BackendServer.answer(true, "User found", data);
    }

    static JsonObject departments(Store store, Request request) {
        JsonObject user = caller(store, request);
        if (user == null) {
            return invalidUser();
        }
        String companyUid = request.header("companyuid");
        if (store.membership(user, companyUid) == null) {
            return BackendServer.answer(false, "You do not work in this office", null);
        }
        JsonArray data = new JsonArray();
        for (JsonElement element : select(store, "departments", "company_uid", companyUid)) {
            JsonObject department = new JsonObject();
            department.addProperty("id", Store.string(element.getAsJsonObject(), "id"));
            department.addProperty("name", Store.string(element.getAsJsonObject(), "name"));
            data.add(department);
        }
        if (data.size() == 0) {
            return BackendServer.answer(false, "No department found", null);
        }
        return BackendServer.answer(true, "Department list", data);
    }

    static JsonObject saveMember(Store store, Request request, boolean edit) {
        JsonObject user = caller(store, request);
        if (user == null) {
            return invalidUser();
        }
        String companyUid = request.header("companyuid");
        JsonObject own = store.membership(user, companyUid);
        if (own == null || !isManager(own)) {
            return BackendServer.answer(false, "You are not allowed to manage members", null);
        }
        String name = request.param("name");
        String mobile = request.param("mobile_number");
        String email = request.param("email");
        String gender = request.param("gender");
        String userType = request.param("user_type");
        String department = request.param("department");
        if (!isMobile(mobile)) {
            return BackendServer.answer(false, INVALID_MOBILE, null);
        }
        if (name == null || name.trim().isEmpty()) {
            return BackendServer.answer(false, "Please enter full name", null);
        }
        if (!"male".equalsIgnoreCase(gender) && !"female".equalsIgnoreCase(gender)) {
            return BackendServer.answer(false, "Please select gender", null);
        }
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return BackendServer.answer(false, "Please enter valid email id", null);
        }
        if (!isRole(userType)) {
            return BackendServer.answer(false, "Please select member type", null);
        }
        List<String> departmentIds = null;
        if (department != null || !edit) {
            departmentIds = departmentIds(store, department, companyUid);
            if (departmentIds == null) {
                return BackendServer.answer(false, "Please select department", null);
            }
        }
        JsonObject sameNumber = store.find("users", "mobile_number", mobile);
        JsonObject member;
        JsonObject membership;
        if (edit) {
            member = store.find("users", "user_id", request.param("user_id"));
            membership = member == null ? null : store.membership(member, companyUid);
            if (membership == null) {
                return BackendServer.answer(false, "Member not found", null);
            }
            if (sameNumber != null && sameNumber != member) {
                return BackendServer.answer(false, "User already exists having same number", null);
            }
            if ("receptionist".equals(Store.string(own, "user_type"))
                    && ("admin".equals(Store.string(membership, "user_type")) || "admin".equals(userType))) {
                return BackendServer.answer(false, "Only an admin can change an admin", null);
            }
        } else {
            member = sameNumber;
            if (member != null && store.membership(member, companyUid) != null) {
                return BackendServer.answer(false, "This number is already a member of this office", null);
            }
            if (member == null) {
                member = new JsonObject();
                member.addProperty("user_id", String.valueOf(lastUserId(store) + 1));
                member.addProperty("auth_token", "token-" + Long.toHexString(RANDOM.nextLong()));
                member.add("companies", new JsonArray());
                store.list("users").add(member);
            }
            membership = new JsonObject();
            membership.addProperty("company_uid", companyUid);
            membership.addProperty("status", "approved");
            membership.addProperty("is_owner", "0");
            member.getAsJsonArray("companies").add(membership);
        }
        member.addProperty("name", name.trim());
        member.addProperty("mobile_number", mobile);
        member.addProperty("email", email);
        member.addProperty("gender", gender.toLowerCase());
        String photo = request.param("photo");
        if (photo != null && !photo.isEmpty()) {
            member.addProperty("photo", photo);
            member.addProperty("user_image", store.keepImage("users", photo));
        }
        membership.addProperty("user_type", userType);
        if (departmentIds != null) {
            setDepartments(store, Store.string(member, "user_id"), companyUid, departmentIds);
        }
        return BackendServer.answer(true, edit ? "Member has been updated" : "Member has been added", null);
    }

    // ---- directories ----

    static JsonObject buildingDirectory(Store store, Request request) {
        if (caller(store, request) == null) {
            return invalidUser();
        }
        String buildingId = request.param("building_id");
        if (buildingId == null || buildingId.isEmpty()) {
            return BackendServer.answer(false, "Please select a building first", null);
        }
        TreeMap<Integer, JsonArray> floors = new TreeMap<>();
        for (JsonElement element : select(store, "flats", "building_id", buildingId)) {
            JsonObject flat = element.getAsJsonObject();
            JsonObject office = new JsonObject();
            for (String key : new String[]{"building_id", "floor", "table_flat_id", "flat_id", "office_name"}) {
                office.addProperty(key, Store.string(flat, key));
            }
            floors.computeIfAbsent(Integer.parseInt(Store.string(flat, "floor")), floor -> new JsonArray()).add(office);
        }
        if (floors.isEmpty()) {
            return BackendServer.answer(false, "No office found in this building", null);
        }
        JsonArray data = new JsonArray();
        for (Map.Entry<Integer, JsonArray> floor : floors.entrySet()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("floor_number", String.valueOf(floor.getKey()));
            entry.add("offices_list", floor.getValue());
            data.add(entry);
        }
        return BackendServer.answer(true, "Office directory", data);
    }

    static JsonObject officeStaff(Store store, Request request) {
        if (caller(store, request) == null) {
            return invalidUser();
        }
        JsonObject flat = flat(store, request.param("table_flat_id"));
        if (flat == null) {
            return BackendServer.answer(false, "Office not found", null);
        }
        String companyUid = Store.string(flat, "company_uid");
        JsonArray data = new JsonArray();
        for (JsonElement element : store.list("users")) {
            JsonObject member = element.getAsJsonObject();
            JsonObject membership = store.membership(member, companyUid);
            if (membership != null && isEnabled(membership)) {
                JsonObject staff = new JsonObject();
                staff.addProperty("resident_id", Store.string(member, "user_id"));
                staff.addProperty("flat_id", Store.string(flat, "flat_id"));
                staff.addProperty("table_flat_id", Store.string(flat, "table_flat_id"));
                staff.addProperty("name", Store.string(member, "name"));
                staff.addProperty("email", Store.orEmpty(Store.string(member, "email")));
                staff.addProperty("mobile_number", Store.string(member, "mobile_number"));
                staff.addProperty("image_path", Store.orEmpty(Store.string(member, "user_image")));
                staff.addProperty("is_owner", Store.orEmpty(Store.string(membership, "is_owner")));
                staff.addProperty("member_type", Store.string(membership, "user_type"));
                staff.addProperty("status", "1");
                data.add(staff);
            }
        }
        if (data.size() == 0) {
            return BackendServer.answer(false, "No staff found in this office", null);
        }
        return BackendServer.answer(true, "Office staff", data);
    }

    // ---- helpers ----

    /** The caller by the Authorization token, or by logged_user_id when no token is sent. */
    private static JsonObject caller(Store store, Request request) {
        String token = request.header("Authorization");
        if (token != null && !token.isEmpty()) {
            return store.find("users", "auth_token", token);
        }
        return store.find("users", "user_id", request.header("logged_user_id"));
    }

    private static JsonObject invalidUser() {
        return BackendServer.answer(false, Store.INVALID_USER, null);
    }

    /**
     * The membership of the member named by user_id that the caller may act on, or null with
     * refusal[0] set to the reason (left null for an unknown caller).
     */
    private static JsonObject managedMembership(Store store, Request request, String[] refusal) {
        JsonObject user = caller(store, request);
        if (user == null) {
            return null;
        }
        String companyUid = request.header("companyuid");
        JsonObject own = store.membership(user, companyUid);
        if (own == null || !isManager(own)) {
            refusal[0] = "You are not allowed to manage members";
            return null;
        }
        JsonObject member = store.find("users", "user_id", request.param("user_id"));
        JsonObject membership = member == null ? null : store.membership(member, companyUid);
        if (membership == null) {
            refusal[0] = "Member not found";
        } else if (member == user) {
            refusal[0] = "You can not change your own membership";
        } else if ("receptionist".equals(Store.string(own, "user_type")) && "admin".equals(Store.string(membership, "user_type"))) {
            refusal[0] = "Only an admin can change an admin";
        } else {
            return membership;
        }
        return null;
    }

    private static void leave(Store store, JsonObject user, String companyUid) {
        user.getAsJsonArray("companies").remove(store.membership(user, companyUid));
        setDepartments(store, Store.string(user, "user_id"), companyUid, new ArrayList<>());
    }

    private static JsonObject contact(Store store, JsonObject member, JsonObject membership, String companyUid) {
        JsonObject contact = new JsonObject();
        contact.addProperty("id", Store.string(member, "user_id"));
        contact.addProperty("name", Store.string(member, "name"));
        contact.addProperty("mobile_number", Store.string(member, "mobile_number"));
        contact.addProperty("image_path", Store.orEmpty(Store.string(member, "user_image")));
        contact.addProperty("user_type", Store.string(membership, "user_type"));
        contact.addProperty("status", isEnabled(membership) ? "1" : "0");
        contact.addProperty("gender", Store.orEmpty(Store.string(member, "gender")));
        contact.addProperty("email", Store.orEmpty(Store.string(member, "email")));
        StringBuilder names = new StringBuilder();
        JsonObject assigned = memberDepartments(store, Store.string(member, "user_id"), companyUid);
        for (JsonElement element : select(store, "departments", "company_uid", companyUid)) {
            JsonObject department = element.getAsJsonObject();
            if (assigned != null && assigned.getAsJsonArray("department_ids").contains(department.get("id"))) {
                names.append(names.length() == 0 ? "" : ", ").append(Store.string(department, "name"));
            }
        }
        contact.addProperty("department", names.toString());
        return contact;
    }

    private static JsonObject memberDepartments(Store store, String userId, String companyUid) {
        for (JsonElement element : store.list("member_departments")) {
            JsonObject entry = element.getAsJsonObject();
            if (userId.equals(Store.string(entry, "user_id")) && companyUid.equals(Store.string(entry, "company_uid"))) {
                return entry;
            }
        }
        return null;
    }

    private static void setDepartments(Store store, String userId, String companyUid, List<String> ids) {
        JsonObject entry = memberDepartments(store, userId, companyUid);
        if (entry == null) {
            if (ids.isEmpty()) {
                return;
            }
            entry = new JsonObject();
            entry.addProperty("user_id", userId);
            entry.addProperty("company_uid", companyUid);
            store.list("member_departments").add(entry);
        }
        JsonArray array = new JsonArray();
        ids.forEach(array::add);
        entry.add("department_ids", array);
    }

    /** The department ids of a JSON array text, all of the company's; null when none or unknown. */
    private static List<String> departmentIds(Store store, String text, String companyUid) {
        List<String> ids = new ArrayList<>();
        try {
            for (JsonElement id : JsonParser.parseString(text).getAsJsonArray()) {
                JsonObject department = store.find("departments", "id", id.getAsString());
                if (department == null || !companyUid.equals(Store.string(department, "company_uid"))) {
                    return null;
                }
                ids.add(id.getAsString());
            }
        } catch (RuntimeException e) {
            return null;
        }
        return ids.isEmpty() ? null : ids;
    }

    /** The office by its table_flat_id, or by its flat_id as the office picker returns it. */
    private static JsonObject flat(Store store, String id) {
        JsonObject flat = store.find("flats", "table_flat_id", id);
        return flat != null ? flat : store.find("flats", "flat_id", id);
    }

    private static JsonObject societyOf(Store store, JsonObject flat) {
        JsonObject building = store.find("buildings", "building_id", Store.string(flat, "building_id"));
        return store.find("societies", "society_id", Store.string(building, "society_id"));
    }

    /** Copies of the items of the named list whose field key equals value. */
    private static JsonArray select(Store store, String list, String key, String value) {
        JsonArray selected = new JsonArray();
        for (JsonElement element : store.list(list)) {
            if (value.equals(Store.string(element.getAsJsonObject(), key))) {
                selected.add(element.deepCopy());
            }
        }
        return selected;
    }

    private static boolean isPendingOf(JsonObject joinRequest, JsonObject user) {
        return "pending".equals(Store.string(joinRequest, "status"))
                && Store.string(user, "user_id").equals(Store.string(joinRequest, "user_id"));
    }

    private static boolean isManager(JsonObject membership) {
        String type = Store.string(membership, "user_type");
        return isEnabled(membership) && ("admin".equals(type) || "receptionist".equals(type));
    }

    private static boolean isEnabled(JsonObject membership) {
        return "approved".equals(Store.string(membership, "status"));
    }

    private static boolean isRole(String type) {
        return "admin".equals(type) || "receptionist".equals(type) || "employee".equals(type);
    }

    private static boolean isMobile(String mobile) {
        return mobile != null && mobile.matches("[0-9]{10}");
    }

    private static int lastUserId(Store store) {
        int last = 0;
        for (JsonElement element : store.list("users")) {
            String userId = Store.string(element.getAsJsonObject(), "user_id");
            if (userId != null && userId.matches("[0-9]+")) {
                last = Math.max(last, Integer.parseInt(userId));
            }
        }
        return last;
    }
}
