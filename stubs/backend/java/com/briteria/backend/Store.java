// Stand-in for the app's real server, which can't be had: a small loopback HTTP server that
// answers the app's requests from in-memory data (see BackendServer).
package com.briteria.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * The stand-in server's state, loaded from the files of stubs/backend/data and kept in memory (changes are not written
 * back). The file is one JSON object of named lists ("companies", "users", ...); later work adds
 * lists such as offices or visitors by adding them to the file and reading them with
 * {@link #list(String)} and {@link #find(String, String, String)}.
 * <p>
 * A user holds user_id, name, mobile_number, email, password, auth_token, device_token and
 * "companies": memberships of {company_uid, user_type, status, is_owner}. A company holds its
 * settings under the app's CompanyModel / EmployeeModel JSON keys.
 * <p>
 * Its methods lock this object, and the server runs every handler holding the same lock, so a
 * handler sees and changes the state alone.
 */
public final class Store {

    /** The text of the app's R.string.invalid_user_request, on which the screens log out. */
    public static final String INVALID_USER = "Invalid user request";

    private final JsonObject data;
    private final Map<String, String> otps = new HashMap<>();
    /** The images the app sent, by the path at which the server answers them. */
    private final Map<String, byte[]> images = new HashMap<>();
    /** The server's own address, http://&lt;loopback&gt;:&lt;port&gt;, set when it starts listening. */
    private String address = "";
    private final SecureRandom random = new SecureRandom();

    Store(JsonObject data) {
        this.data = data;
    }

    /**
     * Loads one data file, or every *.json file of a folder in name order, each one JSON object
     * of named lists; the lists of the same name are joined.
     */
    public static Store load(Path file) throws IOException {
        JsonObject data = new JsonObject();
        List<Path> files = new ArrayList<>();
        if (Files.isDirectory(file)) {
            try (Stream<Path> found = Files.list(file)) {
                found.filter(path -> path.toString().endsWith(".json")).sorted().forEach(files::add);
            }
        } else {
            files.add(file);
        }
        for (Path path : files) {
            try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                for (Map.Entry<String, JsonElement> list : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                    if (!list.getValue().isJsonArray()) {
                        continue; // a comment
                    }
                    if (!data.has(list.getKey())) {
                        data.add(list.getKey(), new JsonArray());
                    }
                    data.getAsJsonArray(list.getKey()).addAll(list.getValue().getAsJsonArray());
                }
            }
        }
        return new Store(data);
    }

    /** The named list, created empty when the data has none. */
    public synchronized JsonArray list(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    /** The first object in the named list whose string field key equals value, or null. */
    public synchronized JsonObject find(String list, String key, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (JsonElement element : list(list)) {
            JsonObject item = element.getAsJsonObject();
            if (value.equals(string(item, key))) {
                return item;
            }
        }
        return null;
    }

    /** The user whose auth_token is the request's Authorization header, or null for a stale session. */
    public synchronized JsonObject sessionUser(Request request) {
        return find("users", "auth_token", request.header("Authorization"));
    }

    /**
     * The signed-in user who sent the request: the one whose auth_token is the Authorization
     * header, otherwise the one whose user_id is the logged_user_id header; null for none.
     */
    public synchronized JsonObject caller(Request request) {
        JsonObject user = sessionUser(request);
        if (user == null) {
            user = find("users", "user_id", request.header("logged_user_id"));
        }
        return user;
    }

    /** The user's membership of the company, or null when the user does not work there. */
    public synchronized JsonObject membership(JsonObject user, String companyUid) {
        if (companyUid == null || !user.has("companies")) {
            return null;
        }
        for (JsonElement element : user.getAsJsonArray("companies")) {
            JsonObject membership = element.getAsJsonObject();
            if (companyUid.equals(string(membership, "company_uid"))) {
                return membership;
            }
        }
        return null;
    }

    /**
     * The user's companies as the app reads them: each company's settings with the user's
     * membership fields (user_type, status, ...) laid over them.
     */
    public synchronized JsonArray companiesOf(JsonObject user) {
        JsonArray answer = new JsonArray();
        if (!user.has("companies")) {
            return answer;
        }
        for (JsonElement element : user.getAsJsonArray("companies")) {
            JsonObject membership = element.getAsJsonObject();
            JsonObject company = find("companies", "company_uid", string(membership, "company_uid"));
            if (company == null) {
                continue;
            }
            JsonObject entry = company.deepCopy();
            for (Map.Entry<String, JsonElement> field : membership.entrySet()) {
                entry.add(field.getKey(), field.getValue().deepCopy());
            }
            answer.add(entry);
        }
        return answer;
    }

    synchronized void setAddress(String address) {
        this.address = address;
    }

    /**
     * Keeps an image the app sent (its bytes in Base64, as HelperMethod.getStringImage sends a
     * photo) and returns the URL on this server at which a GET answers those bytes.
     */
    public synchronized String keepImage(String folder, String base64) {
        String path = "/images/" + folder + "/" + (images.size() + 1) + ".jpg";
        images.put(path, Base64.getMimeDecoder().decode(base64));
        return address + path;
    }

    /** The bytes of the image kept at this path, or null. */
    synchronized byte[] image(String path) {
        return images.get(path);
    }

    /**
     * Makes a random 6-digit OTP for the mobile number, remembers it (replacing any earlier one)
     * and writes it to the log, which is where a run reads the OTP it was "sent".
     */
    public synchronized String issueOtp(String mobile) {
        String otp = String.format("%06d", random.nextInt(1000000));
        otps.put(mobile, otp);
        System.out.println("OTP for " + mobile + ": " + otp);
        return otp;
    }

    /** The last OTP issued for the mobile number, or null; tests read it here instead of the log. */
    public synchronized String lastOtp(String mobile) {
        return otps.get(mobile);
    }

    /** Whether otp is the last one issued for the mobile number. */
    public synchronized boolean checkOtp(String mobile, String otp) {
        return otp != null && otp.equals(otps.get(mobile));
    }

    /** The string value of the field, or null when it is missing or JSON null. */
    public static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** The value, or "" for null. */
    public static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
