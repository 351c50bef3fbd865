// Stand-in for the app's real server, which can't be had: a small loopback HTTP server that
// answers the app's requests from in-memory data (see BackendServer).
package com.briteria.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Routes about daily help and local services, from the lists of data/services.json:
 * <ul>
 * <li>service_types {service_id, service_name, image_path} and noc_doc_types {id, doc_name}: the
 * masters (service/provider/masterlist, noc/doc/masterlist);</li>
 * <li>service_providers: the providers a company registered (company_uid), under the app's
 * ServicePersonModel keys (id, service_provider_id, service_id, name, mobile_number, ...,
 * responsible_person = a user id, status "1"/"0", notification_active "1"/"0"). Answers add
 * service_name, responsible_person_name, count_flats, rating and is_noc_done;</li>
 * <li>service_slots {flat_id, service_id, service_provider_id, from_time, to_time,
 * service_starts_on}: when a provider works at an office (flat_id is the company uid);</li>
 * <li>service_ratings {flat_id, service_id, service_provider_id, user_id, rating, review};</li>
 * <li>service_attendance {service_provider_id, checkin_datetime, checkout_datetime}: the gate
 * log; a day with a check-in is present ("p"), a past day without one absent ("a").</li>
 * </ul>
 * Every route needs a signed-in caller (else "Invalid user request", which logs the app out).
 * Dates are the app's server format yyyy-MM-dd HH:mm:ss.
 */
final class ServiceRoutes {

    /** Compared by ServiceDetailsActivity; its "data" lists the office's slots. */
    static final String ALREADY_PROVIDES = "Selected service provider already provides this service";
    /** ServiceProvidersActivity shows a message containing "No data found" in place of the list. */
    static final String NO_PROVIDERS = "No data found for this service";

    static final DateTimeFormatter SERVER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private ServiceRoutes() {
    }

    static void register(Map<String, Handler> routes, Store store) {
        routes.put("/v1/service/provider/masterlist", request -> signedIn(store, request, user ->
                BackendServer.answer(true, "Service list", store.list("service_types").deepCopy())));
        routes.put("/v1/noc/doc/masterlist", request -> signedIn(store, request, user ->
                BackendServer.answer(true, "Document list", store.list("noc_doc_types").deepCopy())));
        routes.put("/v1/company/service/provider/list", request -> signedIn(store, request, user -> companyList(store, request, user)));
        routes.put("/v1/create/service/provider", request -> signedIn(store, request, user -> createOrEdit(store, request, user, true)));
        routes.put("/v1/edit/service/provider", request -> signedIn(store, request, user -> createOrEdit(store, request, user, false)));
        routes.put("/v1/delete/service/provider", request -> signedIn(store, request, user -> delete(store, request, user)));
        routes.put("/v1/change/status/service/provider", request -> signedIn(store, request, user -> changeStatus(store, request, user)));
        routes.put("/v1/notification/action", request -> signedIn(store, request, user -> notificationAction(store, request, user)));
        routes.put("/v1/service/providers/list", request -> signedIn(store, request, user -> providersOfService(store, request)));
        routes.put("/v1/service/detail", request -> signedIn(store, request, user -> detail(store, request, user)));
        routes.put("/v1/service/assign", request -> signedIn(store, request, user -> assign(store, request, user)));
        routes.put("/v1/service/rating", request -> signedIn(store, request, user -> rate(store, request, user)));
        routes.put("/v1/attendance/service/provider", request -> signedIn(store, request, user -> attendance(store, request)));
    }

    interface UserHandler {
        JsonObject handle(JsonObject user);
    }

    static JsonObject signedIn(Store store, Request request, UserHandler handler) {
        JsonObject user = store.caller(request);
        return user == null ? fail(Store.INVALID_USER) : handler.handle(user);
    }

