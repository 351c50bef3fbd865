// Stand-in for the app's real server, which can't be had: a small loopback HTTP server that
// answers the app's requests from in-memory data (see BackendServer).
package com.briteria.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Routes about the companies a user works in.
 * <p>
 * POST /v1/my/working/company/list (SplashActivity on api.company.example, UserActivity on
 * api.deskhub.example; no params). Read by the app as OfficeListResponse:
 * <ul>
 * <li>no signed-in user: status true and no "data" key, so Splash opens the login form;</li>
 * <li>a user with companies: status true, data = the companies with the EmployeeModel /
 * CompanyModel keys;</li>
 * <li>a user with none: status false, "No flat has been assigned to you at this time", which
 * Splash answers by opening MyOfficesActivity; when the request names a company (the companyuid
 * header of a user who worked in one, as UserActivity sends it), "No flat assigned to this
 * resident!", which UserActivity answers by opening MyOfficesActivity.</li>
 * </ul>
 */
final class CompanyRoutes {

    static final String NO_COMPANY = "No flat has been assigned to you at this time";
    static final String NO_COMPANY_LEFT = "No flat assigned to this resident!";

    private CompanyRoutes() {
    }

    static void register(Map<String, Handler> routes, Store store) {
        routes.put("/v1/my/working/company/list", request -> workingCompanyList(store, request));
    }

    static JsonObject workingCompanyList(Store store, Request request) {
        JsonObject user = store.caller(request);
        if (user == null) {
            return BackendServer.answer(true, "No user is signed in", null);
        }
        JsonArray companies = store.companiesOf(user);
        if (companies.size() == 0) {
            String company = request.header("companyuid");
            return BackendServer.answer(false, company == null || company.isEmpty() ? NO_COMPANY : NO_COMPANY_LEFT, null);
        }
        return BackendServer.answer(true, "Company list", companies);
    }
}
