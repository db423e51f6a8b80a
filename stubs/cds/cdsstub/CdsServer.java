/*
 * Stand-in for the CDS dispatch service, for development and tests. It is not the real service:
 * a small HTTP server (JDK only) that answers every command com.ht.cds.MessageManager sends, in
 * the reply formats the app's parsing code reads. State (customers, contacts, common places,
 * cards, orders, payments, ratings, devices) lives in memory; reference data (states, towns,
 * streets, public places, cabs, drivers, corporate accounts) comes from stubs/cds/cds-data.txt
 * (or the file named by the system property cds.data).
 *
 * Run on its own from the project root:  java stubs/cds/cdsstub/CdsServer.java
 * Tests call CdsServer.startDefault(). It listens on http://localhost:18080/ and routes by the
 * last path segment (SmartApp + command, PublicPlaceFinder, StreetFinder, CheckCreditCard)
 * whatever the host, so requests sent through it as an HTTP proxy are answered too.
 */
package cdsstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CdsServer {

    public static final int PORT = 18080;
    static final long MIN = 60000L;
    static final String DB_DATE = "yyyy-MM-dd HH:mm:ss";

    private static CdsServer running;

    private final HttpServer http;
    private final Random random = new Random();
    private int seq = 1000;

    // reference data
    final Map<String, String> states = new LinkedHashMap<String, String>();
    final Map<String, Town> towns = new LinkedHashMap<String, Town>();
    final List<String[]> streets = new ArrayList<String[]>(); // {townId, name}
    final Map<String, Place> places = new LinkedHashMap<String, Place>();
    final Map<String, Cab> cabs = new LinkedHashMap<String, Cab>(); // by cab number
    final List<Driver> drivers = new ArrayList<Driver>();
    final Map<String, Corp> corps = new LinkedHashMap<String, Corp>(); // by account number

    // state
    final Map<String, Customer> customers = new LinkedHashMap<String, Customer>();
    final Map<String, Card> cards = new LinkedHashMap<String, Card>();
    final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    final List<String[]> payments = new ArrayList<String[]>(); // {customerId, orderId, approval, date, amount, cab}
    final Map<String, Map<String, String>> ratings = new LinkedHashMap<String, Map<String, String>>();
    final Map<String, String[]> devices = new LinkedHashMap<String, String[]>(); // regId -> {customerId, mac}
    final Map<String, String> etaEvents = new HashMap<String, String>(); // eventId -> orderId
    final List<String> outbox = new ArrayList<String>(); // password reminders "sent"

    static class Town { String id, name, state; double lat, lng; }
    static class Place { String id, seq, name, address, townId; double lat, lng; }
    static class Cab { String id, number, type; double lat, lng; }
    static class Driver { String id, name, cabNumber; }
    static class Corp { String number, id, name; List<String> vouchers = new ArrayList<String>(); }
    static class Contact { String id, type, data; }
    static class CommonPlace { String id, name, street, townId, state, company, publicPlaceId; }

    static class Customer {
        String id, first, last, phone, email, password, street1, street2, city, state, fleetId, created;
        String disclaimer = "";
        List<Contact> contacts = new ArrayList<Contact>();
        List<CommonPlace> places = new ArrayList<CommonPlace>();
    }

    static class Card {
        String id, billingId, customerId, type, name, number, expiry, cvv, zip;
        boolean isDefault;
    }

    /** A pickup or drop-off: a common place, a public place or a street address in a town. */
    static class Stop {
        String name = "", placeId = "", commonId = "", townId = "", state = "", street1 = "", street2 = "";
        double lat, lng;
    }

    static class Order {
        String id, conf, pin, customerId, customerName = "", enteredBy = "", cabTypeId = "", passengers = "";
        String callback = "", instructions = "", creditCardId = "", corpAcctId = "", rate = "";
        String cancelledBy, doubling = "", stars = "";
        boolean immediate, airport, rated, paid;
        long placedAt, pickupAt;
        Stop pickup, dest;
        Cab cab;
        Driver driver;
    }

    private CdsServer(Path dataFile) throws IOException {
        load(dataFile);
        http = HttpServer.create(new InetSocketAddress(PORT), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the stub once per JVM on port 18080; later calls return the running one. */
    public static synchronized CdsServer startDefault() {
        if (running == null) {
            Path data = Paths.get(System.getProperty("cds.data", "stubs/cds/cds-data.txt"));
            try {
                running = new CdsServer(data);
            } catch (IOException e) {
                throw new IllegalStateException("CDS stub could not start (data " + data.toAbsolutePath() + "): " + e, e);
            }
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
        }
    }

    public static void main(String[] args) {
        startDefault();
        System.out.println("CDS stub (stand-in for the CDS dispatch service) listening on http://localhost:" + PORT + "/cds/");
    }

    // ---------------------------------------------------------------- reference data

    private void load(Path file) throws IOException {
        for (String raw : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            if ("state".equals(f[0])) {
                states.put(f[1], f[2]);
            } else if ("town".equals(f[0])) {
                Town t = new Town();
                t.id = f[1]; t.name = f[2]; t.state = f[3]; t.lat = Double.parseDouble(f[4]); t.lng = Double.parseDouble(f[5]);
                towns.put(t.id, t);
            } else if ("street".equals(f[0])) {
                streets.add(new String[] {f[1], f[2]});
            } else if ("place".equals(f[0])) {
                Place p = new Place();
                p.id = f[1]; p.seq = f[2]; p.name = f[3]; p.address = f[4]; p.townId = f[5];
                p.lat = Double.parseDouble(f[6]); p.lng = Double.parseDouble(f[7]);
                places.put(p.id, p);
            } else if ("cab".equals(f[0])) {
                Cab c = new Cab();
                c.id = f[1]; c.number = f[2]; c.type = f[3]; c.lat = Double.parseDouble(f[4]); c.lng = Double.parseDouble(f[5]);
                cabs.put(c.number, c);
            } else if ("driver".equals(f[0])) {
                Driver d = new Driver();
                d.id = f[1]; d.name = f[2]; d.cabNumber = f[3];
                drivers.add(d);
            } else if ("corp".equals(f[0])) {
                Corp c = new Corp();
                c.number = f[1]; c.id = f[2]; c.name = f[3];
                for (String v : f[4].split(",")) c.vouchers.add(v.trim());
                corps.put(c.number, c);
            } else {
                throw new IOException("unknown record in " + file + ": " + line);
            }
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        String reply;
        int code = 200;
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getRawPath() == null ? "" : uri.getRawPath();
            String endpoint = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> p = params(uri.getRawQuery());
            synchronized (this) {
                reply = route(endpoint, p, System.currentTimeMillis());
            }
        } catch (RuntimeException e) {
            reply = "ERROR - " + e;
        }
        if (reply == null) {
            code = 404;
            reply = "Not Found";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Parses a raw query; first value wins, and a piece without '=' is passed over. */
    static Map<String, String> params(String raw) {
        Map<String, String> m = new HashMap<String, String>();
        if (raw == null) return m;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            String key = decode(pair.substring(0, eq));
            if (!m.containsKey(key)) m.put(key, decode(pair.substring(eq + 1)));
        }
        return m;
    }

    /** Lenient form decoding: '+' is a space, a '%' not followed by two hex digits stays as is. */
    static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') {
                out.write(' ');
            } else if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0
                    && Character.digit(s.charAt(i + 2), 16) >= 0) {
                out.write(Character.digit(s.charAt(i + 1), 16) * 16 + Character.digit(s.charAt(i + 2), 16));
                i += 2;
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    String route(String endpoint, Map<String, String> p, long now) {
        if ("PublicPlaceFinder".equals(endpoint)) return findPublicPlaces(p);
        if ("StreetFinder".equals(endpoint)) return findStreets(p);
        if ("CheckCreditCard".equals(endpoint)) return checkCreditCard(p, now);
        if (!"SmartApp".equals(endpoint)) return null;
        String command = get(p, "command").toLowerCase(Locale.ROOT);
        switch (command) {
            case "loginht": return login(p);
            case "signupht": return signup(p, now);
            case "forgotpass": return forgotPassword(p);
            case "retrievecustomer": return retrieveCustomer(p);
            case "updatedisclaimerstatus": return updateDisclaimer(p);
            case "retrievecontacts": return contacts(p);
            case "addcontact": return addContact(p);
            case "updatecontact": return updateContact(p);
            case "removecontact": return removeContact(p);
            case "retrievecustomercommonplaces": return commonPlaces(p);
            case "addcommonplaces": return saveCommonPlace(p, false);
            case "updatecommonplacesv2": return saveCommonPlace(p, true);
            case "removecommonplace": return removeCommonPlace(p);
            case "gettownnamesonly": return towns(p);
            case "getstates": return states();
            case "getcreditcardsinfo": return creditCardsInfo(p, now);
            case "getcustomercreditcards": return customerCreditCards(p);
            case "insertcreditcardinfo": return saveCard(p, null, now);
            case "updatecreditcardinfo": return saveCard(p, first(p, "ccId", "creditCardId"), now);
            case "deletecreditcardinfo": return deleteCard(p);
            case "markasdefaultcard": return markDefaultCard(p);
            case "validatecorpacctandvouchertype": return validateCorp(p);
            case "getestimatedrate": return estimateRate(p);
            case "addorderforid": return addOrder(p, false, now);
            case "addairportorderforid": return addOrder(p, true, now);
            case "updateorder": return updateOrder(p, now);
            case "cancelorder": return cancelOrder(p, now);
            case "findopenorders": return orderList(p, true, now);
            case "findpastorders": return orderList(p, false, now);
            case "findopenorderdetail": return orderDetail(findOrder(get(p, "orderId")), now);
            case "getorderdetails": return orderDetail(findOrder(get(p, "refId")), now);
            case "retrieveordercabnumber": return cabStatus(p, now);
            case "processapo": return processApo(p, now);
            case "getcabfororder": return cabForOrder(p, now);
            case "getordercablocation": return cabLocation(p, now);
            case "get104coords": return cabCoords(p, now);
            case "requesteta": return requestEta(p, now);
            case "checketa": return checkEta(p, now);
            case "isdoublingenabled": return doublingEnabled(findOrder(get(p, "orderId")), now) ? "Y" : "N";
            case "agreedouble": return agreeDouble(p, now);
            case "findcustomermostrecentride": return mostRecentRide(p, now);
            case "findcustomerrecentorders": return recentOrdersForPayment(p, now);
            case "getcabdrivers": return cabDrivers(p);
            case "processcreditcard": return processCreditCard(p, now);
            case "paymenthistory": return paymentHistory(p);
            case "insertdriverrating": return insertRating(p, now);
            case "registerdevicefornotification": return registerDevice(p);
            case "unregisterdevicefornotification": return unregisterDevice(p);
            default: return "ERROR: Invalid Command";
        }
    }

    // ---------------------------------------------------------------- accounts

    private String login(Map<String, String> p) {
        Customer c = byEmail(get(p, "u"));
        return c != null && c.password.equals(get(p, "p")) ? c.id : "LOGIN_FAILED";
    }

    private String signup(Map<String, String> p, long now) {
        String email = get(p, "e").trim();
        if (email.isEmpty() || get(p, "p").isEmpty()) return "ERROR - E-mail and password are required";
        if (byEmail(email) != null) return "TAKEN";
        Customer c = new Customer();
        c.id = next();
        c.first = get(p, "fn"); c.last = get(p, "ln"); c.phone = get(p, "ph"); c.email = email; c.password = get(p, "p");
        c.street1 = get(p, "street1"); c.street2 = get(p, "street2"); c.city = get(p, "city"); c.state = get(p, "state");
        c.fleetId = get(p, "fleetId"); c.created = format(now, DB_DATE);
        if (!c.phone.isEmpty()) c.contacts.add(newContact("1", c.phone));
        customers.put(c.id, c);
        return "SUCESS";
    }

    private String forgotPassword(Map<String, String> p) {
        Customer c = byEmail(get(p, "email"));
        if (c == null) return "INVALID_EMAIL";
        outbox.add(c.email);
        System.out.println("[cds stub] password reminder queued for " + c.email);
        return "EMAIL_SENT";
    }

    private String retrieveCustomer(Map<String, String> p) {
        Customer c = customers.get(get(p, "customerId"));
        if (c == null) return "";
        Object[] f = new Object[28];
        Object[] known = {c.id, c.first, c.last, c.street1, c.street2, c.city, c.state, c.phone, c.email,
                c.fleetId, c.disclaimer, c.created};
        System.arraycopy(known, 0, f, 0, known.length);
        boolean hasCard = false;
        for (Card card : cards.values()) hasCard |= card.customerId.equals(c.id);
        f[27] = hasCard ? "1" : "0";
        return join("|", f);
    }

    private String updateDisclaimer(Map<String, String> p) {
        Customer c = customers.get(get(p, "cid"));
        if (c == null) return "ERROR - Invalid Customer";
        c.disclaimer = get(p, "agrt");
        return "UPDATED";
    }

    // ---------------------------------------------------------------- contacts

    private static String contactName(String type) {
        switch (type) {
            case "1": return "Home";
            case "3": return "Cell";
            case "5": return "Business";
            case "8": return "Email";
            default: return "Other";
        }
    }

    /** Phone numbers are kept as digits only, since '-' separates a contact's fields. */
    static String contactData(String type, String data) {
        return "8".equals(type) ? data.trim() : data.replaceAll("[^0-9xX]", "");
    }

    private Contact newContact(String type, String data) {
        Contact k = new Contact();
        k.id = next();
        k.type = type;
        k.data = contactData(type, data);
        return k;
    }

    private String contacts(Map<String, String> p) {
        Customer c = customers.get(get(p, "customerId"));
        if (c == null) return "";
        List<String> out = new ArrayList<String>();
        for (Contact k : c.contacts) out.add(join("-", k.id, k.type, k.data, contactName(k.type)));
        return String.join("|", out);
    }

    /** Another of the customer's contacts with the same data, or null. */
    private static Contact sameContact(Customer c, Contact except, String data) {
        for (Contact o : c.contacts) {
            if (o != except && o.data.equalsIgnoreCase(data)) return o;
        }
        return null;
    }

    private String addContact(Map<String, String> p) {
        Customer c = customers.get(get(p, "customerId"));
        if (c == null) return "ERROR - Invalid Customer";
        String data = contactData(get(p, "type"), get(p, "contact"));
        if (data.isEmpty()) return "ERROR - Invalid Contact";
        if (sameContact(c, null, data) != null) return "ERROR - Contact Exists";
        Contact k = newContact(get(p, "type"), data);
        c.contacts.add(k);
        return k.id;
    }

    private String updateContact(Map<String, String> p) {
        Customer c = customers.get(get(p, "customerId"));
        Contact k = c == null ? null : findContact(c, get(p, "customerContactId"));
        if (k == null) return "ERROR - Update Failed: contact not found";
        String data = contactData(get(p, "type"), get(p, "contact"));
        if (data.isEmpty()) return "ERROR - Update Failed: invalid contact";
        if (sameContact(c, k, data) != null) return "ERROR - Update Failed: Contact Exists";
        k.type = get(p, "type");
        k.data = data;
        return "UPDATED";
    }

    private String removeContact(Map<String, String> p) {
        Customer c = customers.get(get(p, "customerId"));
        Contact k = c == null ? null : findContact(c, get(p, "contactId"));
        if (k == null) return "ERROR - Contact Not Found";
        c.contacts.remove(k);
        return "REMOVED";
    }

    private static Contact findContact(Customer c, String id) {
        for (Contact k : c.contacts) if (k.id.equals(id)) return k;
        return null;
    }

    // ---------------------------------------------------------------- common places, towns, streets

    private String commonPlaces(Map<String, String> p) {
        Customer c = customers.get(get(p, "customerId"));
        if (c == null) return "";
        List<String> out = new ArrayList<String>();
        for (CommonPlace cp : c.places) {
            Place pp = places.get(cp.publicPlaceId);
            Town t = towns.get(cp.townId);
            // id:name:town:street:public place name:street2:town id:company:state:public place id
            out.add(join(":", cp.id, cp.name, t == null ? cp.townId : t.name, cp.street,
                    pp == null ? cp.company : pp.name, "", cp.townId, cp.company, cp.state, cp.publicPlaceId));
        }
        return String.join("|", out);
    }

    // Callers check only for "ERROR-" here.
    private String saveCommonPlace(Map<String, String> p, boolean update) {
        Customer c = customers.get(get(p, "customerId"));
        if (c == null) return "ERROR-Invalid Customer";
        CommonPlace cp = update ? findCommonPlace(c, get(p, "commonplaceId")) : new CommonPlace();
        if (cp == null) return "ERROR-Common Place Not Found";
        if (!towns.containsKey(get(p, "townId"))) return "ERROR-Invalid Town";
        if (get(p, "street").trim().isEmpty()) return "ERROR-Invalid Street";
        cp.company = get(p, "companyName");
        cp.street = get(p, "street");
        cp.name = first(p, "name", "companyName", "street");
        cp.townId = get(p, "townId");
        cp.state = get(p, "state");
        cp.publicPlaceId = places.containsKey(get(p, "publicPlaceId")) ? get(p, "publicPlaceId") : "";
        if (update) return "UPDATED";
        cp.id = next();
        c.places.add(cp);
        return cp.id;
    }

    private String removeCommonPlace(Map<String, String> p) {
        Customer c = customers.get(get(p, "customerId"));
        CommonPlace cp = c == null ? null : findCommonPlace(c, get(p, "placeId"));
        if (cp == null) return "ERROR - Common Place Not Found";
        c.places.remove(cp);
        return "REMOVED";
    }

    private static CommonPlace findCommonPlace(Customer c, String id) {
        for (CommonPlace cp : c.places) if (cp.id.equals(id)) return cp;
        return null;
    }

    private String towns(Map<String, String> p) {
        List<String> out = new ArrayList<String>();
        for (Town t : towns.values()) {
            if (t.state.equalsIgnoreCase(get(p, "state"))) out.add(join(":", t.id, t.name));
        }
        return String.join("|", out);
    }

    private String states() {
        List<String> out = new ArrayList<String>();
        for (Map.Entry<String, String> s : states.entrySet()) out.add(join(":", s.getKey(), s.getValue()));
        return String.join("|", out);
    }

    /** Streets of the town whose name contains the text, those starting with it first. */
    private String findStreets(Map<String, String> p) {
        String q = get(p, "street").replaceAll("^[0-9]+", "").trim().toLowerCase(Locale.ROOT);
        List<String> starts = new ArrayList<String>(), contains = new ArrayList<String>();
        for (String[] s : streets) {
            String name = s[1].toLowerCase(Locale.ROOT);
            if (!s[0].equals(get(p, "city"))) continue;
            if (name.startsWith(q)) starts.add(s[1]);
            else if (name.contains(q)) contains.add(s[1]);
        }
        starts.addAll(contains);
        StringBuilder sb = new StringBuilder();
        for (String s : starts) sb.append(s).append("-n");
        return sb.toString();
    }

    /** Public places (in the town, if one is given) whose name contains the text. */
    private String findPublicPlaces(Map<String, String> p) {
        String q = get(p, "pp").trim().toLowerCase(Locale.ROOT);
        String town = get(p, "city");
        StringBuilder sb = new StringBuilder();
        for (Place pl : places.values()) {
            if (!town.isEmpty() && !pl.townId.equals(town)) continue;
            if (!pl.name.toLowerCase(Locale.ROOT).contains(q)) continue;
            sb.append(pl.name).append(':').append(pl.address).append('(').append(towns.get(pl.townId).name)
                    .append(")-").append(pl.id).append("-n");
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- credit cards

    private static String masked(String number) {
        String n = number.length() > 4 ? number.substring(number.length() - 4) : number;
        return "XXXXXXXXXXXX" + n;
    }

    /** Days from today to the end of the MMYY expiry month; negative once expired. */
    static long expiryDays(String mmyy, long now) {
        if (!mmyy.matches("\\d{4}")) return -1;
        Calendar end = Calendar.getInstance();
        end.clear();
        end.set(2000 + Integer.parseInt(mmyy.substring(2)), Integer.parseInt(mmyy.substring(0, 2)), 1);
        return Math.floorDiv(end.getTimeInMillis() - now - 1, 24 * 60 * MIN);
    }

    static boolean luhn(String n) {
        if (!n.matches("\\d{12,19}")) return false;
        int sum = 0;
        for (int i = 0; i < n.length(); i++) {
            int d = n.charAt(n.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    private List<Card> cardsOf(String customerId) {
        List<Card> out = new ArrayList<Card>();
        for (Card c : cards.values()) if (c.customerId.equals(customerId)) out.add(c);
        return out;
    }

    private String creditCardsInfo(Map<String, String> p, long now) {
        Customer cu = customers.get(get(p, "customerId"));
        List<String> out = new ArrayList<String>();
        for (Card c : cardsOf(get(p, "customerId"))) {
            int sp = c.name.trim().lastIndexOf(' ');
            String firstName = sp < 0 ? c.name.trim() : c.name.trim().substring(0, sp);
            String lastName = sp < 0 ? "" : c.name.trim().substring(sp + 1);
            // type|name|number|expiry|cvv|first|last|email|state|city|address|address2|zip|T (US)
            // |id|billing id|customer id|default|days to expiry (-1 once expired, as the app reads it)
            out.add(join("|", c.type, c.name, masked(c.number), c.expiry, "", firstName, lastName,
                    cu == null ? "" : cu.email, "", "", "", "", c.zip, "T", c.id, c.billingId, c.customerId,
                    c.isDefault ? "1" : "0", Math.max(-1, expiryDays(c.expiry, now))));
        }
        return String.join("&&", out);
    }

    private String customerCreditCards(Map<String, String> p) {
        List<String> out = new ArrayList<String>();
        for (Card c : cardsOf(get(p, "customerId"))) {
            String rec = join("|", c.id, c.name, masked(c.number));
            if (c.isDefault) out.add(0, rec); else out.add(rec);
        }
        return String.join("&&", out);
    }

    /** Adds a card, or changes the given one; replies "id$1" or "0$ERROR: reason". */
    private String saveCard(Map<String, String> p, String cardId, long now) {
        Card c = cardId == null ? new Card() : cards.get(cardId);
        if (c == null) return "0$ERROR: Credit Card Not Found";
        String customerId = cardId == null ? get(p, "customerId") : c.customerId;
        if (!customers.containsKey(customerId)) return "0$ERROR: Invalid Customer";
        String number = p.containsKey("ccNumber") ? get(p, "ccNumber").replaceAll("[ -]", "") : c.number;
        String expiry = p.containsKey("ccExpiry") ? get(p, "ccExpiry").replace("/", "") : c.expiry;
        String cvv = p.containsKey("cvv") ? get(p, "cvv") : c.cvv;
        if (!luhn(number)) return "0$ERROR: Invalid Credit Card Number";
        if (expiryDays(expiry, now) < 0) return "0$ERROR: Credit Card Expired";
        if (!cvv.matches(number.matches("3[47].*") ? "\\d{4}" : "\\d{3}")) return "0$ERROR: Invalid CVV Code";
        for (Card o : cardsOf(customerId)) {
            if (o != c && o.number.equals(number)) return "0$ERROR: Credit Card Already Exists";
        }
        c.number = number; c.expiry = expiry; c.cvv = cvv;
        if (p.containsKey("ccType")) c.type = get(p, "ccType");
        if (p.containsKey("nameOnCC")) c.name = get(p, "nameOnCC");
        if (p.containsKey("zip")) c.zip = get(p, "zip");
        if (cardId == null) {
            c.id = next();
            c.billingId = next();
            c.customerId = customerId;
            c.isDefault = cardsOf(customerId).isEmpty();
            cards.put(c.id, c);
        }
        return c.id + "$1";
    }

    private String deleteCard(Map<String, String> p) {
        Card c = cards.remove(get(p, "ccId"));
        if (c == null) return "ERROR - Credit Card Not Found";
        List<Card> left = cardsOf(c.customerId);
        if (c.isDefault && !left.isEmpty()) left.get(0).isDefault = true;
        return "DELETED";
    }

    private String markDefaultCard(Map<String, String> p) {
        Card c = cards.get(get(p, "creditCardId"));
        if (c == null || !c.customerId.equals(get(p, "customerId"))) return "ERROR - Credit Card Not Found";
        for (Card o : cardsOf(c.customerId)) o.isDefault = o == c;
        return "UPDATED";
    }

    /** "1" when the card is the customer's and still valid, else the reason as text. */
    private String checkCreditCard(Map<String, String> p, long now) {
        Card c = cards.get(get(p, "creditCardId"));
        if (c == null || !c.customerId.equals(get(p, "customerId"))) return "Credit card not found.";
        if (expiryDays(c.expiry, now) < 0) return "Credit card has expired.";
        return "1";
    }

    private String validateCorp(Map<String, String> p) {
        Corp c = corps.get(get(p, "accountNumber").trim());
        if (c == null) return "0";
        if (!c.vouchers.contains(get(p, "voucherType"))) {
            return "ERROR - Voucher type " + get(p, "voucherType") + " is not accepted for this account";
        }
        return join("|", c.id, c.name);
    }

    // ---------------------------------------------------------------- orders and dispatch

    /** Resolves a stop from a common place id, a public place id, or a town id with a street. */
    private Stop stop(Customer c, String commonId, String placeId, String townId, String state, String street1, String street2) {
        Stop s = new Stop();
        if (!commonId.isEmpty()) {
            CommonPlace cp = c == null ? null : findCommonPlace(c, commonId);
            if (cp == null) return null;
            s.commonId = cp.id; s.name = cp.name; s.placeId = cp.publicPlaceId;
            s.townId = cp.townId; s.state = cp.state; s.street1 = cp.street;
        } else if (!placeId.isEmpty()) {
            Place pl = places.get(placeId);
            if (pl == null) return null;
            s.placeId = pl.id; s.name = pl.name; s.townId = pl.townId; s.street1 = pl.address;
            s.state = towns.get(pl.townId).state;
        } else {
            if (!towns.containsKey(townId) || street1.trim().isEmpty()) return null;
            s.townId = townId; s.state = state; s.street1 = street1; s.street2 = street2;
        }
        Place pl = places.get(s.placeId);
        Town t = towns.get(s.townId);
        s.lat = pl != null ? pl.lat : t.lat;
        s.lng = pl != null ? pl.lng : t.lng;
        return s;
    }

    private Stop destination(Customer c, Map<String, String> p) {
        if (!first(p, "dcpid", "dpid", "dropoffCity").isEmpty()) {
            return stop(c, get(p, "dcpid"), get(p, "dpid"), get(p, "dropoffCity"), get(p, "dropoffState"),
                    get(p, "dropoffStreet1"), get(p, "dropoffStreet2"));
        }
        return null;
    }

    static double miles(Stop a, Stop b) {
        double r = Math.PI / 180, dLat = (b.lat - a.lat) * r, dLng = (b.lng - a.lng) * r;
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(a.lat * r) * Math.cos(b.lat * r) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 3958.8 * 2 * Math.asin(Math.sqrt(h));
    }

    /** Meter estimate: $3.25 flag fall plus $2.25 a mile; "" when there is no drop-off. */
    static String rate(Stop from, Stop to) {
        if (from == null || to == null) return "";
        return String.format(Locale.US, "Estimated Rate: $%.2f", 3.25 + 2.25 * miles(from, to));
    }

    private String estimateRate(Map<String, String> p) {
        Customer c = customers.get(get(p, "customerId"));
        Stop from = stop(c, get(p, "commonPickup"), get(p, "publicPlaceId"), get(p, "pickupCity"),
                get(p, "pickupState"), get(p, "street1"), get(p, "street2"));
        String r = rate(from, destination(c, p));
        return r.isEmpty() ? "ERROR - Pickup and drop-off are required" : r;
    }

    long dispatchAt(Order o) { return o.immediate ? o.placedAt : Math.max(o.placedAt, o.pickupAt - 15 * MIN); }

    long arriveAt(Order o) { return Math.max(o.pickupAt, dispatchAt(o) + 5 * MIN); }

    /** NOCAB until dispatch, MATCHED for 30 s, ACCEPTED while the cab drives, ONSITE for 20 min. */
    String status(Order o, long now) {
        if (o.cancelledBy != null) return "CANCELLED";
        if (now < dispatchAt(o)) return "NOCAB";
        if (now < dispatchAt(o) + 30000) return "MATCHED";
        if (now < arriveAt(o)) return "ACCEPTED";
        return now < arriveAt(o) + 20 * MIN ? "ONSITE" : "COMPLETED";
    }

    boolean isPast(Order o, long now) { return o.cancelledBy == null && o.pickupAt < now; }

    /** The cab with the fewest rides not yet done, the nearest one on a tie. */
    private Cab assignCab(Stop pickup, long now) {
        Cab best = null;
        int bestLoad = 0;
        for (Cab cab : cabs.values()) {
            int load = 0;
            for (Order o : orders.values()) {
                if (o.cab == cab && o.cancelledBy == null && !"COMPLETED".equals(status(o, now))) load++;
            }
            if (best == null || load < bestLoad || (load == bestLoad && miles(atOf(cab), pickup) < miles(atOf(best), pickup))) {
                best = cab;
                bestLoad = load;
            }
        }
        return best;
    }

    private static Stop atOf(Cab cab) {
        Stop s = new Stop();
        s.lat = cab.lat; s.lng = cab.lng;
        return s;
    }

    private Driver driverOf(Cab cab) {
        for (Driver d : drivers) if (d.cabNumber.equals(cab.number)) return d;
        return null;
    }

    private String addOrder(Map<String, String> p, boolean airport, long now) {
        Customer c = customers.get(get(p, "customerId"));
        if (c == null) return "ERROR - MSG - Unknown customer";
        Order o = new Order();
        o.pickup = stop(c, get(p, "commonPickup"), get(p, "publicPlaceId"), get(p, "pickupCity"),
                get(p, "pickupState"), get(p, "street1"), get(p, "street2"));
        if (o.pickup == null) return "ERROR - MSG - Invalid pickup address";
        if (airport && !isAirport(o.pickup.townId)) return "ERROR - MSG - The pickup is not an airport";
        o.immediate = "Y".equalsIgnoreCase(get(p, "isImmi"));
        o.placedAt = now;
        if (o.immediate) {
            o.pickupAt = now;
        } else {
            Long at = parse(get(p, "pickupDate"), DB_DATE);
            if (at == null) return "ERROR - MSG - Invalid pickup date";
            if (at < now - MIN) return "ERROR - MSG - The pickup time has already passed";
            o.pickupAt = at;
        }
        o.creditCardId = get(p, "creditCardId");
        Card card = cards.get(o.creditCardId);
        if (!o.creditCardId.isEmpty() && (card == null || !card.customerId.equals(c.id))) {
            return "ERROR - MSG - Invalid credit card";
        }
        o.corpAcctId = get(p, "corpAcctId");
        if (!o.corpAcctId.isEmpty() && !corpIdExists(o.corpAcctId)) return "ERROR - MSG - Invalid corporate account";
        o.dest = destination(c, p);
        o.airport = airport;
        o.customerId = c.id;
        o.customerName = get(p, "customerName");
        o.enteredBy = get(p, "u");
        o.passengers = get(p, "numPassengers");
        o.cabTypeId = get(p, "cabTypeId");
        o.callback = get(p, "callBackNumber");
        o.instructions = get(p, "pickupInstructions");
        o.rate = rate(o.pickup, o.dest);
        o.id = next();
        o.conf = String.valueOf(500000 + seq);
        o.pin = String.format("%04d", random.nextInt(10000));
        o.cab = assignCab(o.pickup, now);
        o.driver = driverOf(o.cab);
        orders.put(o.id, o);
        return join("|", o.conf, o.id, format(o.pickupAt, DB_DATE), o.pin, o.rate);
    }

    private boolean corpIdExists(String id) {
        for (Corp c : corps.values()) if (c.id.equals(id)) return true;
        return false;
    }

    static boolean isAirport(String townId) { return "1156".equals(townId) || "1179".equals(townId); }

    private String updateOrder(Map<String, String> p, long now) {
        Order o = orders.get(get(p, "orderId"));
        if (o == null || !o.customerId.equals(get(p, "customerId"))) return "ERROR - Invalid Order";
        if (o.cancelledBy != null || isPast(o, now)) return "ERROR - The order can no longer be changed";
        Customer c = customers.get(o.customerId);
        Stop pickup = stop(c, get(p, "pcpid"), get(p, "ppid"), get(p, "pickupCity"), get(p, "pickupState"),
                get(p, "pickupStreet1"), get(p, "pickupStreet2"));
        if (pickup == null) return "ERROR - Invalid pickup address";
        Stop dest = destination(c, p);
        if (p.containsKey("pickupDate")) {
            Long at = parse(get(p, "pickupDate"), DB_DATE);
            if (at == null || at < now - MIN) return "ERROR - Invalid pickup date";
            o.pickupAt = at;
            o.immediate = false;
        }
        o.pickup = pickup;
        o.airport = isAirport(pickup.townId);
        if (dest != null) o.dest = dest;
        o.rate = rate(o.pickup, o.dest);
        if (p.containsKey("customerName")) o.customerName = get(p, "customerName");
        if (p.containsKey("passengers")) o.passengers = get(p, "passengers");
        if (p.containsKey("callbackNumber")) o.callback = get(p, "callbackNumber");
        if (p.containsKey("specialInstructions")) o.instructions = get(p, "specialInstructions");
        return "UPDATED";
    }

    private String cancelOrder(Map<String, String> p, long now) {
        Order o = orders.get(get(p, "orderId"));
        if (o == null || !o.customerId.equals(get(p, "customerId"))) return "ERROR - Invalid Order";
        if (o.cancelledBy != null) return "ERROR - The order is already cancelled";
        if (now >= arriveAt(o)) return "ERROR - The cab has already arrived";
        o.cancelledBy = get(p, "u");
        return "CANCELLED";
    }

    private Order findOrder(String ref) {
        if (orders.containsKey(ref)) return orders.get(ref);
        for (Order o : orders.values()) if (o.conf.equals(ref)) return o;
        return null;
    }

    /** The ExistingOrder record: 27 '|' fields, in the order findOpenOrderDetail is read. */
    private String detailRecord(Order o, String datePattern, long now) {
        boolean dispatched = now >= dispatchAt(o);
        Customer c = customers.get(o.customerId);
        return join("|", o.pickup.street1, o.pickup.townId, format(o.pickupAt, datePattern),
                o.dest == null ? "" : o.dest.townId, dispatched ? o.cab.number : "Not Matched",
                o.cabTypeId.isEmpty() ? "Any" : o.cabTypeId, status(o, now), o.id, o.conf, o.enteredBy,
                o.customerName, o.pickup.placeId, o.pickup.name, c == null ? "" : c.email, o.rate, o.pin,
                o.pickup.lat, o.pickup.lng, o.driver == null ? "" : o.driver.id, o.rated ? "1" : "0", o.stars,
                o.pickup.street2, o.dest == null ? "" : o.dest.street1, o.dest == null ? "" : o.dest.name,
                o.passengers, o.callback, o.instructions);
    }

    private String orderDetail(Order o, long now) {
        return o == null ? "" : detailRecord(o, "MM-dd-yy hh:mm a", now);
    }

    private List<Order> ordersOf(String customerId, boolean open, long now) {
        List<Order> out = new ArrayList<Order>();
        for (Order o : orders.values()) {
            if (o.customerId.equals(customerId) && o.cancelledBy == null && isPast(o, now) != open) out.add(o);
        }
        Collections.sort(out, new Comparator<Order>() {
            public int compare(Order a, Order b) { return Long.compare(a.pickupAt, b.pickupAt); }
        });
        if (!open) Collections.reverse(out);
        return out;
    }

    private String orderList(Map<String, String> p, boolean open, long now) {
        List<String> out = new ArrayList<String>();
        for (Order o : ordersOf(get(p, "customerId"), open, now)) out.add(detailRecord(o, DB_DATE, now));
        return String.join("&&", out);
    }

    /** The OrderPaymentBean record: id|place|street|town|date|cab|cab id|driver|customer|conf|rate. */
    private String paymentRecord(Order o) {
        return join("|", o.id, o.pickup.name, o.pickup.street1, o.pickup.townId, format(o.pickupAt, DB_DATE),
                o.cab.number, o.cab.id, o.driver == null ? "" : o.driver.id, o.customerId, o.conf, o.rate);
    }

    /** The latest past ride not yet rated, or "". */
    private String mostRecentRide(Map<String, String> p, long now) {
        for (Order o : ordersOf(get(p, "customerId"), false, now)) {
            if (!o.rated) return paymentRecord(o);
        }
        return "";
    }

    /** Past rides of the last 24 hours that are not paid yet. */
    private String recentOrdersForPayment(Map<String, String> p, long now) {
        List<String> out = new ArrayList<String>();
        for (Order o : ordersOf(get(p, "customerId"), false, now)) {
            if (!o.paid && o.pickupAt > now - 24 * 60 * MIN) out.add(paymentRecord(o));
        }
        return String.join("&&", out);
    }

    private String cabReply(Order o, long now) {
        String s = status(o, now);
        return "NOCAB".equals(s) || "CANCELLED".equals(s) ? s : s + "|" + o.cab.number;
    }

    private String cabStatus(Map<String, String> p, long now) {
        Order o = orders.get(get(p, "orderId"));
        return o == null ? "ERROR - Invalid Order" : cabReply(o, now);
    }

    /** The passenger is at the airport curb: the cab is dispatched now. */
    private String processApo(Map<String, String> p, long now) {
        Order o = orders.get(get(p, "orderId"));
        if (o == null || !o.customerId.equals(get(p, "customerId"))) return "ERROR - Invalid Order";
        if (!o.airport) return "ERROR - Not an airport order";
        if (o.cancelledBy != null) return "ERROR - The order is cancelled";
        if (now < dispatchAt(o)) {
            o.immediate = true;
            o.placedAt = now;
            o.pickupAt = now;
        }
        return cabReply(o, now);
    }

    private String cabForOrder(Map<String, String> p, long now) {
        Order o = orders.get(get(p, "orderId"));
        if (o == null) return "ERROR - Invalid Order";
        return now < dispatchAt(o) || o.cancelledBy != null ? "NOCAB" : o.cab.number;
    }

    /** The cab drives in a straight line from its stand to the pickup between dispatch and arrival. */
    private double[] cabPosition(Order o, long now) {
        double f = (now - dispatchAt(o)) / (double) (arriveAt(o) - dispatchAt(o));
        f = Math.max(0, Math.min(1, f));
        return new double[] {o.cab.lat + (o.pickup.lat - o.cab.lat) * f, o.cab.lng + (o.pickup.lng - o.cab.lng) * f};
    }

    private String cabLocation(Map<String, String> p, long now) {
        Order o = orders.get(get(p, "orderId"));
        if (o == null || o.cancelledBy != null) return "{\"results\":[],\"status\":\"ZERO_RESULTS\"}";
        double[] at = cabPosition(o, now);
        return String.format(Locale.ROOT,
                "{\"results\":[{\"geometry\":{\"location\":{\"lat\":%.6f,\"lng\":%.6f}}}],\"status\":\"OK\"}", at[0], at[1]);
    }

    private String cabCoords(Map<String, String> p, long now) {
        Order o = orders.get(get(p, "orderId"));
        if (o != null && o.cab.id.equals(get(p, "cabId"))) {
            double[] at = cabPosition(o, now);
            return String.format(Locale.ROOT, "%.6f|%.6f", at[0], at[1]);
        }
        for (Cab cab : cabs.values()) {
            if (cab.id.equals(get(p, "cabId"))) return String.format(Locale.ROOT, "%.6f|%.6f", cab.lat, cab.lng);
        }
        return "ERROR - Invalid Cab";
    }

    private String requestEta(Map<String, String> p, long now) {
        Order o = orders.get(get(p, "orderId"));
        if (o == null || o.cancelledBy != null) return "ERROR - Invalid Order";
        String id = next();
        etaEvents.put(id, o.id);
        return id;
    }

    /** Whole minutes until the cab reaches the pickup, or NOCAB before dispatch. */
    private String checkEta(Map<String, String> p, long now) {
        Order o = orders.get(etaEvents.get(get(p, "eventId")));
        if (o == null) return "ERROR - Invalid Event";
        if (now < dispatchAt(o)) return "NOCAB";
        return String.valueOf((Math.max(0, arriveAt(o) - now) + MIN - 1) / MIN);
    }

    /** Doubling (sharing the cab) is offered when another customer's open order starts at the same
     *  place within 30 minutes. */
    boolean doublingEnabled(Order o, long now) {
        if (o == null || o.cancelledBy != null || isPast(o, now)) return false;
        for (Order other : orders.values()) {
            if (other == o || other.customerId.equals(o.customerId) || other.cancelledBy != null || isPast(other, now)) continue;
            boolean samePlace = !o.pickup.placeId.isEmpty() ? o.pickup.placeId.equals(other.pickup.placeId)
                    : o.pickup.townId.equals(other.pickup.townId) && o.pickup.street1.equalsIgnoreCase(other.pickup.street1);
            if (samePlace && Math.abs(other.pickupAt - o.pickupAt) <= 30 * MIN) return true;
        }
        return false;
    }

    private String agreeDouble(Map<String, String> p, long now) {
        Order o = orders.get(get(p, "orderId"));
        if (o == null || !o.customerId.equals(get(p, "customerId"))) return "ERROR - Invalid Order";
        if (!doublingEnabled(o, now)) return "ERROR - Doubling is not available for this order";
        boolean agree = !p.containsKey("agree") || "Y".equalsIgnoreCase(get(p, "agree"))
                || "true".equalsIgnoreCase(get(p, "agree")) || "1".equals(get(p, "agree"));
        o.doubling = agree ? "Y" : "N";
        return agree ? "AGREED" : "DECLINED";
    }

    // ---------------------------------------------------------------- payments, ratings, devices

    private String cabDrivers(Map<String, String> p) {
        if (!cabs.containsKey(get(p, "cabNumber").trim())) return "ERROR-Invalid Cab Number"; // caller checks "ERROR-"
        List<String> out = new ArrayList<String>();
        for (Driver d : drivers) if (d.cabNumber.equals(get(p, "cabNumber").trim())) out.add(join("|", d.id, d.name));
        return String.join("&&", out);
    }

    /** Charges amount (or total, or fare) plus tip to a card on file; replies the payment record. */
    private String processCreditCard(Map<String, String> p, long now) {
        Card card = cards.get(first(p, "creditCardId", "ccId"));
        if (card == null || !card.customerId.equals(get(p, "customerId"))) return "ERROR - Invalid Credit Card";
        if (expiryDays(card.expiry, now) < 0) return "ERROR - Credit Card Expired";
        if (!cabs.containsKey(get(p, "cabNumber"))) return "ERROR - Invalid Cab Number";
        double amount, tip;
        try {
            amount = Double.parseDouble(first(p, "amount", "total", "fare").replace("$", "").trim());
            tip = p.containsKey("tip") && !get(p, "tip").trim().isEmpty() ? Double.parseDouble(get(p, "tip").replace("$", "").trim()) : 0;
        } catch (NumberFormatException e) {
            return "ERROR - Invalid Amount";
        }
        if (amount <= 0 || tip < 0) return "ERROR - Invalid Amount";
        Order o = orders.get(get(p, "orderId"));
        if (o != null && o.customerId.equals(card.customerId)) o.paid = true;
        String[] pay = {card.customerId, o == null ? "" : o.id, String.format("%06d", random.nextInt(1000000)),
                format(now, DB_DATE), String.format(Locale.US, "%.2f", amount + tip), get(p, "cabNumber")};
        payments.add(pay);
        return join("|", pay[2], pay[3], pay[4], pay[5]);
    }

    /** CCOFPaymentDetailDataBean records: approval code|entered date|amount|cab number, newest first. */
    private String paymentHistory(Map<String, String> p) {
        List<String> out = new ArrayList<String>();
        for (String[] pay : payments) {
            if (pay[0].equals(get(p, "customerId"))) out.add(0, join("|", pay[2], pay[3], pay[4], pay[5]));
        }
        return String.join("&&", out);
    }

    private static final Pattern JSON_STRING = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    /** Reads the flat string fields of a Gson object such as DriverRatingDataBean's. */
    static Map<String, String> jsonFields(String json) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        Matcher mt = JSON_STRING.matcher(json);
        while (mt.find()) {
            String v = mt.group(2);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < v.length(); i++) {
                char c = v.charAt(i);
                if (c != '\\' || i + 1 >= v.length()) { sb.append(c); continue; }
                char e = v.charAt(++i);
                if (e == 'u' && i + 4 < v.length()) { sb.append((char) Integer.parseInt(v.substring(i + 1, i + 5), 16)); i += 4; }
                else sb.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e);
            }
            m.put(mt.group(1), sb.toString());
        }
        return m;
    }

    private String insertRating(Map<String, String> p, long now) {
        Map<String, String> r = jsonFields(get(p, "driverRating"));
        Order o = orders.get(r.get("orderId"));
        if (o == null) return "ERROR - Invalid Order";
        if (o.rated) return "ERROR - The ride is already rated";
        String id = next();
        r.put("driverRatingId", id);
        r.put("lastUpdated", format(now, DB_DATE));
        ratings.put(id, r);
        o.rated = true;
        o.stars = r.containsKey("starRating") ? r.get("starRating") : "";
        return id;
    }

    private String registerDevice(Map<String, String> p) {
        if (!customers.containsKey(get(p, "customerId"))) return "ERROR - Invalid Customer";
        devices.put(get(p, "regId"), new String[] {get(p, "customerId"), get(p, "macAddress")});
        return "REGISTERED";
    }

    private String unregisterDevice(Map<String, String> p) {
        String[] d = devices.get(get(p, "regId"));
        if (d == null || !d[0].equals(get(p, "customerId"))) return "ERROR - Device Not Registered";
        devices.remove(get(p, "regId"));
        return "UNREGISTERED";
    }

    // ---------------------------------------------------------------- helpers

    private String next() { return String.valueOf(++seq); }

    private Customer byEmail(String email) {
        for (Customer c : customers.values()) if (c.email.equalsIgnoreCase(email.trim())) return c;
        return null;
    }

    static String get(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    /** The first non-empty value of the keys, or "". */
    static String first(Map<String, String> p, String... keys) {
        for (String k : keys) if (!get(p, k).trim().isEmpty()) return get(p, k);
        return "";
    }

    /** Joins fields with sep; a field's own copies of sep (or of '|') become spaces. */
    static String join(String sep, Object... fields) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) sb.append(sep);
            String f = fields[i] == null ? "" : String.valueOf(fields[i]);
            sb.append(f.replace(sep, " ").replace("|", " "));
        }
        return sb.toString();
    }

    static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }

    static Long parse(String text, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setLenient(false);
        try {
            return f.parse(text.trim()).getTime();
        } catch (ParseException e) {
            return null;
        }
    }
}
