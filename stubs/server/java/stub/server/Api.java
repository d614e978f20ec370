/*
 * Stand-in for the app's company server, for the tests and the start command: one method per
 * endpoint (file name), each reading and writing the Store and computing its reply from the data.
 * Replies are a bare JSON array or a bare word, as the app's callers read them (see
 * ../shared/api.md).
 */
package stub.server;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Api {
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH);
    static final DateTimeFormatter LONG_DATE = DateTimeFormatter.ofPattern("MMMM dd, yyyy", Locale.ENGLISH);
    /** Plausible body temperature: MIN_TEMP <= t < MAX_TEMP (the app itself refuses 40 and above). */
    static final double MIN_TEMP = 34.0, MAX_TEMP = 40.0;

    private final Store db;
    private final Map<String, String> p;

    private Api(Store db, Map<String, String> params) { this.db = db; this.p = params; }

    /** Reply for one endpoint file name, or null when there is no such endpoint (404). */
    static String call(Store db, String name, Map<String, String> params) {
        Api a = new Api(db, params);
        switch (name) {
            case "validateUser.php": return a.validateUser();
            case "getVersion.php": return a.setting("version");
            case "getMobileMaintenance.php": return a.setting("maintenance");
            case "getMessages.php": return a.getMessages();
            case "getImageStatusTemp.php": return a.getImageStatus();
            case "setLocation.php": return a.setLocation();
            case "getRecords.php": return a.getRecords();
            case "getBadge.php": return a.getBadge();
            case "getCurrentDate.php": return LocalDate.now().format(LONG_DATE);
            case "getContacts.php": return a.list("contact", "fldContactName", "fldContactNumber", "fldLocalNumber");
            case "getHealthChecklist.php": return a.questions("EN");
            case "getHealthChecklistJV.php": return a.questions("JP");
            case "getVaccineList.php": return a.getVaccineList();
            case "getVaccineSurvey.php": return a.list("survey", "fldNumber", "fldSurvey", "ID");
            case "updateVaccineStatus.php": return a.updateVaccineStatus();
            case "getPUM.php": return a.getPUM();
            case "getTerminalList.php": return a.getTerminalList();
            case "getAPEmployees.php": return a.getAPEmployees();
            case "setAPTemp.php": return a.setAPTemp();
            case "setAPChecklist.php": return a.setAPChecklist();
            case "izanagi.php": return a.list("division", "fldDivisionName", "ID");
            case "izanami.php": return a.children("department", "fldDivisionID", "DIVISION", "fldDepartmentName", "ID");
            case "getSection.php": return a.children("section", "fldDepartmentID", "DEPARTMENT", "fldSectionName", "ID");
            case "getPosition.php": return a.list("position", "fldPositionName");
            case "getAgency.php": return a.list("agency", "fldAgencyName", "ID");
            case "getProvince.php": return a.list("province", "fldProvinceName", "fldProvinceCode");
            case "genjutsu.php": return a.children("city", "fldProvinceCode", "PROVINCE", "fldCityName", "fldCityCode");
            case "taijutsu.php": return a.children("barangay", "fldCityCode", "CITY", "fldBarangayName", "fldBarangayCode");
            case "rinneRebirth.php": return a.signUp();
            case "changePassword.php": return a.changePassword();
            case "getAPUser.php": return a.getAPUser();
            case "getAPHealth.php": return a.getAPHealth();
            case "getTrip.php": return a.getTrip();
            case "getPassenger.php": return a.getPassenger();
            case "loadEmployee.php": return a.loadEmployee();
            case "manuaLinputEmployee.php": return a.manualInput();
            case "unloadEmployee.php": return a.unloadEmployee();
            case "dispatchBus.php": return a.dispatchBus();
            case "endTrip.php": return a.endTrip();
            default: return null;
        }
    }

    // ---- login, settings, messages -------------------------------------------------------------

    private String validateUser() {
        Map<String, String> e = employee(arg("idnumber"));
        if (e == null || !e.get("fldPassword").equals(p.getOrDefault("password", ""))) return "[]";
        return json(pick(e, "fldIDnumber", "fldLastName", "fldFirstName", "fldMiddleName", "fldContactNumber",
                "fldDepartment", "fldPosition", "fldAdmin", "CENSORED", "fldPassword", "LIMITEDEDITION"));
    }

    private String setting(String key) { return db.table("settings").get(0).getOrDefault(key, ""); }

    private String getImageStatus() {
        return json(pick(db.table("settings").get(0), "fldImage1", "fldImage2", "fldImage3", "fldImage4"));
    }

    private String getMessages() {
        String id = arg("IDNUMBER");
        List<Map<String, String>> ms = db.where("message",
                m -> m.get("fldIDNumber").equalsIgnoreCase("ALL") || m.get("fldIDNumber").equals(id));
        ms.sort(Comparator.comparing((Map<String, String> m) -> m.get("fldDateTime"))
                .thenComparingLong(m -> Long.parseLong(m.get("fldID"))).reversed());
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, String> m : ms) out.add(pick(m, "fldID", "fldTitle", "fldBody", "adminName", "fldDateTime"));
        return json(out);
    }

    // ---- records: location, temperature, checklist -----------------------------------------------

    /** Location alone: "1". Temperature: "0" location not authorized, "2" out of range, else "1". Checklist: "1". "0" when refused. */
    private String setLocation() {
        Map<String, String> e = employee(arg("IDNUMBER"));
        if (e == null) return "0";
        String mode = arg("MODE").isEmpty() ? "MOBILE" : arg("MODE");
        if (p.containsKey("HEALTHCHECK") || p.containsKey("HEALTHRESULT")) {
            return addChecklist(e, mode) ? "1" : "0";
        }
        String loc = arg("EMPLOCATION");
        if (p.containsKey("EMPTEMP")) {
            if (!authorized(loc)) return "0";
            if (!plausible(arg("EMPTEMP"))) return "2";
            addRecord(e, canonical(loc), arg("EMPTEMP"), mode);
            return "1";
        }
        if (loc.isEmpty()) return "0";
        addRecord(e, loc, "0", mode);
        return "1";
    }

    /** Access point temperature: "1" stored and today's checklist done, "0" stored and checklist due, "-1" refused. */
    private String setAPTemp() {
        Map<String, String> e = employee(arg("IDNUMBER"));
        String loc = arg("EMPLOCATION");
        if (e == null || !authorized(loc) || !plausible(arg("EMPTEMP"))) return "-1";
        addRecord(e, canonical(loc), arg("EMPTEMP"), "AP");
        return latestChecklist(e.get("fldIDnumber"), true) != null ? "1" : "0";
    }

    /** Access point checklist: "1" stored and today's temperature done, "0" stored and temperature due, "-1" refused. */
    private String setAPChecklist() {
        Map<String, String> e = employee(arg("IDNUMBER"));
        if (e == null || !addChecklist(e, "AP")) return "-1";
        return tempsToday(e.get("fldIDnumber")).isEmpty() ? "0" : "1";
    }

    private String getRecords() {
        String id = arg("idnumber"), date = arg("date").isEmpty() ? LocalDate.now().toString() : arg("date");
        List<Map<String, String>> rs = db.where("record",
                r -> r.get("fldIDNumber").equals(id) && r.get("fldDateTime").startsWith(date));
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = rs.size() - 1; i >= 0; i--) out.add(pick(rs.get(i), "fldDateTime", "fldLocation", "fldTemperature"));
        return json(out);
    }

    private String getBadge() {
        Map<String, String> e = employee(arg("IDNUMBER"));
        if (e == null) return "[]";
        String id = e.get("fldIDnumber");
        List<Map<String, String>> temps = tempsToday(id);
        Map<String, String> t = temps.isEmpty() ? null : temps.get(temps.size() - 1);
        Map<String, String> c = latestChecklist(id, true);
        int vs = intOf(e.get("fldVaccineStatus"));
        Map<String, String> v = vs >= 2 ? db.find("vaccine", "ID", e.getOrDefault("fldVaccineID", "0")) : null;
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("fldIDnumber", id);
        row.put("fldTemp", t == null ? "-1" : t.get("fldTemperature"));
        row.put("tempDate", t == null ? null : clock(t.get("fldDateTime")));
        row.put("fldResult", c == null ? "-1" : exposure(c) ? "2" : "1");
        row.put("checklistDate", c == null ? null : clock(c.get("fldDateTime")));
        row.put("pumStatus", underMonitoring(id) ? "1" : "0");
        row.put("VaccineStatus", vs);
        row.put("VaccineName", v == null ? null : v.get("fldVaccineName"));
        return json(List.of(row));
    }

    private String getAPUser() {
        Map<String, String> e = employee(arg("IDNUMBER"));
        if (e == null) return "[]";
        Map<String, Object> row = pick(e, "fldIDnumber", "fldFirstName", "fldLastName");
        row.put("BadgeCount", String.valueOf(tempsToday(e.get("fldIDnumber")).size()));
        return json(List.of(row));
    }

    private String getAPHealth() {
        Map<String, String> e = employee(arg("IDNUMBER"));
        Map<String, String> c = e == null ? null : latestChecklist(e.get("fldIDnumber"), false);
        if (c == null) return "[]";
        String[] ids = c.get("HEALTHCHECK").split(","), ans = c.get("HEALTHRESULT").split(",");
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            Map<String, String> q = db.find("question", "fldID", ids[i]);
            out.add(row("fldID", ids[i], "fldQuestion", q == null ? "" : q.get("fldQuestion"), "fldAnswer", ans[i]));
        }
        return json(out);
    }

    private String getPUM() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, String> e : db.table("employee")) {
            String id = e.get("fldIDnumber");
            if (!underMonitoring(id)) continue;
            List<Map<String, String>> cs = checklists(id);
            int first = cs.size() - 1;
            while (first > 0 && exposure(cs.get(first - 1))) first--;
            Map<String, String> last = cs.get(cs.size() - 1);
            List<String> exposed = new ArrayList<>();
            String[] ids = last.get("HEALTHCHECK").split(","), ans = last.get("HEALTHRESULT").split(",");
            for (int i = 0; i < ids.length; i++) {
                if (!ans[i].equals("1")) continue;
                Map<String, String> q = db.find("question", "fldID", ids[i]);
                exposed.add(q == null ? ids[i] : q.get("fldNumber"));
            }
            Map<String, String> dept = db.find("department", "ID", e.getOrDefault("fldDepartment", ""));
            Map<String, String> sec = db.find("section", "ID", e.getOrDefault("fldSection", ""));
            out.add(row("fldIDNumber", id, "empName", fullName(e),
                    "departmentName", dept == null ? "" : dept.get("fldDepartmentName"),
                    "sectionName", sec == null ? "" : sec.get("fldSectionName"),
                    "empContact", e.getOrDefault("fldContactNumber", ""), "cityName", e.getOrDefault("fldCity", ""),
                    "fldRecommendation", "Consult EHS and stay home while under monitoring",
                    "fldRemarks", "Declared exposure on question " + String.join(", ", exposed),
                    "fldDateRegistered", cs.get(first).get("fldDateTime"), "fldDateUpdated", last.get("fldDateTime")));
        }
        return json(out);
    }

    // ---- gate monitoring ---------------------------------------------------------------------------

    private String getTerminalList() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, String> t : db.table("terminal")) {
            Set<String> ids = new HashSet<>();
            for (Map<String, String> r : apToday(t.get("fldLocation"))) ids.add(r.get("fldIDNumber"));
            Map<String, Object> row = pick(t, "fldID", "fldLocation", "remarks");
            row.put("cnt", String.valueOf(ids.size()));
            out.add(row);
        }
        return json(out);
    }

    /** fldHealthCheck: "1" no exposure, "2" exposure, "0" no checklist today. */
    private String getAPEmployees() {
        List<Map<String, String>> rs = apToday(arg("TERMINALLOCATION"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = rs.size() - 1; i >= 0; i--) {
            Map<String, String> r = rs.get(i), e = employee(r.get("fldIDNumber"));
            Map<String, String> c = latestChecklist(r.get("fldIDNumber"), true);
            out.add(row("FULLNAME", fullName(e), "AgencyName", agencyName(e), "fldIDNumber", r.get("fldIDNumber"),
                    "fldTemperature", r.get("fldTemperature"), "fldHealthCheck", c == null ? "0" : exposure(c) ? "2" : "1",
                    "TIME", clock(r.get("fldDateTime"))));
        }
        return json(out);
    }

    // ---- vaccine ------------------------------------------------------------------------------------

    private String getVaccineList() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, String> v : db.table("vaccine"))
            out.add(row("ID", intOf(v.get("ID")), "fldVaccineName", v.get("fldVaccineName")));
        return json(out);
    }

    /** "1" stored; "-1" unknown employee, status outside 1..3, or status 2/3 without an existing vaccine ID. */
    private String updateVaccineStatus() {
        Map<String, String> e = employee(arg("IDNUMBER"));
        int status = intOf(arg("VACCINESTATUS"));
        if (e == null || status < 1 || status > 3) return "-1";
        Map<String, String> v = db.find("vaccine", "ID", String.valueOf(intOf(arg("VACCINENAME"))));
        if (status >= 2 && v == null) return "-1";
        e.put("fldVaccineStatus", String.valueOf(status));
        e.put("fldVaccineID", status == 1 ? "0" : v.get("ID"));
        e.put("fldVaccineDate", now());
        return "1";
    }

    // ---- accounts -----------------------------------------------------------------------------------

    /** "1" made with password 12345; "0" ID exists (any case), holds ':' or a required field is empty or unknown. */
    private String signUp() {
        String id = arg("IDNUMBER");
        String[] required = {"IDNUMBER", "AGENCYID", "DIVID", "DEPTID", "SECID", "POSITION", "LN", "FN",
                "PROVINCE", "CITY", "BRGY", "CONTACT", "GENDER"};
        for (String k : required) if (arg(k).isEmpty() || arg(k).startsWith("Set ")) return "0";
        if (id.contains(":") || employeeAnyCase(id) != null) return "0";
        if (db.find("agency", "ID", arg("AGENCYID")) == null || db.find("division", "ID", arg("DIVID")) == null
                || db.find("department", "ID", arg("DEPTID")) == null || db.find("section", "ID", arg("SECID")) == null) return "0";
        Map<String, String> e = new LinkedHashMap<>();
        e.put("fldIDnumber", id);
        e.put("fldPassword", "12345");
        e.put("fldLastName", arg("LN"));
        e.put("fldFirstName", arg("FN"));
        e.put("fldMiddleName", arg("MN"));
        e.put("fldContactNumber", arg("CONTACT"));
        e.put("fldAgency", arg("AGENCYID"));
        e.put("fldDivision", arg("DIVID"));
        e.put("fldDepartment", arg("DEPTID"));
        e.put("fldSection", arg("SECID"));
        e.put("fldPosition", arg("POSITION"));
        e.put("fldAdmin", "0");
        e.put("CENSORED", "0");
        e.put("LIMITEDEDITION", "0");
        e.put("fldProvince", arg("PROVINCE"));
        e.put("fldCity", arg("CITY"));
        e.put("fldBarangay", arg("BRGY"));
        e.put("fldStreet", arg("STREET"));
        e.put("fldGender", arg("GENDER"));
        e.put("fldVaccineStatus", "0");
        e.put("fldVaccineID", "0");
        e.put("fldDateRegistered", now());
        db.insert("employee", e);
        return "1";
    }

    private String changePassword() {
        Map<String, String> e = employee(arg("idnumber"));
        String pw = p.getOrDefault("password", ""), next = p.getOrDefault("newpassword", "");
        if (e == null || !e.get("fldPassword").equals(pw) || next.isBlank()) return "0";
        e.put("fldPassword", next);
        return "1";
    }

    // ---- bus trips -------------------------------------------------------------------------------

    private String getTrip() {
        Map<String, String> bus = db.find("bus", "fldBusQR", arg("BUSQR"), true);
        if (bus == null) return "[]";
        Map<String, String> trip = null;
        for (Map<String, String> t : db.table("trip"))
            if (t.get("fldBusQR").equals(bus.get("fldBusQR")) && t.get("fldStatus").equals("OPEN")) trip = t;
        if (trip == null) {
            trip = new LinkedHashMap<>();
            trip.put("MAINTRIPID", db.nextId("trip", "MAINTRIPID"));
            trip.put("fldBusQR", bus.get("fldBusQR"));
            trip.put("fldIncharge", arg("INCHARGE"));
            trip.put("fldStatus", "OPEN");
            trip.put("fldDateStarted", now());
            db.insert("trip", trip);
        }
        return json(List.of(row("MAINTRIPID", trip.get("MAINTRIPID"), "BusAffiliate", bus.get("BusAffiliate"))));
    }

    /** FULLNAME (and contact, agency) null for a typed name; TimeCount "1" not yet dispatched, "0" dispatched. */
    private String getPassenger() {
        String trip = arg("tripid");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, String> r : db.where("passenger", r -> r.get("fldTripID").equals(trip))) {
            Map<String, String> e = r.get("fldTyped").equals("1") ? null : employee(r.get("fldEmpID"));
            out.add(row("FULLNAME", e == null ? null : fullName(e), "ContactNumero", e == null ? null : e.get("fldContactNumber"),
                    "AgencyName", e == null ? null : agencyName(e), "fldEmpID", r.get("fldEmpID"),
                    "TimeCount", r.get("fldDispatched").equals("1") ? "0" : "1",
                    "fldTimeIn", r.get("fldTimeIn"), "fldIncharge", r.get("fldIncharge")));
        }
        return json(out);
    }

    /** Scan: "[]" when the trip is not open, the ID is unknown or already on the trip; else the added row. */
    private String loadEmployee() {
        Map<String, String> trip = openTrip(arg("TRIPID"));
        Map<String, String> e = employee(arg("IDNUMBER"));
        if (trip == null || e == null || onTrip(trip, e.get("fldIDnumber"))) return "[]";
        Map<String, String> r = addPassenger(trip, e.get("fldIDnumber"), false, arg("INCHARGE"));
        return json(List.of(row("fldFullName", fullName(e), "fldContactNumber", e.get("fldContactNumber"),
                "Agency", agencyName(e), "fldIDnumber", e.get("fldIDnumber"), "TimeIn", r.get("fldTimeIn"),
                "InCharge", r.get("fldIncharge"))));
    }

    /**
     * Typed entry: an employee ID (any case) is added as loadEmployee does (key "Incharge"); anything
     * else is added as a typed name, and that reply holds exactly six ':' (five keys, one in the time).
     * "[]" when the trip is not open, the text is empty or already on the trip (ignoring case).
     */
    private String manualInput() {
        Map<String, String> trip = openTrip(arg("tripid"));
        String input = arg("idnumber");
        if (trip == null || input.isEmpty() || onTrip(trip, input)) return "[]";
        Map<String, String> e = employeeAnyCase(input);
        if (e != null) {
            if (onTrip(trip, e.get("fldIDnumber"))) return "[]";
            Map<String, String> r = addPassenger(trip, e.get("fldIDnumber"), false, arg("incharge"));
            return json(List.of(row("fldFullName", fullName(e), "fldContactNumber", e.get("fldContactNumber"),
                    "Agency", agencyName(e), "fldIDnumber", e.get("fldIDnumber"), "TimeIn", r.get("fldTimeIn"),
                    "Incharge", r.get("fldIncharge"))));
        }
        Map<String, String> r = addPassenger(trip, input, true, arg("incharge").replace(":", ""));
        return json(List.of(row("fldID", r.get("fldID"), "fldTripID", r.get("fldTripID"), "fldTimeIn", r.get("fldTimeIn"),
                "fldIncharge", r.get("fldIncharge"), "fldType", "typed")));
    }

    private String unloadEmployee() {
        Map<String, String> trip = openTrip(arg("TRIPID"));
        String id = arg("IDNUMBER");
        if (trip == null) return "0";
        boolean removed = db.table("passenger").removeIf(
                r -> r.get("fldTripID").equals(trip.get("MAINTRIPID")) && r.get("fldEmpID").equalsIgnoreCase(id));
        return removed ? "1" : "0";
    }

    private String dispatchBus() {
        Map<String, String> trip = openTrip(arg("MAINTRIPID"));
        if (trip == null) return "0";
        for (Map<String, String> r : db.table("passenger"))
            if (r.get("fldTripID").equals(trip.get("MAINTRIPID"))) r.put("fldDispatched", "1");
        trip.put("fldBusLocation", arg("BUSLOCATION"));
        trip.put("fldDateDispatched", now());
        return "1";
    }

    private String endTrip() {
        Map<String, String> trip = openTrip(arg("TRIPID"));
        if (trip == null) return "0";
        trip.put("fldStatus", "CLOSED");
        trip.put("fldEndedBy", arg("ENDTRIPINCHARGE"));
        trip.put("fldDateEnded", now());
        return "1";
    }

    // ---- lists -----------------------------------------------------------------------------------

    private String list(String table, String... fields) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, String> r : db.table(table)) out.add(pick(r, fields));
        return json(out);
    }

    /** Rows of a table whose parent field equals the parameter. */
    private String children(String table, String parentField, String param, String... fields) {
        String parent = arg(param);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, String> r : db.where(table, r -> parent.equals(r.get(parentField)))) out.add(pick(r, fields));
        return json(out);
    }

    private String questions(String lang) {
        List<Map<String, String>> qs = db.where("question", q -> q.get("lang").equals(lang));
        qs.sort(Comparator.comparingInt(q -> intOf(q.get("fldNumber"))));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, String> q : qs) out.add(pick(q, "fldNumber", "fldQuestion", "fldID"));
        return json(out);
    }

    // ---- helpers ---------------------------------------------------------------------------------

    private String arg(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }

    private Map<String, String> employee(String id) { return db.find("employee", "fldIDnumber", id == null ? "" : id.trim()); }

    private Map<String, String> employeeAnyCase(String id) { return db.find("employee", "fldIDnumber", id.trim(), true); }

    private static String fullName(Map<String, String> e) {
        return e == null ? "" : e.get("fldFirstName") + " " + e.get("fldLastName");
    }

    private String agencyName(Map<String, String> e) {
        Map<String, String> a = e == null ? null : db.find("agency", "ID", e.getOrDefault("fldAgency", ""));
        return a == null ? "" : a.get("fldAgencyName");
    }

    /** The terminals' locations and the seeded "location" rows, trimmed, ignoring case. */
    private boolean authorized(String loc) { return canonical(loc) != null; }

    /** The authorized location's name as seeded, or null. */
    private String canonical(String loc) {
        Map<String, String> r = db.find("terminal", "fldLocation", loc, true);
        if (r == null) r = db.find("location", "fldLocation", loc, true);
        return loc.isEmpty() || r == null ? null : r.get("fldLocation");
    }

    private static boolean plausible(String temp) {
        try {
            double t = Double.parseDouble(temp);
            return t >= MIN_TEMP && t < MAX_TEMP;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private void addRecord(Map<String, String> e, String loc, String temp, String mode) {
        db.insert("record", new LinkedHashMap<>(Map.of("fldID", db.nextId("record", "fldID"),
                "fldIDNumber", e.get("fldIDnumber"), "fldDateTime", now(), "fldLocation", loc,
                "fldTemperature", temp, "fldMode", mode)));
    }

    /** Stores HEALTHCHECK (question ids) with HEALTHRESULT (0 / 1 = exposure), same count, known ids. */
    private boolean addChecklist(Map<String, String> e, String mode) {
        String[] ids = arg("HEALTHCHECK").split(",", -1), ans = arg("HEALTHRESULT").split(",", -1);
        if (arg("HEALTHCHECK").isEmpty() || ids.length != ans.length) return false;
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ids[i].trim();
            ans[i] = ans[i].trim();
            if (db.find("question", "fldID", ids[i]) == null || !(ans[i].equals("0") || ans[i].equals("1"))) return false;
        }
        db.insert("checklist", new LinkedHashMap<>(Map.of("fldID", db.nextId("checklist", "fldID"),
                "fldIDNumber", e.get("fldIDnumber"), "fldDateTime", now(), "HEALTHCHECK", String.join(",", ids),
                "HEALTHRESULT", String.join(",", ans), "fldMode", mode)));
        return true;
    }

    /** An employee's checklists, oldest first (by time, then by the order stored). */
    private List<Map<String, String>> checklists(String id) {
        List<Map<String, String>> cs = db.where("checklist", c -> c.get("fldIDNumber").equals(id));
        cs.sort(Comparator.comparing(c -> c.get("fldDateTime")));
        return cs;
    }

    private Map<String, String> latestChecklist(String id, boolean todayOnly) {
        List<Map<String, String>> cs = checklists(id);
        Map<String, String> c = cs.isEmpty() ? null : cs.get(cs.size() - 1);
        return c == null || (todayOnly && !c.get("fldDateTime").startsWith(LocalDate.now().toString())) ? null : c;
    }

    private static boolean exposure(Map<String, String> c) {
        return Arrays.asList(c.get("HEALTHRESULT").split(",")).contains("1");
    }

    /** Under monitoring: the employee's latest checklist declares an exposure. */
    private boolean underMonitoring(String id) {
        Map<String, String> c = latestChecklist(id, false);
        return c != null && exposure(c);
    }

    /** Today's temperature records of an employee (mobile and access point), oldest first. */
    private List<Map<String, String>> tempsToday(String id) {
        String today = LocalDate.now().toString();
        return db.where("record", r -> r.get("fldIDNumber").equals(id) && r.get("fldDateTime").startsWith(today)
                && !r.get("fldTemperature").equals("0"));
    }

    /** Today's access point check-ins (setAPTemp) at a location, oldest first. */
    private List<Map<String, String>> apToday(String loc) {
        String today = LocalDate.now().toString();
        return db.where("record", r -> r.get("fldMode").equals("AP") && r.get("fldLocation").equalsIgnoreCase(loc.trim())
                && r.get("fldDateTime").startsWith(today));
    }

    private Map<String, String> openTrip(String id) {
        Map<String, String> t = db.find("trip", "MAINTRIPID", id);
        return t != null && t.get("fldStatus").equals("OPEN") ? t : null;
    }

    private boolean onTrip(Map<String, String> trip, String empId) {
        for (Map<String, String> r : db.table("passenger"))
            if (r.get("fldTripID").equals(trip.get("MAINTRIPID")) && r.get("fldEmpID").equalsIgnoreCase(empId.trim())) return true;
        return false;
    }

    private Map<String, String> addPassenger(Map<String, String> trip, String empId, boolean typed, String incharge) {
        LocalDateTime t = LocalDateTime.now();
        return db.insert("passenger", new LinkedHashMap<>(Map.of("fldID", db.nextId("passenger", "fldID"),
                "fldTripID", trip.get("MAINTRIPID"), "fldEmpID", empId, "fldTyped", typed ? "1" : "0",
                "fldTimeIn", t.format(CLOCK), "fldDateTime", t.format(STAMP), "fldIncharge", incharge,
                "fldDispatched", "0")));
    }

    private static String now() { return LocalDateTime.now().format(STAMP); }

    private static String clock(String stamp) { return LocalDateTime.parse(stamp, STAMP).format(CLOCK); }

    private static int intOf(String s) {
        try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return 0; }
    }

    // ---- tiny JSON writer --------------------------------------------------------------------------

    private static Map<String, Object> pick(Map<String, String> r, String... fields) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String f : fields) out.put(f, r.getOrDefault(f, ""));
        return out;
    }

    private static Map<String, Object> row(Object... kv) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) out.put((String) kv[i], kv[i + 1]);
        return out;
    }

    private static String json(Map<String, Object> one) { return json(List.of(one)); }

    /** A bare array of flat objects: strings quoted, numbers bare, null as null. */
    static String json(List<Map<String, Object>> rows) {
        StringBuilder sb = new StringBuilder("[");
        for (Map<String, Object> r : rows) {
            if (sb.length() > 1) sb.append(',');
            sb.append('{');
            boolean first = true;
            for (Map.Entry<String, Object> f : r.entrySet()) {
                if (!first) sb.append(',');
                first = false;
                str(sb, f.getKey()).append(':');
                Object v = f.getValue();
                if (v == null) sb.append("null");
                else if (v instanceof Number) sb.append(v);
                else str(sb, v.toString());
            }
            sb.append('}');
        }
        return sb.append(']').toString();
    }

    private static StringBuilder str(StringBuilder sb, String s) {
        sb.append('"');
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"');
    }
}
