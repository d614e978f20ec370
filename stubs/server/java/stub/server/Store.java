/*
 * Stand-in for the app's company server, for the tests and the start command: the in-memory tables
 * (rows of field -> value text) and the reader of the seed file (stubs/server/seed.txt).
 */
package stub.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class Store {
    private final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();

    /** Reads "table|field=value|..." lines; '#' lines and blank lines are skipped. */
    static Store load(Path seed) throws IOException {
        Store s = new Store();
        int n = 0;
        for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            n++;
            if (line.isBlank() || line.trim().startsWith("#")) continue;
            String[] parts = line.split("\\|", -1);
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 1; i < parts.length; i++) {
                int eq = parts[i].indexOf('=');
                if (eq < 0) throw new IOException(seed + ":" + n + ": no '=' in \"" + parts[i] + "\"");
                String k = parts[i].substring(0, eq).trim(), v = parts[i].substring(eq + 1).trim();
                row.put(k, v);
            }
            s.table(parts[0].trim()).add(row);
        }
        return s;
    }

    List<Map<String, String>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    List<Map<String, String>> where(String table, Predicate<Map<String, String>> p) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : table(table)) if (p.test(r)) out.add(r);
        return out;
    }

    /** First row whose field equals value (exactly, or ignoring case), or null. */
    Map<String, String> find(String table, String field, String value, boolean ignoreCase) {
        for (Map<String, String> r : table(table)) {
            String v = r.get(field);
            if (v != null && (ignoreCase ? v.equalsIgnoreCase(value) : v.equals(value))) return r;
        }
        return null;
    }

    Map<String, String> find(String table, String field, String value) {
        return find(table, field, value, false);
    }

    /** Next integer id of a table: one more than the largest numeric value of the field. */
    String nextId(String table, String field) {
        long max = 0;
        for (Map<String, String> r : table(table)) {
            try { max = Math.max(max, Long.parseLong(r.getOrDefault(field, "0"))); } catch (NumberFormatException ignored) { }
        }
        return String.valueOf(max + 1);
    }

    Map<String, String> insert(String table, Map<String, String> row) {
        table(table).add(row);
        return row;
    }

    /** Copies of a table's rows, for the tests. */
    List<Map<String, String>> copy(String table) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : table(table)) out.add(new LinkedHashMap<>(r));
        return out;
    }
}
