// Stand-in for the app's real server, which can't be had: a small loopback HTTP server that
// answers the app's requests from in-memory data (see BackendServer).
package com.briteria.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Routes about the signed-in user's vehicles, kept in the list "vehicles" of data/vehicles.json
 * under the app's VehicleModel keys (id, user_id, society_id, vehicle_type two_wheeler |
 * four_wheeler, vehicle_model, vehicle_color, vehicle_number, image_path). Every route needs a
 * signed-in caller (else "Invalid user request", which logs the app out).
 */
final class VehicleRoutes {

    /**
     * A registration number as HelperMethod.isValidVehicleNumber accepts it: state letters,
     * district digits, up to three series letters and up to four digits, with optional spaces or
     * hyphens.
     */
    static final String VEHICLE_NUMBER = "(?i)[a-z]{2}[ -]?[0-9]{1,2}[ -]?[a-z]{0,3}[ -]?[0-9]{1,4}";

    private VehicleRoutes() {
    }

    static void register(Map<String, Handler> routes, Store store) {
        routes.put("/v1/list/user/vehicle", request -> ServiceRoutes.signedIn(store, request, user -> list(store, user)));
        routes.put("/v1/add/user/vehicle", request -> ServiceRoutes.signedIn(store, request, user -> save(store, request, user, null)));
        routes.put("/v1/edit/user/vehicle", request -> ServiceRoutes.signedIn(store, request, user -> {
            JsonObject vehicle = own(store, user, request.param("vehicle_id"));
            return vehicle == null ? ServiceRoutes.fail("Vehicle not found") : save(store, request, user, vehicle);
        }));
        routes.put("/v1/delete/user/vehicle", request -> ServiceRoutes.signedIn(store, request, user -> {
            JsonObject vehicle = own(store, user, request.param("vehicle_id"));
            if (vehicle == null) {
                return ServiceRoutes.fail("Vehicle not found");
            }
            store.list("vehicles").remove(vehicle);
            return BackendServer.answer(true, "Vehicle deleted successfully", null);
        }));
    }

    /** POST list/user/vehicle: the caller's vehicles; none is status false with a message. */
    static JsonObject list(Store store, JsonObject user) {
        JsonArray answer = new JsonArray();
        for (JsonElement element : store.list("vehicles")) {
            if (Store.string(user, "user_id").equals(Store.string(element.getAsJsonObject(), "user_id"))) {
                answer.add(element.deepCopy());
            }
        }
        if (answer.size() == 0) {
            return ServiceRoutes.fail("You have not added any vehicle yet");
        }
        return BackendServer.answer(true, "Vehicle list", answer);
    }

    /**
     * POST add/user/vehicle (vehicle == null) or edit/user/vehicle: refuses a missing type, make
     * or colour, an invalid vehicle number, or a number another vehicle already has; keeps the
     * photo when no new one is sent.
     */
    static JsonObject save(Store store, Request request, JsonObject user, JsonObject vehicle) {
        String type = ServiceRoutes.trimmed(request.param("vehicle_type"));
        String model = ServiceRoutes.trimmed(request.param("vehicle_model"));
        String color = ServiceRoutes.trimmed(request.param("vehicle_color"));
        String number = ServiceRoutes.trimmed(request.param("vehicle_number"));
        if (!type.equals("two_wheeler") && !type.equals("four_wheeler")) {
            return ServiceRoutes.fail("Please select vehicle type");
        }
        if (model.isEmpty()) {
            return ServiceRoutes.fail("Please enter vehicle make model");
        }
        if (color.isEmpty()) {
            return ServiceRoutes.fail("Please enter vehicle color");
        }
        if (!number.matches(VEHICLE_NUMBER)) {
            return ServiceRoutes.fail("Please enter valid vehicle number");
        }
        String key = number.replaceAll("[ -]", "").toUpperCase();
        for (JsonElement element : store.list("vehicles")) {
            JsonObject other = element.getAsJsonObject();
            if (other != vehicle && key.equals(Store.string(other, "vehicle_number").replaceAll("[ -]", "").toUpperCase())) {
                return ServiceRoutes.fail("This vehicle number is already registered");
            }
        }
        boolean add = vehicle == null;
        if (add) {
            vehicle = new JsonObject();
            vehicle.addProperty("id", String.valueOf(ServiceRoutes.nextNumber(store, "vehicles", 800)));
            vehicle.addProperty("user_id", Store.string(user, "user_id"));
            vehicle.addProperty("society_id", request.header("companyuid"));
            vehicle.addProperty("image_path", "");
            store.list("vehicles").add(vehicle);
        }
        vehicle.addProperty("vehicle_type", type);
        vehicle.addProperty("vehicle_model", model);
        vehicle.addProperty("vehicle_color", color);
        vehicle.addProperty("vehicle_number", number);
        if (!ServiceRoutes.trimmed(request.param("photo")).isEmpty()) {
            vehicle.addProperty("image_path", store.keepImage("vehicles", request.param("photo")));
        }
        return BackendServer.answer(true, add ? "Vehicle added successfully" : "Vehicle updated successfully", null);
    }

    /** The caller's vehicle of that id, or null. */
    static JsonObject own(Store store, JsonObject user, String vehicleId) {
        JsonObject vehicle = store.find("vehicles", "id", vehicleId);
        return vehicle != null && Store.string(user, "user_id").equals(Store.string(vehicle, "user_id")) ? vehicle : null;
    }
}
