/*
 * Stands in for the fax company's web service, which is not available here. A small working server
 * on the JDK's com.sun.net.httpserver with Gson: users, credits, sent faxes, fax numbers and
 * received faxes live in memory (a restart forgets them) and every answer is computed from that
 * state. The app reaches it through R.string.web_service_url, http://127.0.0.1:18080/.
 *
 * Endpoints (POST form fields unless noted; replies are JSON; values are strings):
 *   /register          email, password        -> {flag, msg}             flag "false": email taken
 *   /login             email, password        -> {flag, msg, user_id}    flag "false": unknown/wrong
 *   /forgot_password   email                  -> {emailflag}             "true" when registered
 *   /credits           user_id, credits, type -> {credits}               type "add" or "update"
 *                                                                        (deduct); new balance
 *   /send_fax          multipart/form-data: cover_page, sender_number, sender_name, subject, date,
 *                      priority, total_pages, receiver_number, file part fax_file
 *                                             -> {success, fax_id, message}
 *   /fax_status        JSON body {"fax_id": [1, 2]}
 *                                             -> {resources: [{id, status, num_pages, direction,
 *                                                requested_at, completed_at}]}
 *   /cancel_fax        fax_id                 -> {success, message}      only while queued
 *   /area_codes        GET                    -> {data: [{areacode}]}
 *   /check_email       email, user_id         -> {emailflag}             "false": another user's
 *                                                                        number uses the email
 *   /provision_number  email, user_id, area_code, subscription_id, device_token
 *                                             -> {success, number, expiration_date, message}
 *   /renew_number      user_id, number, subscription_id -> same as provision_number
 *   /fax_numbers       user_id                -> {data: [{number, expiration_date, fax_count,
 *                                                status, i_date}]}
 *   /received_faxes    fax_number             -> {data: [{fax_id, fax_no, fax_from, i_date,
 *                                                num_pages}]}
 *   /received_fax_pdf  GET ?fax_id=           -> the received fax's file (application/pdf)
 * Malformed requests (unknown user for credits, bad amounts, bad JSON) get HTTP 400/404 with
 * {message}; refusals the app shows to the user are HTTP 200 with flag/success "false".
 *
 * Delivery: a sent fax is "queued" until deliveryDelayMillis have passed since its upload. Then it
 * is "success" when the receiver number has 8 to 15 digits (a reachable fax line), otherwise
 * "failure"; a cancelled fax is "cancelled". A delivered fax whose receiver number has the digits
 * of a provisioned number arrives in that number's received faxes (sender_number as fax_from), and
 * its uploaded file is served by /received_fax_pdf. Dates are "yyyy-MM-dd HH:mm:ss" in this
 * machine's time zone; expiration_date is epoch seconds. Plans: subscription_id "1" = 1 month,
 * "2" = 6 months, "3" = 12 months.
 */
package faxserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaxServer {

    /** Real US area codes in which numbers are sold. */
    static final List<String> AREA_CODES = Arrays.asList("201", "202", "206", "212", "213", "305", "312",
            "404", "415", "503", "512", "602", "617", "702", "713", "718", "720", "805", "917", "949");

    private final int port;
    private final long deliveryDelayMillis;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private HttpServer server;

    private final Map<String, User> users = new LinkedHashMap<>();       // by lower-case email
    private final Map<Integer, SentFax> faxes = new LinkedHashMap<>();   // by fax id, from 1
    private final Map<String, FaxNumber> numbers = new LinkedHashMap<>(); // by number, "+1..."

    static class User {
        String id, email, password;
        int credits;
    }

    static class SentFax {
        int id, pages;
        String receiver, sender;
        byte[] file;
        long uploadedAt;
        boolean cancelled;
    }

    static class FaxNumber {
        String number, userId, email;
        long purchasedAt;  // millis
        long expiresAt;    // epoch seconds
    }

    /** A request the server refuses with an HTTP error status. */
    static class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public FaxServer(int port, long deliveryDelayMillis) {
        this.port = port;
        this.deliveryDelayMillis = deliveryDelayMillis;
    }

    /** Listens on 127.0.0.1:port; requests are handled one at a time on the server's thread. */
    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Arguments: [port, default 18080] [delivery delay in ms, default 30000]. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        long delay = args.length > 1 ? Long.parseLong(args[1]) : 30000;
        new FaxServer(port, delay).start();
        System.out.println("Fax server on http://127.0.0.1:" + port + "/ (delivery delay " + delay + " ms)");
        Thread.currentThread().join();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> fields = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            readForm(exchange.getRequestURI().getRawQuery(), fields);
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                readMultipart(body, type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"), fields, files);
            } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                readForm(new String(body, StandardCharsets.UTF_8), fields);
            }
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/received_fax_pdf")) {
                reply(exchange, 200, "application/pdf", receivedFaxFile(fields.get("fax_id")));
            } else {
                reply(exchange, 200, "application/json; charset=utf-8", toJson(answer(path, fields, files, body)));
            }
        } catch (HttpError e) {
            reply(exchange, e.code, "application/json; charset=utf-8", toJson(map("message", e.getMessage())));
        } catch (RuntimeException e) {
            reply(exchange, 500, "application/json; charset=utf-8", toJson(map("message", String.valueOf(e))));
        } finally {
            exchange.close();
        }
    }

    /** Computes the JSON reply of one endpoint from the state, changing it where the call does. */
    private synchronized Object answer(String path, Map<String, String> p, Map<String, byte[]> files, byte[] body) {
        long now = System.currentTimeMillis();
        String email = value(p, "email").trim().toLowerCase();
        switch (path) {
            case "/register": {
                if (email.isEmpty() || value(p, "password").isEmpty()) {
                    return map("flag", "false", "msg", "Email and password are required");
                }
                if (users.containsKey(email)) {
                    return map("flag", "false", "msg", "This email is already registered");
                }
                User user = new User();
                user.id = String.valueOf(users.size() + 1);
                user.email = email;
                user.password = value(p, "password");
                users.put(email, user);
                return map("flag", "true", "msg", "Registration successful");
            }
            case "/login": {
                User user = users.get(email);
                if (user == null || !user.password.equals(value(p, "password"))) {
                    return map("flag", "false", "msg", "Invalid email or password");
                }
                return map("flag", "true", "msg", "Login successful", "user_id", user.id);
            }
            case "/forgot_password":
                return map("emailflag", String.valueOf(users.containsKey(email)));
            case "/credits": {
                User user = user(value(p, "user_id"));
                if (user == null) {
                    throw new HttpError(404, "Unknown user");
                }
                int amount = number(value(p, "credits"), "credits");
                if (value(p, "type").equals("add")) {
                    user.credits += amount;
                } else if (value(p, "type").equals("update")) {
                    if (amount > user.credits) {
                        throw new HttpError(400, "Not enough credits");
                    }
                    user.credits -= amount;
                } else {
                    throw new HttpError(400, "type must be add or update");
                }
                return map("credits", String.valueOf(user.credits));
            }
            case "/send_fax": {
                byte[] file = files.get("fax_file");
                if (file == null || file.length == 0) {
                    return map("success", "false", "message", "No fax document was uploaded");
                }
                if (digits(value(p, "receiver_number")).isEmpty()) {
                    return map("success", "false", "message", "The receiver's fax number is missing");
                }
                if (!value(p, "total_pages").matches("[1-9][0-9]{0,5}")) {
                    return map("success", "false", "message", "The page count is missing");
                }
                SentFax fax = new SentFax();
                fax.id = faxes.size() + 1;
                fax.pages = Integer.parseInt(value(p, "total_pages"));
                fax.receiver = value(p, "receiver_number");
                fax.sender = value(p, "sender_number");
                fax.file = file;
                fax.uploadedAt = now;
                faxes.put(fax.id, fax);
                return map("success", "true", "fax_id", String.valueOf(fax.id), "message", "Fax queued for delivery");
            }
            case "/fax_status": {
                List<String> ids = new ArrayList<>();
                try {
                    for (JsonElement id : gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class)
                            .getAsJsonArray("fax_id")) {
                        ids.add(id.getAsString());
                    }
                } catch (RuntimeException e) {
                    throw new HttpError(400, "The body must be {\"fax_id\": [ids]}");
                }
                List<Object> resources = new ArrayList<>();
                for (String id : ids) {
                    SentFax fax = faxes.get(id.matches("[0-9]{1,9}") ? Integer.valueOf(id) : -1);
                    if (fax == null) {
                        resources.add(map("id", id, "status", "unknown"));
                        continue;
                    }
                    String status = status(fax, now);
                    resources.add(map("id", id, "status", status, "num_pages", String.valueOf(fax.pages),
                            "direction", "sent", "requested_at", date(fax.uploadedAt), "completed_at",
                            status.equals("success") || status.equals("failure") ? date(fax.uploadedAt + deliveryDelayMillis) : ""));
                }
                return map("resources", resources);
            }
            case "/cancel_fax": {
                SentFax fax = faxes.get(value(p, "fax_id").matches("[0-9]{1,9}") ? Integer.valueOf(value(p, "fax_id")) : -1);
                if (fax == null) {
                    return map("success", "false", "message", "Unknown fax");
                }
                String status = status(fax, now);
                if (status.equals("queued")) {
                    fax.cancelled = true;
                    return map("success", "true", "message", "Fax cancelled");
                }
                return map("success", "false", "message", status.equals("success") ? "Fax already delivered"
                        : status.equals("failure") ? "Fax delivery already failed" : "Fax already cancelled");
            }
            case "/area_codes": {
                List<Object> data = new ArrayList<>();
                for (String code : AREA_CODES) {
                    data.add(map("areacode", code));
                }
                return map("data", data);
            }
            case "/check_email":
                return map("emailflag", String.valueOf(!email.isEmpty() && emailFree(email, value(p, "user_id"))));
            case "/provision_number": {
                User user = user(value(p, "user_id"));
                String areaCode = value(p, "area_code").trim();
                int months = months(value(p, "subscription_id"));
                if (user == null) {
                    return map("success", "false", "message", "Unknown user");
                } else if (email.isEmpty() || !emailFree(email, user.id)) {
                    return map("success", "false", "message", "This email is used for another user's number");
                } else if (!AREA_CODES.contains(areaCode)) {
                    return map("success", "false", "message", "No numbers available in area code " + areaCode);
                } else if (months == 0) {
                    return map("success", "false", "message", "Unknown subscription");
                }
                FaxNumber number = new FaxNumber();
                do {
                    // The number is made up here from random digits: a first digit from 2 to 9,
                    // then six more. It is drawn again until no number held in this server's
                    // memory matches it. No telephone carrier assigns it, so, unlike a number from
                    // a real fax service, it reaches no phone line. Only faxes sent through this
                    // server ever arrive at it.
                    number.number = "+1" + areaCode + (2 + random.nextInt(8)) + String.format("%06d", random.nextInt(1000000));
                } while (numbers.containsKey(number.number));
                number.userId = user.id;
                number.email = email;
                number.purchasedAt = now;
                number.expiresAt = plusMonths(now / 1000, months);
                numbers.put(number.number, number);
                return map("success", "true", "number", number.number, "expiration_date",
                        String.valueOf(number.expiresAt), "message", "Number provisioned");
            }
            case "/renew_number": {
                FaxNumber number = faxNumber(value(p, "number"));
                int months = months(value(p, "subscription_id"));
                if (number == null || !number.userId.equals(value(p, "user_id"))) {
                    return map("success", "false", "message", "This user has no such number");
                } else if (months == 0) {
                    return map("success", "false", "message", "Unknown subscription");
                }
                // An expired number restarts from now; an active one is extended from its expiry.
                number.expiresAt = plusMonths(Math.max(now / 1000, number.expiresAt), months);
                return map("success", "true", "number", number.number, "expiration_date",
                        String.valueOf(number.expiresAt), "message", "Number renewed");
            }
            case "/fax_numbers": {
                List<Object> data = new ArrayList<>();
                for (FaxNumber number : numbers.values()) {
                    if (number.userId.equals(value(p, "user_id"))) {
                        data.add(map("number", number.number, "expiration_date", String.valueOf(number.expiresAt),
                                "fax_count", String.valueOf(received(number, now).size()),
                                "status", now / 1000 < number.expiresAt ? "Y" : "N", "i_date", date(number.purchasedAt)));
                    }
                }
                return map("data", data);
            }
            case "/received_faxes": {
                List<Object> data = new ArrayList<>();
                FaxNumber number = faxNumber(value(p, "fax_number"));
                if (number != null) {
                    for (SentFax fax : received(number, now)) {
                        data.add(map("fax_id", String.valueOf(fax.id), "fax_no", number.number, "fax_from", fax.sender,
                                "i_date", date(fax.uploadedAt + deliveryDelayMillis), "num_pages", String.valueOf(fax.pages)));
                    }
                }
                return map("data", data);
            }
            default:
                throw new HttpError(404, "Unknown path " + path);
        }
    }

    /** The file of a fax that arrived at a provisioned number. */
    private synchronized byte[] receivedFaxFile(String faxId) {
        long now = System.currentTimeMillis();
        for (FaxNumber number : numbers.values()) {
            for (SentFax fax : received(number, now)) {
                if (String.valueOf(fax.id).equals(faxId)) {
                    return fax.file;
                }
            }
        }
        throw new HttpError(404, "No received fax " + faxId);
    }

    private String status(SentFax fax, long now) {
        if (fax.cancelled) {
            return "cancelled";
        } else if (now < fax.uploadedAt + deliveryDelayMillis) {
            return "queued";
        }
        int length = digits(fax.receiver).length();
        return length >= 8 && length <= 15 ? "success" : "failure";
    }

    /** Delivered faxes sent to the number's digits, delivered after it was bought. */
    private List<SentFax> received(FaxNumber number, long now) {
        List<SentFax> list = new ArrayList<>();
        for (SentFax fax : faxes.values()) {
            if (status(fax, now).equals("success") && digits(fax.receiver).equals(digits(number.number))
                    && fax.uploadedAt + deliveryDelayMillis >= number.purchasedAt) {
                list.add(fax);
            }
        }
        return list;
    }

    private User user(String id) {
        for (User user : users.values()) {
            if (user.id.equals(id)) {
                return user;
            }
        }
        return null;
    }

    private FaxNumber faxNumber(String text) {
        for (FaxNumber number : numbers.values()) {
            if (!digits(text).isEmpty() && digits(number.number).equals(digits(text))) {
                return number;
            }
        }
        return null;
    }

    /** Free when no other user's number was bought with this email. */
    private boolean emailFree(String email, String userId) {
        for (FaxNumber number : numbers.values()) {
            if (number.email.equals(email) && !number.userId.equals(userId)) {
                return false;
            }
        }
        return true;
    }

    private static int months(String subscriptionId) {
        return subscriptionId.equals("1") ? 1 : subscriptionId.equals("2") ? 6 : subscriptionId.equals("3") ? 12 : 0;
    }

    private static long plusMonths(long epochSeconds, int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(epochSeconds * 1000);
        calendar.add(Calendar.MONTH, months);
        return calendar.getTimeInMillis() / 1000;
    }

    private static int number(String text, String name) {
        if (!text.matches("[0-9]{1,6}")) {
            throw new HttpError(400, name + " must be a whole number");
        }
        return Integer.parseInt(text);
    }

    private static String digits(String text) {
        return text == null ? "" : text.replaceAll("[^0-9]", "");
    }

    private static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    private static String value(Map<String, String> fields, String name) {
        String value = fields.get(name);
        return value == null ? "" : value;
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private byte[] toJson(Object object) {
        return gson.toJson(object).getBytes(StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void readForm(String text, Map<String, String> fields) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            fields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("[;\\s]filename=\"([^\"]*)\"");

    /**
     * Splits a multipart/form-data body at the boundary: parts with a filename go to files (raw
     * bytes), the others to fields (UTF-8 text).
     */
    private static void readMultipart(byte[] body, String boundary, Map<String, String> fields, Map<String, byte[]> files) {
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        // The first delimiter has no CRLF before it; pretend it has one.
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int start = indexOf(data, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length;
            if (partStart + 1 >= data.length || (data[partStart] == '-' && data[partStart + 1] == '-')) {
                return;
            }
            int headersEnd = indexOf(data, headerEnd, partStart);
            int next = indexOf(data, delimiter, partStart);
            if (headersEnd < 0 || next < 0 || headersEnd > next) {
                throw new HttpError(400, "Malformed multipart body");
            }
            String headers = new String(data, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(data, headersEnd + headerEnd.length, next);
            Matcher name = NAME.matcher(headers);
            if (name.find()) {
                if (FILENAME.matcher(headers).find()) {
                    files.put(name.group(1), content);
                } else {
                    fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            start = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