    /** POST company/service/provider/list (companyuid): the providers the company registered. */
    static JsonObject companyList(Store store, Request request, JsonObject user) {
        String company = request.param("companyuid") != null ? request.param("companyuid") : request.header("companyuid");
        if (!memberOf(store, user, company)) {
            return fail("You are not a member of this company");
        }
        JsonArray answer = new JsonArray();
        for (JsonElement element : store.list("service_providers")) {
            if (company.equals(Store.string(element.getAsJsonObject(), "company_uid"))) {
                answer.add(view(store, element.getAsJsonObject()));
            }
        }
        if (answer.size() == 0) {
            return fail("No service provider has been added yet");
        }
        return BackendServer.answer(true, "Service provider list", answer);
    }

    /**
     * POST create/service/provider or edit/service/provider. Refuses what the form checks: a
     * missing name, gender, reporting person, service type or company detail, a mobile number or
     * manager number that is not 10 digits, a malformed email. Edit finds the provider by id and
     * service_provider_id and keeps its photo when no new one is sent.
     */
    static JsonObject createOrEdit(Store store, Request request, JsonObject user, boolean create) {
        String company = request.header("companyuid");
        if (create && !memberOf(store, user, company)) {
            return fail("You are not a member of this company");
        }
        JsonObject provider;
        if (create) {
            provider = new JsonObject();
        } else {
            provider = store.find("service_providers", "id", request.param("id"));
            if (provider == null || !Store.string(provider, "service_provider_id").equals(request.param("service_provider_id"))) {
                return fail("Service provider not found");
            }
        }
        String name = trimmed(request.param("name"));
        String mobile = trimmed(request.param("mobile_number"));
        String email = trimmed(request.param("email"));
        String managerNumber = trimmed(request.param("manager_number"));
        if (name.isEmpty()) {
            return fail("Please enter service person name");
        }
        if (!mobile.matches("[0-9]{10}")) {
            return fail("Please enter valid mobile number");
        }
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return fail("Please enter valid email id");
        }
        if (trimmed(request.param("gender")).isEmpty()) {
            return fail("Please select gender");
        }
        if (store.find("users", "user_id", request.param("responsible_person")) == null) {
            return fail("Please select reporting person");
        }
        if (store.find("service_types", "service_id", request.param("provided_service")) == null) {
            return fail("Please select service type");
        }
        String docType = trimmed(request.param("noc_doc_type"));
        if (!docType.isEmpty() && store.find("noc_doc_types", "id", docType) == null) {
            return fail("Please select document type");
        }
        if (trimmed(request.param("company_name")).isEmpty() || trimmed(request.param("company_address")).isEmpty()
                || trimmed(request.param("manager_name")).isEmpty()) {
            return fail("Please enter company details");
        }
        if (!managerNumber.isEmpty() && !managerNumber.matches("[0-9]{10}")) {
            return fail("Please enter valid manager number");
        }
        LocalDateTime start = parse(request.param("contract_start_date"));
        String end = trimmed(request.param("contract_end_date"));
        if (start == null || (!end.isEmpty() && parse(end) == null)) {
            return fail("Please select valid contract dates");
        }
        if (!end.isEmpty() && parse(end).isBefore(start)) {
            return fail("Contract end date must be after its start date");
        }
        for (JsonElement element : store.list("service_providers")) {
            JsonObject other = element.getAsJsonObject();
            if (other != provider && mobile.equals(Store.string(other, "mobile_number"))) {
                return fail("A service provider with this mobile number is already registered");
            }
        }
        if (create) {
            int next = nextNumber(store, "service_providers", 500);
            provider.addProperty("id", String.valueOf(next));
            provider.addProperty("service_provider_id", "SP-" + (next + 100));
            provider.addProperty("company_uid", company);
            provider.addProperty("status", "1");
            provider.addProperty("notification_active", "1");
            provider.addProperty("image_path", "");
            store.list("service_providers").add(provider);
        }
        provider.addProperty("name", name);
        provider.addProperty("mobile_number", mobile);
        provider.addProperty("gender", trimmed(request.param("gender")).toLowerCase());
        provider.addProperty("email", email);
        provider.addProperty("responsible_person", request.param("responsible_person"));
        provider.addProperty("service_id", request.param("provided_service"));
        provider.addProperty("noc_doc_type", docType);
        provider.addProperty("contract_start_date", SERVER.format(start));
        provider.addProperty("contract_end_date", end);
        provider.addProperty("company_name", trimmed(request.param("company_name")));
        provider.addProperty("company_address", trimmed(request.param("company_address")));
        provider.addProperty("manager_name", trimmed(request.param("manager_name")));
        provider.addProperty("manager_number", managerNumber);
        if (!trimmed(request.param("photo")).isEmpty()) {
            provider.addProperty("image_path", store.keepImage("providers", request.param("photo")));
        }
        if (!trimmed(request.param("noc_doc_file_path")).isEmpty()) {
            provider.addProperty("noc_doc_file_path", store.keepImage("noc", request.param("noc_doc_file_path")));
        }
        return BackendServer.answer(true, create ? "Service provider registered successfully"
                : "Service provider updated successfully", null);
    }

    /**
     * POST delete/service/provider, in two forms: MyDailyHelpFragment sends id and visitor_type
     * and removes the company's provider; ServiceDetailsActivity sends flat_id, service_id,
     * service_provider_id, time_slots ([{"from","to"}]), reason and comment and removes those
     * slots of the office.
     */
    static JsonObject delete(Store store, Request request, JsonObject user) {
        if (request.param("time_slots") == null) {
            if (!"service_provider".equals(request.param("visitor_type"))) {
                return fail("Invalid visitor type");
            }
            JsonObject provider = companyProvider(store, request, user, "id", request.param("id"));
            if (provider == null) {
                return fail("Service provider not found");
            }
            store.list("service_providers").remove(provider);
            String providerId = Store.string(provider, "service_provider_id");
            removeWhere(store.list("service_slots"), slot -> providerId.equals(Store.string(slot, "service_provider_id")));
            return BackendServer.answer(true, "Service provider deleted successfully", null);
        }
        String flat = request.param("flat_id");
        if (!memberOf(store, user, flat)) {
            return fail("You are not a member of this office");
        }
        if (trimmed(request.param("reason")).isEmpty()) {
            return fail("Please select remove reason");
        }
        if (trimmed(request.param("comment")).isEmpty()) {
            return fail("Please enter comments");
        }
        JsonArray chosen;
        try {
            chosen = JsonParser.parseString(request.param("time_slots")).getAsJsonArray();
        } catch (RuntimeException e) {
            return fail("Please select remove time slot");
        }
        int removed = 0;
        for (JsonElement element : chosen) {
            JsonObject pick = element.getAsJsonObject();
            removed += removeWhere(store.list("service_slots"), slot -> flat.equals(Store.string(slot, "flat_id"))
                    && request.param("service_id").equals(Store.string(slot, "service_id"))
                    && request.param("service_provider_id").equals(Store.string(slot, "service_provider_id"))
                    && Store.string(pick, "from").equals(Store.string(slot, "from_time"))
                    && Store.string(pick, "to").equals(Store.string(slot, "to_time")));
        }
        if (removed == 0) {
            return fail("Please select remove time slot");
        }
        return BackendServer.answer(true, "Service provider removed from your office", null);
    }

    /** POST change/status/service/provider (id, visitor_type, status = the status held now). */
    static JsonObject changeStatus(Store store, Request request, JsonObject user) {
        if (!"service_provider".equals(request.param("visitor_type"))) {
            return fail("Invalid visitor type");
        }
        JsonObject provider = companyProvider(store, request, user, "id", request.param("id"));
        if (provider == null) {
            return fail("Service provider not found");
        }
        if (!Store.string(provider, "status").equals(request.param("status"))) {
            return fail("The service provider's status has changed, please refresh");
        }
        String status = "0".equals(request.param("status")) ? "1" : "0";
        provider.addProperty("status", status);
        return BackendServer.answer(true, "1".equals(status) ? "Service provider enabled" : "Service provider disabled", null);
    }

    /** POST notification/action (visitor_id = service_provider_id, visitor_type, action "1"/"0"). */
    static JsonObject notificationAction(Store store, Request request, JsonObject user) {
        if (!"service_provider".equals(request.param("visitor_type"))) {
            return fail("Invalid visitor type");
        }
        String action = request.param("action");
        if (!"1".equals(action) && !"0".equals(action)) {
            return fail("Invalid notification action");
        }
        JsonObject provider = companyProvider(store, request, user, "service_provider_id", request.param("visitor_id"));
        if (provider == null) {
            return fail("Service provider not found");
        }
        provider.addProperty("notification_active", action);
        return BackendServer.answer(true, "1".equals(action) ? "Notifications turned on" : "Notifications turned off", null);
    }

    /**
     * POST service/providers/list (service_id; from_time and to_time to keep only the providers
     * free in that window, i.e. with no slot at any office overlapping its times of day).
     */
    static JsonObject providersOfService(Store store, Request request) {
        if (store.find("service_types", "service_id", request.param("service_id")) == null) {
            return fail("Service not found");
        }
        LocalDateTime from = parse(request.param("from_time"));
        LocalDateTime to = parse(request.param("to_time"));
        if (request.param("from_time") != null && (from == null || to == null || !to.isAfter(from))) {
            return fail("Please select a valid time window");
        }
        JsonArray answer = new JsonArray();
        for (JsonElement element : store.list("service_providers")) {
            JsonObject provider = element.getAsJsonObject();
            if (!request.param("service_id").equals(Store.string(provider, "service_id"))) {
                continue;
            }
            if (from != null && busy(store, Store.string(provider, "service_provider_id"), from, to)) {
                continue;
            }
            answer.add(view(store, provider));
        }
        if (answer.size() == 0) {
            return fail(NO_PROVIDERS);
        }
        return BackendServer.answer(true, "Service provider list", answer);
    }

    /** POST service/detail (service_id, service_provider_id, flat_id). */
    static JsonObject detail(Store store, Request request, JsonObject user) {
        JsonObject provider = provider(store, request.param("service_id"), request.param("service_provider_id"));
        if (provider == null) {
            return fail("Service provider not found");
        }
        String providerId = Store.string(provider, "service_provider_id");
        String flat = request.param("flat_id");
        JsonObject data = new JsonObject();
        data.addProperty("service_provider_name", Store.string(provider, "name"));
        data.addProperty("service_name", Store.string(store.find("service_types", "service_id", Store.string(provider, "service_id")), "service_name"));
        data.addProperty("gender", Store.string(provider, "gender").toLowerCase().startsWith("m") ? "M" : "F");
        data.addProperty("image_path", Store.string(provider, "image_path"));
        data.addProperty("mobile_number", Store.string(provider, "mobile_number"));
        data.addProperty("attendance", String.valueOf(presentDays(store, providerId, YearMonth.now())));
        JsonArray worksIn = new JsonArray();
        JsonArray mine = new JsonArray();
        for (JsonElement element : store.list("service_slots")) {
            JsonObject slot = element.getAsJsonObject();
            if (!providerId.equals(Store.string(slot, "service_provider_id"))) {
                continue;
            }
            JsonObject place = new JsonObject();
            place.addProperty("flat_id", Store.string(slot, "flat_id"));
            place.addProperty("from_time", Store.string(slot, "from_time"));
            place.addProperty("to_time", Store.string(slot, "to_time"));
            worksIn.add(place);
            if (Store.string(slot, "flat_id").equals(flat) && Store.string(slot, "service_id").equals(request.param("service_id"))) {
                JsonObject time = new JsonObject();
                time.addProperty("from_time", Store.string(slot, "from_time"));
                time.addProperty("to_time", Store.string(slot, "to_time"));
                time.addProperty("service_starts_on", Store.string(slot, "service_starts_on"));
                mine.add(time);
            }
        }
        JsonArray reviews = new JsonArray();
        boolean rated = false;
        for (JsonElement element : store.list("service_ratings")) {
            JsonObject rating = element.getAsJsonObject();
            if (providerId.equals(Store.string(rating, "service_provider_id"))) {
                JsonObject review = new JsonObject();
                review.addProperty("rating", rating.get("rating").getAsFloat());
                review.addProperty("review", Store.string(rating, "review"));
                reviews.add(review);
                rated |= Store.string(user, "user_id").equals(Store.string(rating, "user_id"));
            }
        }
        data.addProperty("rating", averageRating(store, providerId));
        data.addProperty("rated_count", String.valueOf(reviews.size()));
        data.addProperty("is_registered_to_flat", mine.size() > 0);
        data.addProperty("is_rated", rated);
        data.add("works_in", worksIn);
        data.add("service_registered_time", mine);
        data.add("rating_reviews", reviews);
        return BackendServer.answer(true, "Service provider details", data);
    }

    /**
     * POST service/assign (flat_id, service_id, service_provider_id, from_time, to_time,
     * service_starts_on, confirm_insert). A provider already working at the office is added again
     * only with confirm_insert "1".
     */
    static JsonObject assign(Store store, Request request, JsonObject user) {
        String flat = request.param("flat_id");
        if (!memberOf(store, user, flat)) {
            return fail("You are not a member of this office");
        }
        JsonObject provider = provider(store, request.param("service_id"), request.param("service_provider_id"));
        if (provider == null) {
            return fail("Service provider not found");
        }
        LocalDateTime from = parse(request.param("from_time"));
        LocalDateTime to = parse(request.param("to_time"));
        LocalDateTime startsOn = parse(request.param("service_starts_on"));
        if (from == null || to == null || startsOn == null || !to.isAfter(from)) {
            return fail("Please select required entry and exit time");
        }
        JsonArray existing = new JsonArray();
        for (JsonElement element : store.list("service_slots")) {
            JsonObject slot = element.getAsJsonObject();
            if (flat.equals(Store.string(slot, "flat_id")) && request.param("service_id").equals(Store.string(slot, "service_id"))
                    && request.param("service_provider_id").equals(Store.string(slot, "service_provider_id"))) {
                JsonObject time = new JsonObject();
                time.addProperty("from_time", Store.string(slot, "from_time"));
                time.addProperty("to_time", Store.string(slot, "to_time"));
                existing.add(time);
            }
        }
        if (existing.size() > 0 && !"1".equals(request.param("confirm_insert"))) {
            return BackendServer.answer(false, ALREADY_PROVIDES, existing);
        }
        JsonObject slot = new JsonObject();
        slot.addProperty("flat_id", flat);
        slot.addProperty("service_id", request.param("service_id"));
        slot.addProperty("service_provider_id", request.param("service_provider_id"));
        slot.addProperty("from_time", SERVER.format(from));
        slot.addProperty("to_time", SERVER.format(to));
        slot.addProperty("service_starts_on", SERVER.format(startsOn));
        store.list("service_slots").add(slot);
        return BackendServer.answer(true, "Service provider added to your office", null);
    }

    /** POST service/rating (flat_id, service_id, service_provider_id, rating 0.5..5, review). */
    static JsonObject rate(Store store, Request request, JsonObject user) {
        if (provider(store, request.param("service_id"), request.param("service_provider_id")) == null) {
            return fail("Service provider not found");
        }
        float rating;
        try {
            rating = Float.parseFloat(request.param("rating"));
        } catch (RuntimeException e) {
            rating = 0;
        }
        if (rating < 0.5f || rating > 5f) {
            return fail("Please select star rating");
        }
        if (trimmed(request.param("review")).isEmpty()) {
            return fail("Please enter comments");
        }
        String userId = Store.string(user, "user_id");
        removeWhere(store.list("service_ratings"), old -> userId.equals(Store.string(old, "user_id"))
                && request.param("service_provider_id").equals(Store.string(old, "service_provider_id")));
        JsonObject entry = new JsonObject();
        entry.addProperty("flat_id", request.param("flat_id"));
        entry.addProperty("service_id", request.param("service_id"));
        entry.addProperty("service_provider_id", request.param("service_provider_id"));
        entry.addProperty("user_id", userId);
        entry.addProperty("rating", rating);
        entry.addProperty("review", request.param("review").trim());
        store.list("service_ratings").add(entry);
        return BackendServer.answer(true, "Thank you for rating", null);
    }

    /**
     * POST attendance/service/provider (date, service_provider_id): the month of date, one entry
     * per day ("p", "a", or "" for days to come), the blank cells before the 1st in a grid that
     * starts on Sunday, the totals, and the selected day's status and check-ins.
     */
    static JsonObject attendance(Store store, Request request) {
        String providerId = request.param("service_provider_id");
        if (store.find("service_providers", "service_provider_id", providerId) == null) {
            return fail("Service provider not found");
        }
        LocalDateTime selected = parse(request.param("date"));
        if (selected == null) {
            return fail("Please select a valid date");
        }
        YearMonth month = YearMonth.from(selected);
        Set<LocalDate> present = presentDates(store, providerId);
        LocalDate today = LocalDate.now();
        JsonArray days = new JsonArray();
        int presentCount = 0;
        int absentCount = 0;
        for (int day = 1; day <= month.lengthOfMonth(); day++) {
            LocalDate date = month.atDay(day);
            String status = present.contains(date) ? "p" : date.isAfter(today) ? "" : "a";
            presentCount += "p".equals(status) ? 1 : 0;
            absentCount += "a".equals(status) ? 1 : 0;
            JsonObject entry = new JsonObject();
            entry.addProperty("date", SERVER.format(date.atStartOfDay()));
            entry.addProperty("status", status);
            days.add(entry);
        }
        JsonArray log = new JsonArray();
        for (JsonElement element : store.list("service_attendance")) {
            JsonObject entry = element.getAsJsonObject();
            LocalDateTime in = parse(Store.string(entry, "checkin_datetime"));
            if (providerId.equals(Store.string(entry, "service_provider_id")) && in != null
                    && in.toLocalDate().equals(selected.toLocalDate())) {
                log.add(entry.deepCopy());
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("month_start_day", String.valueOf(month.atDay(1).getDayOfWeek().getValue() % 7));
        data.addProperty("total_days", String.valueOf(month.lengthOfMonth()));
        data.addProperty("present_days", String.valueOf(presentCount));
        data.addProperty("absent_days", String.valueOf(absentCount));
        data.addProperty("status_current_day", present.contains(selected.toLocalDate()) ? "p" : "a");
        data.add("attendance", days);
        data.add("checkin_checkout_log", log);
        return BackendServer.answer(true, "Attendance", data);
    }

    /** The provider as the app reads it, with its service name, reporting person, office count and rating. */
    static JsonObject view(Store store, JsonObject provider) {
        JsonObject answer = provider.deepCopy();
        String providerId = Store.string(provider, "service_provider_id");
        JsonObject service = store.find("service_types", "service_id", Store.string(provider, "service_id"));
        answer.addProperty("service_name", service == null ? "" : Store.string(service, "service_name"));
        JsonObject person = store.find("users", "user_id", Store.string(provider, "responsible_person"));
        answer.addProperty("responsible_person_name", person == null ? "" : Store.string(person, "name"));
        Set<String> flats = new LinkedHashSet<>();
        for (JsonElement element : store.list("service_slots")) {
            if (providerId.equals(Store.string(element.getAsJsonObject(), "service_provider_id"))) {
                flats.add(Store.string(element.getAsJsonObject(), "flat_id"));
            }
        }
        answer.addProperty("count_flats", String.valueOf(flats.size()));
        answer.addProperty("rating", averageRating(store, providerId));
        answer.addProperty("is_noc_done", trimmed(Store.string(provider, "noc_doc_type")).isEmpty() ? "0" : "1");
        return answer;
    }

    static float averageRating(Store store, String providerId) {
        float sum = 0;
        int count = 0;
        for (JsonElement element : store.list("service_ratings")) {
            if (providerId.equals(Store.string(element.getAsJsonObject(), "service_provider_id"))) {
                sum += element.getAsJsonObject().get("rating").getAsFloat();
                count++;
            }
        }
        return count == 0 ? 0f : sum / count;
    }

    /** Whether one of the provider's slots overlaps the window's times of day. */
    static boolean busy(Store store, String providerId, LocalDateTime from, LocalDateTime to) {
        for (JsonElement element : store.list("service_slots")) {
            JsonObject slot = element.getAsJsonObject();
            LocalDateTime start = parse(Store.string(slot, "from_time"));
            LocalDateTime end = parse(Store.string(slot, "to_time"));
            if (providerId.equals(Store.string(slot, "service_provider_id")) && start != null && end != null
                    && start.toLocalTime().isBefore(to.toLocalTime()) && from.toLocalTime().isBefore(end.toLocalTime())) {
                return true;
            }
        }
        return false;
    }

    static Set<LocalDate> presentDates(Store store, String providerId) {
        Set<LocalDate> dates = new LinkedHashSet<>();
        for (JsonElement element : store.list("service_attendance")) {
            LocalDateTime in = parse(Store.string(element.getAsJsonObject(), "checkin_datetime"));
            if (in != null && providerId.equals(Store.string(element.getAsJsonObject(), "service_provider_id"))) {
                dates.add(in.toLocalDate());
            }
        }
        return dates;
    }

    static int presentDays(Store store, String providerId, YearMonth month) {
        int count = 0;
        for (LocalDate date : presentDates(store, providerId)) {
            count += YearMonth.from(date).equals(month) ? 1 : 0;
        }
        return count;
    }

    /** The provider of that id offering that service, or null. */
    static JsonObject provider(Store store, String serviceId, String providerId) {
        JsonObject provider = store.find("service_providers", "service_provider_id", providerId);
        return provider != null && Store.string(provider, "service_id").equals(serviceId) ? provider : null;
    }

    /** The provider whose key equals value among those of the caller's company (header companyuid). */
    static JsonObject companyProvider(Store store, Request request, JsonObject user, String key, String value) {
        String company = request.header("companyuid");
        if (!memberOf(store, user, company)) {
            return null;
        }
        for (JsonElement element : store.list("service_providers")) {
            JsonObject provider = element.getAsJsonObject();
            if (company.equals(Store.string(provider, "company_uid")) && value != null && value.equals(Store.string(provider, key))) {
                return provider;
            }
        }
        return null;
    }

    static boolean memberOf(Store store, JsonObject user, String company) {
        if (company == null || company.isEmpty()) {
            return false;
        }
        for (JsonElement element : store.companiesOf(user)) {
            if (company.equals(Store.string(element.getAsJsonObject(), "company_uid"))) {
                return true;
            }
        }
        return false;
    }

    interface Match {
        boolean test(JsonObject item);
    }

    static int removeWhere(JsonArray list, Match match) {
        int removed = 0;
        for (Iterator<JsonElement> it = list.iterator(); it.hasNext(); ) {
            if (match.test(it.next().getAsJsonObject())) {
                it.remove();
                removed++;
            }
        }
        return removed;
    }

    /** One more than the largest numeric id of the named list, and at least floor + 1. */
    static int nextNumber(Store store, String list, int floor) {
        int max = floor;
        for (JsonElement element : store.list(list)) {
            try {
                max = Math.max(max, Integer.parseInt(Store.string(element.getAsJsonObject(), "id")));
            } catch (RuntimeException e) {
                // an id that is not a number takes no part
            }
        }
        return max + 1;
    }

    static LocalDateTime parse(String value) {
        if (value == null) {
            return null;
        }
        try {
            return LocalDateTime.parse(value.trim(), SERVER);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    static String trimmed(String value) {
        return value == null ? "" : value.trim();
    }

    static JsonObject fail(String message) {
        return BackendServer.answer(false, message, null);
    }
}
