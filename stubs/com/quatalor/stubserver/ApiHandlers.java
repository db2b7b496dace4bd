/*
 * Part of the stand-in server (see StubServer): the consumer API calls and the Google Maps place
 * calls that ConsumerAPIClientImp makes, each done from its input.
 * - POST /mappings: each page field's autocomplete hint, name, id and label (lower-cased, letters
 *   and digits only) is matched against the leaf elements of the shipped schema
 *   (src/main/res/raw/fillr_schema.xsd, read from the working directory): a leaf's name, its
 *   parent's name followed by it, or its parent's name when it is the parent's only leaf (a date
 *   or month-year group is a leaf too). The
 *   fields come back with "param" set to the first matching path ("ignore" when none) and "params"
 *   to all of them (a field that fits an email and a mobile number offers both), with the fill_id
 *   and the page's domain. No sdk.dev_key: 401; no field mapped: 450 NO_FIELDS.
 * - POST /address/parse: splits {"address"} into unit, street number and name, suburb, state,
 *   postcode and country ({"components": [{"param", "value"}]}).
 * - GET /maps/api/place/autocomplete/json?input= and /place/details/json?placeid=: one prediction
 *   whose place_id encodes the input, and the address_components of its parse.
 * - POST /fill/performance: answers how many entries it received.
 */
package com.quatalor.stubserver;

import com.quatalor.core.apiclientv2.ConsumerClientException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ApiHandlers {

    static final String SCHEMA_FILE = "src/main/res/raw/fillr_schema.xsd";
    private static final String XS = "http://www.w3.org/2001/XMLSchema";
    private static final String MAPS = "/maps/api";
    private static final Pattern STREET = Pattern.compile("^(?:(\\w+)/)?(\\d+\\w?)\\s+(.+)$");
    private static final Pattern LOCALITY = Pattern.compile("^(.*?)(?:\\s+([A-Z]{2,3}))?(?:\\s+(\\S*\\d\\S*))?$");
    private static final String[][] GOOGLE_TYPES = {{"UnitNumber", "subpremise"}, {"StreetNumber", "street_number"},
            {"StreetName", "route"}, {"Suburb", "locality"}, {"AdministrativeArea", "administrative_area_level_1"},
            {"PostalCode", "postal_code"}, {"Country", "country"}};

    private ApiHandlers() {
    }

    private interface Handler {
        JSONObject handle(HttpExchange exchange) throws IOException, JSONException, Failure;
    }

    /** An answer with a status other than 200. */
    private static final class Failure extends Exception {
        final int code;
        final String error;

        Failure(int code, String error) {
            this.code = code;
            this.error = error;
        }
    }

    static void register(HttpServer server) {
        List<String> paths;
        try (InputStream in = new FileInputStream(SCHEMA_FILE)) {
            paths = schemaPaths(in);
        } catch (IOException | XMLStreamException e) {
            paths = new ArrayList<>();
        }
        final List<String> schema = paths;
        context(server, "/mappings", exchange -> mappings(body(exchange), schema));
        context(server, "/fill/performance", exchange -> new JSONObject().put("result", "received " + body(exchange).length() + " entries"));
        context(server, "/address/parse", exchange -> {
            JSONObject request = body(exchange);
            JSONArray components = new JSONArray();
            for (Map.Entry<String, String> part : parse(request.optString("address")).entrySet()) {
                components.put(new JSONObject().put("param", part.getKey()).put("value", part.getValue()));
            }
            return new JSONObject().put("components", components).putOpt("domain", request.opt("domain"));
        });
        context(server, MAPS + "/place/autocomplete/json", exchange -> {
            String input = query(exchange, "input");
            JSONArray predictions = new JSONArray();
            if (!parse(input).isEmpty()) {
                String placeId = Base64.getUrlEncoder().encodeToString(input.getBytes(StandardCharsets.UTF_8));
                predictions.put(new JSONObject().put("place_id", placeId).put("description", input.trim()));
            }
            return new JSONObject().put("predictions", predictions).put("status", predictions.length() > 0 ? "OK" : "ZERO_RESULTS");
        });
        context(server, MAPS + "/place/details/json", exchange -> {
            String address = new String(Base64.getUrlDecoder().decode(query(exchange, "placeid")), StandardCharsets.UTF_8);
            Map<String, String> parts = parse(address);
            JSONArray components = new JSONArray();
            for (String[] type : GOOGLE_TYPES) {
                if (parts.containsKey(type[0])) {
                    components.put(new JSONObject().put("long_name", parts.get(type[0])).put("short_name", parts.get(type[0]))
                            .put("types", new JSONArray().put(type[1])));
                }
            }
            JSONObject result = new JSONObject().put("address_components", components).put("formatted_address", address.trim());
            return new JSONObject().put("result", result).put("status", "OK");
        });
    }

    /**
     * The dot-joined paths of the leaf xs:element names of an .xsd, by their nesting, in document
     * order; a date or month-year group counts as a leaf too, as a page may ask for it whole.
     */
    static List<String> schemaPaths(InputStream xsd) throws XMLStreamException {
        List<String> leaves = new ArrayList<>();
        Deque<String> path = new ArrayDeque<>();
        Deque<Boolean> hasChild = new ArrayDeque<>();
        XMLStreamReader reader = XMLInputFactory.newInstance().createXMLStreamReader(xsd);
        while (reader.hasNext()) {
            int event = reader.next();
            boolean element = (event == XMLStreamReader.START_ELEMENT || event == XMLStreamReader.END_ELEMENT)
                    && XS.equals(reader.getNamespaceURI()) && "element".equals(reader.getLocalName());
            if (element && event == XMLStreamReader.START_ELEMENT) {
                if (!hasChild.isEmpty()) {
                    hasChild.pop();
                    hasChild.push(true);
                }
                path.addLast(reader.getAttributeValue(null, "name"));
                hasChild.push(false);
                String type = reader.getAttributeValue("urn:quatalor:profile-schema", "type");
                if ("date".equals(type) || "monthyear".equals(type)) {
                    leaves.add(String.join(".", path));
                }
            } else if (element) {
                if (!hasChild.pop()) {
                    leaves.add(String.join(".", path));
                }
                path.removeLast();
            }
        }
        return leaves;
    }

    private static JSONObject mappings(JSONObject request, List<String> schema) throws JSONException, Failure {
        JSONObject sdk = request.optJSONObject("sdk");
        if (sdk == null || sdk.optString("dev_key").isEmpty()) {
            throw new Failure(HttpURLConnection.HTTP_UNAUTHORIZED, "UNAUTHORISED");
        }
        JSONArray fields = request.optJSONArray("fields");
        JSONArray mapped = new JSONArray();
        boolean anyMapped = false;
        for (int i = 0; fields != null && i < fields.length(); i++) {
            JSONObject field = new JSONObject(fields.getJSONObject(i).toString());
            List<String> paths = matches(field, schema);
            anyMapped |= !paths.isEmpty();
            String param = paths.isEmpty() ? "ignore" : paths.get(0);
            mapped.put(field.put("param", param).put("params", paths.isEmpty() ? new JSONArray().put(param) : new JSONArray(paths)));
        }
        if (!anyMapped) {
            throw new Failure(ConsumerClientException.NO_FIELDS_ERROR_CODE, "NO_FIELDS");
        }
        JSONObject location = request.optJSONObject("location");
        return new JSONObject().put("fields", mapped).put("fill_id", request.optString("fill_id", UUID.randomUUID().toString()))
                .put("domain", location == null ? "" : location.optString("domain")).put("errors", new JSONArray());
    }

    /**
     * The paths the field fits, best first: by its autocomplete hint, name, id, then label.
     */
    private static List<String> matches(JSONObject field, List<String> schema) {
        List<String> matches = new ArrayList<>();
        for (String key : new String[]{"autocomplete", "name", "id", "label"}) {
            String text = normalise(field.optString(key));
            for (String path : schema) {
                if (!text.isEmpty() && !matches.contains(path) && names(path, schema).contains(text)) {
                    matches.add(path);
                }
            }
        }
        return matches;
    }

    /**
     * The names a field may give a leaf by: its own, its parent's followed by its own, and its
     * parent's when it is the parent's only leaf.
     */
    private static List<String> names(String path, List<String> schema) {
        String[] segments = path.split("\\.");
        String leaf = normalise(segments[segments.length - 1]);
        List<String> names = new ArrayList<>(Arrays.asList(leaf));
        if (segments.length > 1) {
            String parentPath = path.substring(0, path.lastIndexOf('.'));
            String parent = normalise(segments[segments.length - 2]);
            names.add(parent + leaf);
            long siblings = schema.stream().filter(other -> other.startsWith(parentPath + ".")).count();
            if (siblings == 1) {
                names.add(parent);
            }
        }
        return names;
    }

    private static String normalise(String text) {
        return text.toLowerCase().replaceAll("[^a-z0-9]", "");
    }

    /**
     * Splits "Unit 3, 12 King Street, Sydney NSW 2000, Australia" (or "3/12 King Street, ...")
     * into its parts by schema element name; an empty map when no part is found.
     */
    static Map<String, String> parse(String raw) {
        Map<String, String> parts = new LinkedHashMap<>();
        List<String> pieces = new ArrayList<>(Arrays.asList(raw.trim().split("\\s*,\\s*")));
        if (pieces.size() > 2 && !pieces.get(pieces.size() - 1).matches(".*\\d.*")) {
            parts.put("Country", pieces.remove(pieces.size() - 1));
        }
        for (int i = 0; i < pieces.size(); i++) {
            Matcher street = STREET.matcher(pieces.get(i));
            if (street.matches()) {
                String unit = (street.group(1) != null) ? street.group(1) : (i > 0 ? pieces.get(0).replaceAll("\\D", "") : "");
                putIfNotEmpty(parts, "UnitNumber", unit);
                parts.put("StreetNumber", street.group(2));
                parts.put("StreetName", street.group(3));
                pieces = pieces.subList(i + 1, pieces.size());
                break;
            }
        }
        Matcher locality = LOCALITY.matcher(String.join(" ", pieces));
        if (locality.matches()) {
            putIfNotEmpty(parts, "Suburb", locality.group(1));
            putIfNotEmpty(parts, "AdministrativeArea", locality.group(2));
            putIfNotEmpty(parts, "PostalCode", locality.group(3));
        }
        Map<String, String> ordered = new LinkedHashMap<>();
        for (String[] type : GOOGLE_TYPES) {
            putIfNotEmpty(ordered, type[0], parts.get(type[0]));
        }
        return ordered;
    }

    private static void putIfNotEmpty(Map<String, String> parts, String param, String value) {
        if (value != null && !value.trim().isEmpty()) {
            parts.put(param, value.trim());
        }
    }

    private static void context(HttpServer server, String path, Handler handler) {
        server.createContext(path, exchange -> {
            int code = HttpURLConnection.HTTP_OK;
            JSONObject answer;
            try {
                answer = handler.handle(exchange);
            } catch (Failure failure) {
                code = failure.code;
                answer = error(failure.error);
            } catch (JSONException | IllegalArgumentException e) {
                code = HttpURLConnection.HTTP_BAD_REQUEST;
                answer = error("INVALID_REQUEST");
            }
            byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    private static JSONObject error(String error) {
        return new JSONObject(Map.of("errors", new JSONArray().put(error)));
    }

    private static JSONObject body(HttpExchange exchange) throws IOException, JSONException {
        try (InputStream in = exchange.getRequestBody()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : (query == null ? "" : query).split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }
}
