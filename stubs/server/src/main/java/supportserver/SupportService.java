// Stand-in for the app's SOAP server (SupportApp.asmx): the in-memory state and every web method, seeded from seed.json.
package supportserver;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance = one fresh server state. Every web method takes string parameters and answers a string
 * (JSON text, except GetOTP which answers the bare OTP). All access goes through {@link #call}, which is
 * synchronized, so the HTTP threads never see a half-made change.
 */
final class SupportService {

    /** A request the server cannot take at all (unknown method): answered with a soap:Client fault. */
    static final class ClientFault extends RuntimeException {
        /**
         * Holds all server data in maps and lists filled from seed.json at construction. call() is
         * the single entry point: it looks the method up in METHODS, logs missing or unexpected
         * parameters, fills missing ones with "", records the caller's base URL for file links,
         * and then switches to one handler. Handlers answer JSON text with a Header, adding a
         * ResultArray on success. Bad input usually returns a Header carrying the message instead
         * of throwing, and only an unknown method throws ClientFault. Ids come from counters
         * raised by next(): with seeded UIds 1 to 5, the next registration gets "6", and the first
         * ticket is "1001". Multi-row writes check every row before changing anything, so one bad
         * row leaves the state as it was.
         */
        ClientFault(String message) { super(message); }
    }

    /** Every web method and its parameters, in the order the app sends them. */
    static final Map<String, List<String>> METHODS = new TreeMap<>();

    private static void m(String name, String... params) { METHODS.put(name, List.of(params)); }

    static {
        m("ChangePassword", "UserId", "MobileNo", "NewPassword", "ConfirmPassword");
        m("GetActiveDeactiveFlag", "UId", "TypeId");
        m("GetAdminToSupportDetails", "SenderId", "ReceiverId");
        m("GetAdminToSupportDetailsFile", "ConversationId");
        m("GetAttendanceDetailsAgainstSupportId", "SupportId");
        m("GetClientListForSupport", "TypeId");
        m("GetComplaintDetailsAgainstClientId", "ClientId");
        m("GetComplaintDetailsAgainstClientIdAndProductId", "ClientId", "ProductId");
        m("GetComplaintDetailsAgainstSupportId", "SupportId");
        m("GetComplaintDetailsFile", "TicketNo");
        m("GetComplaintHistoryDetails", "TicketNo", "TypeId");
        m("GetComplaintHistoryFile", "ComplaintId");
        m("GetComplaintListAgainstProduct", "ProductId");
        m("GetLoginDetails", "UserId", "Password");
        m("GetMemberListAgainstTypeId", "TypeId");
        m("GetOTP", "MobileNo");
        m("GetOtpForForgotPassword", "UserId", "MobileNo");
        m("GetProductListAgainstUId", "UId");
        m("GetProductMaster");
        m("GetSuggestionDetails");
        m("GetSupportToAdminDetails", "SenderId", "ReceiverId");
        m("GetSupportToSupportConversationDetails", "ReceiverSupportId", "SenderSupportId");
        m("GetTotalComplaintsAndStatusAgainstClientId", "ClientId");
        m("GetTotalComplaintsAndStatusAgainstSupportId", "SupportId");
        m("GetTypeMaster");
        m("RegistrationDetails", "JsonObject");
        m("SaveAdminToSupportDetails", "JsonObject");
        m("SaveComplaintAcceptedBySupport", "JsonArray");
        m("SaveComplaintDetails", "JsonObject");
        m("SaveComplaintHistoryDetails", "JsonObject");
        m("SaveSupportToAdminDetails", "JsonObject");
        m("SaveSupportToSupportConversation", "SenderSupportId", "ReceiverSupportId", "Message", "EntryDate");
        m("SaveValidProductDetailsAgainstMemberId", "JsonArray");
        m("SuggestionForm", "ClientId", "Name", "Suggestion", "ContactNo");
        m("SupportAttendanceDetails", "JsonArray");
        m("UpdateActiveDeactiveFlag", "UId", "TypeId");
    }

    static final String SUCCESS = "Success";
    private static final String ADMIN = "1", SUPPORT = "2";
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("dd/MM/yyyy hh:mm a", Locale.ENGLISH);
    private static final DateTimeFormatter EXP_DATE =
            DateTimeFormatter.ofPattern("dd-MM-uuuu", Locale.ENGLISH).withResolverStyle(ResolverStyle.STRICT);
    private static final String NO_EXPIRY = "00-00-0000";

    // ---- state ------------------------------------------------------------------------------------

    static final class Holding { String validityId = "", expDate = ""; }

    static final class Account {
        String uid, name, mobile, email, userId, password, typeId;
        boolean active = true;
        final Map<String, Holding> products = new LinkedHashMap<>();   // ProductId -> validity
    }

    static final class Complaint {
        String ticket, clientId, productId, text, date, priority, supportId = "", status = "";
        List<String> files = List.of();
    }

    static final class History { String id, ticket, uid, typeId, remark, date; List<String> files = List.of(); }

    /** A support <-> admin message; one message may go to several receivers ("All"). */
    static final class Message {
        String id, senderId, text, entryDate;
        final Set<String> receivers = new LinkedHashSet<>();
        List<String> files = List.of();
    }

    static final class Chat { String id, senderId, receiverId, text, entryDate; }

    static final class Attendance { String id, uid, in = "", out = "", inAccess = "", outAccess = "", inName = "", outName = ""; }

    static final class Suggestion { String id, clientId, name, text, contact, date; }

    static final class StoredFile {
        final String id, name; final byte[] bytes;
        StoredFile(String id, String name, byte[] bytes) { this.id = id; this.name = name; this.bytes = bytes; }
    }

    private final Map<String, String> products = new LinkedHashMap<>();   // ProductId -> ProductName
    private final Map<String, String> types = new LinkedHashMap<>();      // TypeId -> TypeName
    private final Map<String, Account> accounts = new LinkedHashMap<>();  // UId -> account
    private final Map<String, Complaint> complaints = new LinkedHashMap<>();
    private final Map<String, History> history = new LinkedHashMap<>();
    private final Map<String, Message> messages = new LinkedHashMap<>();
    private final List<Chat> chats = new ArrayList<>();
    private final List<Attendance> attendance = new ArrayList<>();
    private final List<Suggestion> suggestions = new ArrayList<>();
    private final Map<String, StoredFile> files = new LinkedHashMap<>();
    private final Map<String, String> otps = new HashMap<>();              // mobile -> last OTP texted
    private final Map<String, Integer> counters = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private String base = "";                                            // base URL of the current request

    SupportService() throws IOException {
        JSONObject seed;
        try (InputStream in = SupportService.class.getResourceAsStream("/seed.json")) {
            if (in == null) throw new IOException("seed.json not found on the class path");
            seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        JSONArray seedProducts = seed.getJSONArray("Products");
        for (int i = 0; i < seedProducts.length(); i++) {
            JSONObject p = seedProducts.getJSONObject(i);
            products.put(p.getString("ProductId"), p.getString("ProductName"));
        }
        JSONArray seedTypes = seed.getJSONArray("Types");
        for (int i = 0; i < seedTypes.length(); i++) {
            JSONObject t = seedTypes.getJSONObject(i);
            types.put(t.getString("TypeId"), t.getString("TypeName"));
        }
        int maxUid = 0;
        JSONArray seedAccounts = seed.getJSONArray("Accounts");
        for (int i = 0; i < seedAccounts.length(); i++) {
            JSONObject j = seedAccounts.getJSONObject(i);
            Account a = new Account();
            a.uid = j.getString("UId"); a.name = j.getString("Name"); a.email = j.getString("EmailId");
            a.mobile = j.getString("MobileNo"); a.userId = j.getString("UserId"); a.password = j.getString("Password");
            a.typeId = j.getString("TypeId"); a.active = !"False".equalsIgnoreCase(j.optString("ActiveDeactiveFlag"));
            JSONArray held = j.optJSONArray("ProductDetails");
            if (held != null) for (int h = 0; h < held.length(); h++) a.products.put(held.getJSONObject(h).getString("ProductId"), new Holding());
            accounts.put(a.uid, a);
            try { maxUid = Math.max(maxUid, Integer.parseInt(a.uid)); } catch (NumberFormatException ignored) { }
        }
        counters.put("UId", maxUid);
        counters.put("TicketNo", 1000);
    }

    private String next(String kind) { return String.valueOf(counters.merge(kind, 1, Integer::sum)); }

    synchronized String lastOtp(String mobile) { return otps.get(mobile); }

    synchronized StoredFile file(String id) { return files.get(id); }

    // ---- dispatch ---------------------------------------------------------------------------------

    /** Runs one web method; {@code baseUrl} is the address the caller reached us at (for file URLs). */
    synchronized String call(String method, Map<String, String> params, String baseUrl) {
        List<String> expected = METHODS.get(method);
        if (expected == null)
            throw new ClientFault("Server did not recognize the value of HTTP Header SOAPAction: http://tempuri.org/" + method + ".");
        for (String name : expected)
            if (!params.containsKey(name)) System.out.println("warning: " + method + " called without parameter " + name);
        for (String name : params.keySet())
            if (!expected.contains(name)) System.out.println("warning: " + method + " got unknown parameter " + name);
        base = baseUrl;
        Map<String, String> p = new HashMap<>(params);
        for (String name : expected) p.putIfAbsent(name, "");
        switch (method) {
            case "GetProductMaster": return masterList(products, "ProductId", "ProductName");
            case "GetTypeMaster": return masterList(types, "TypeId", "TypeName");
            case "GetOTP": return getOtp(p.get("MobileNo").trim());
            case "RegistrationDetails": return register(new JSONObject(p.get("JsonObject")));
            case "GetLoginDetails": return login(p.get("UserId").trim(), p.get("Password"));
            case "GetOtpForForgotPassword": return forgotOtp(p.get("UserId").trim(), p.get("MobileNo").trim());
            case "ChangePassword": return changePassword(p);
            case "GetActiveDeactiveFlag": return activeFlag(p.get("UId").trim(), p.get("TypeId").trim());
            case "UpdateActiveDeactiveFlag": return toggleActive(p.get("UId").trim(), p.get("TypeId").trim());
            case "GetMemberListAgainstTypeId": return memberList(p.get("TypeId").trim());
            case "GetProductListAgainstUId": return productList(p.get("UId").trim());
            case "GetClientListForSupport": return clientListForSupport(p.get("TypeId").trim());
            case "SaveValidProductDetailsAgainstMemberId": return saveValidity(new JSONArray(p.get("JsonArray")));
            case "SaveComplaintDetails": return saveComplaint(new JSONObject(p.get("JsonObject")));
            case "GetComplaintDetailsAgainstClientIdAndProductId": {
                String client = p.get("ClientId").trim(), product = p.get("ProductId").trim();
                return complaintList(c -> c.clientId.equals(client) && c.productId.equals(product), false);
            }
            case "GetComplaintDetailsAgainstClientId": {
                String client = p.get("ClientId").trim();
                return complaintList(c -> c.clientId.equals(client), false);
            }
            case "GetComplaintDetailsAgainstSupportId": {
                String support = p.get("SupportId").trim();
                return complaintList(c -> c.supportId.equals(support), false);
            }
            case "GetComplaintListAgainstProduct": {
                Set<String> ids = split(p.get("ProductId"));
                return complaintList(c -> ids.contains(c.productId), true);
            }
            case "GetTotalComplaintsAndStatusAgainstSupportId": {
                String support = p.get("SupportId").trim();
                return totals(c -> c.supportId.equals(support));
            }
            case "GetTotalComplaintsAndStatusAgainstClientId": {
                String client = p.get("ClientId").trim();
                return totals(c -> c.clientId.equals(client));
            }
            case "GetComplaintDetailsFile": {
                Complaint c = complaints.get(p.get("TicketNo").trim());
                return c == null ? header("Invalid TicketNo") : fileList(c.files);
            }
            case "SaveComplaintHistoryDetails": return saveHistory(new JSONObject(p.get("JsonObject")));
            case "SaveComplaintAcceptedBySupport": return acceptComplaints(new JSONArray(p.get("JsonArray")));
            case "GetComplaintHistoryDetails": return historyList(p.get("TicketNo").trim());
            case "GetComplaintHistoryFile": {
                History h = history.get(p.get("ComplaintId").trim());
                return h == null ? header("Invalid ComplaintId") : fileList(h.files);
            }
            case "SaveSupportToSupportConversation": return saveChat(p);
            case "GetSupportToSupportConversationDetails":
                return chatList(p.get("SenderSupportId").trim(), p.get("ReceiverSupportId").trim());
            case "SaveSupportToAdminDetails": return saveMessages(new JSONObject(p.get("JsonObject")), SUPPORT, ADMIN);
            case "SaveAdminToSupportDetails": return saveMessages(new JSONObject(p.get("JsonObject")), ADMIN, SUPPORT);
            // Both readers name the admin side SenderId and the support side ReceiverId.
            case "GetSupportToAdminDetails":
            case "GetAdminToSupportDetails": return messageList(split(p.get("SenderId")), split(p.get("ReceiverId")));
            case "GetAdminToSupportDetailsFile": {
                Message msg = messages.get(p.get("ConversationId").trim());
                return msg == null ? header("Invalid ConversationId") : fileList(msg.files);
            }
            case "SupportAttendanceDetails": return saveAttendance(new JSONArray(p.get("JsonArray")));
            case "GetAttendanceDetailsAgainstSupportId": return attendanceList(p.get("SupportId").trim());
            case "SuggestionForm": return saveSuggestion(p);
            case "GetSuggestionDetails": return suggestionList();
            default: throw new IllegalStateException("no handler for " + method);
        }
    }

    // ---- reply helpers ----------------------------------------------------------------------------

    private static String header(String header) { return new JSONObject().put("Header", header).toString(); }

    private static String success(Object resultArray) {
        return new JSONObject().put("Header", SUCCESS).put("ResultArray", resultArray).toString();
    }

    private static String now() { return LocalDateTime.now().format(STAMP); }

    private static Set<String> split(String ids) {
        return Arrays.stream(ids.split(",")).map(String::trim).filter(s -> !s.isEmpty())
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    private static <T> List<T> newestFirst(List<T> list) { List<T> l = new ArrayList<>(list); Collections.reverse(l); return l; }

    private String typeName(String typeId) { return types.getOrDefault(typeId, ""); }

    private static String flag(Account a) { return a.active ? "True" : "False"; }

    private static String nameOf(Account a) { return a == null ? "" : a.name; }

    private static String masterList(Map<String, String> master, String idKey, String nameKey) {
        JSONArray arr = new JSONArray();
        master.forEach((id, name) -> arr.put(new JSONObject().put(idKey, id).put(nameKey, name)));
        return success(arr);
    }

    private JSONObject member(Account a) {
        return new JSONObject().put("UId", a.uid).put("Name", a.name).put("MobileNo", a.mobile).put("EmailId", a.email)
                .put("TypeId", a.typeId).put("TypeName", typeName(a.typeId)).put("ActiveDeactiveFlag", flag(a));
    }

    // ---- attachments ------------------------------------------------------------------------------

    /** Decodes and keeps every {File, FileName} entry that carries bytes; returns the new file ids. */
    private List<String> storeFiles(JSONArray entries) {
        List<String> ids = new ArrayList<>();
        if (entries == null) return ids;
        for (int i = 0; i < entries.length(); i++) {
            JSONObject e = entries.optJSONObject(i);
            if (e == null || e.optString("File").isBlank()) continue;
            byte[] bytes = Base64.getMimeDecoder().decode(e.getString("File").trim());
            String id = next("File"), name = e.optString("FileName").trim();
            name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
            if (name.isEmpty()) name = "File" + id + extensionOf(bytes);
            files.put(id, new StoredFile(id, name, bytes));
            ids.add(id);
        }
        return ids;
    }

    /** An extension from the content, for attachments sent without a name. */
    private static String extensionOf(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return ".png";
        if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return ".jpg";
        if (b.length > 3 && b[0] == '%' && b[1] == 'P' && b[2] == 'D' && b[3] == 'F') return ".pdf";
        return ".bin";
    }

    private String fileUrl(StoredFile f) {
        return base + "/files/" + f.id + "/" + URLEncoder.encode(f.name, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private String fileList(List<String> ids) {
        if (ids.isEmpty()) return header("No File Found");
        JSONArray arr = new JSONArray();
        for (String id : ids) {
            StoredFile f = files.get(id);
            arr.put(new JSONObject().put("FileId", f.id).put("FileName", f.name).put("File", fileUrl(f)));
        }
        return success(arr);
    }

    // ---- accounts ---------------------------------------------------------------------------------

    private String getOtp(String mobile) {
        if (!mobile.matches("\\d{10}")) return "Invalid Mobile No";
        return textOtp(mobile);
    }

    private String textOtp(String mobile) {
        String otp = String.valueOf(1000 + random.nextInt(9000));
        otps.put(mobile, otp);
        System.out.println("SMS to " + mobile + ": Your OTP is " + otp);
        return otp;
    }

    private String register(JSONObject json) {
        JSONObject r = json.getJSONObject("CommonReg");
        Account a = new Account();
        a.name = r.optString("Name").trim(); a.mobile = r.optString("MobileNo").trim(); a.email = r.optString("EmailId").trim();
        a.typeId = r.optString("TypeId").trim(); a.userId = r.optString("UserId").trim(); a.password = r.optString("Password");
        if (a.name.isEmpty() || a.userId.isEmpty() || a.password.isEmpty()) return header("Name, UserId and Password are required");
        if (!types.containsKey(a.typeId)) return header("Invalid TypeId");
        for (Account other : accounts.values())
            if (other.userId.equalsIgnoreCase(a.userId)) return header("UserId already exists");
        JSONArray held = json.optJSONArray("ProductDetails");
        for (int i = 0; held != null && i < held.length(); i++) {
            String pid = held.getJSONObject(i).optString("ProductId").trim();
            if (!products.containsKey(pid)) return header("Invalid ProductId " + pid);
            a.products.put(pid, new Holding());
        }
        a.uid = next("UId");
        accounts.put(a.uid, a);
        return header(SUCCESS);
    }

    /** Accounts a user id may mean: its UserId first, then its mail, then its mobile. */
    private List<Account> byUserId(String id) {
        List<Account> found = new ArrayList<>();
        if (id.isEmpty()) return found;
        for (Account a : accounts.values()) if (a.userId.equalsIgnoreCase(id)) found.add(a);
        for (Account a : accounts.values()) if (a.email.equalsIgnoreCase(id) && !found.contains(a)) found.add(a);
        for (Account a : accounts.values()) if (a.mobile.equals(id) && !found.contains(a)) found.add(a);
        return found;
    }

    private String login(String userId, String password) {
        Account a = byUserId(userId).stream().filter(x -> x.password.equals(password)).findFirst().orElse(null);
        if (a == null) return header("Invalid UserId or Password");
        if (!a.active) return header("Your account is deactivated");
        return success(new JSONArray().put(new JSONObject().put("UId", a.uid).put("Name", a.name).put("MobileNo", a.mobile)
                .put("EmailId", a.email).put("TypeId", a.typeId).put("TypeName", typeName(a.typeId))));
    }

    private Account byUserIdAndMobile(String userId, String mobile) {
        return byUserId(userId).stream().filter(a -> a.mobile.equals(mobile)).findFirst().orElse(null);
    }

    private String forgotOtp(String userId, String mobile) {
        Account a = byUserIdAndMobile(userId, mobile);
        if (a == null) return header("Invalid UserId or Mobile No");
        return success(textOtp(a.mobile));
    }

    private String changePassword(Map<String, String> p) {
        Account a = byUserIdAndMobile(p.get("UserId").trim(), p.get("MobileNo").trim());
        if (a == null) return header("Invalid UserId or Mobile No");
        String pw = p.get("NewPassword");
        if (pw.isEmpty()) return header("Enter Password");
        if (!pw.equals(p.get("ConfirmPassword"))) return header("New Password and Confirm Password do not match");
        a.password = pw;
        return header("Password Successfully Changed");
    }

    private String activeFlag(String uid, String typeId) {
        Account a = accounts.get(uid);
        boolean active = a != null && (typeId.isEmpty() || a.typeId.equals(typeId)) && a.active;
        return success(active ? "True" : "False");   // an unknown account counts as not active: the app logs out
    }

    private String toggleActive(String uid, String typeId) {
        Account a = accounts.get(uid);
        if (a == null || (!typeId.isEmpty() && !a.typeId.equals(typeId))) return header("Invalid UId");
        a.active = !a.active;
        return header("Successfully Update");
    }

    private String memberList(String typeId) {
        JSONArray arr = new JSONArray();
        for (Account a : accounts.values()) if (a.typeId.equals(typeId)) arr.put(member(a));
        return arr.length() == 0 ? header("No Record Found") : success(arr);
    }

    private String productList(String uid) {
        JSONArray arr = new JSONArray();
        Account a = accounts.get(uid);
        if (a != null) a.products.forEach((pid, h) -> arr.put(new JSONObject().put("ProductId", pid)
                .put("ProductName", products.getOrDefault(pid, "")).put("ValidityId", h.validityId).put("ExpDate", h.expDate)));
        return success(arr);
    }

    /** One row per client and product held. */
    private String clientListForSupport(String typeId) {
        String type = typeId.isEmpty() ? "3" : typeId;
        JSONArray arr = new JSONArray();
        for (Account a : accounts.values()) {
            if (!a.typeId.equals(type)) continue;
            for (String pid : a.products.keySet())
                arr.put(new JSONObject().put("UId", a.uid).put("Name", a.name).put("MobileNo", a.mobile).put("EmailId", a.email)
                        .put("UserId", a.userId).put("Password", "")   // the key is read, the password is not given out
                        .put("ProductId", pid).put("ProductName", products.getOrDefault(pid, "")).put("ActiveDeactiveFlag", flag(a)));
        }
        return success(arr);
    }

    private String saveValidity(JSONArray rows) {
        List<Runnable> changes = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject r = rows.getJSONObject(i);
            Account a = accounts.get(r.optString("UId").trim());
            String pid = r.optString("ProductId").trim(), validity = r.optString("ValidityId").trim();
            String exp = r.optString("ExpDate").trim();
            if (a == null) return header("Invalid UId");
            if (!products.containsKey(pid)) return header("Invalid ProductId");
            if ("1".equals(validity)) exp = NO_EXPIRY;
            else if ("0".equals(validity)) {
                try { LocalDate.parse(exp, EXP_DATE); } catch (DateTimeParseException e) { return header("Invalid ExpDate"); }
            } else return header("Invalid ValidityId");
            String expDate = exp;
            changes.add(() -> { Holding h = a.products.computeIfAbsent(pid, k -> new Holding()); h.validityId = validity; h.expDate = expDate; });
        }
        if (changes.isEmpty()) return header("No Record Found");
        changes.forEach(Runnable::run);
        return header(SUCCESS);
    }

    private static boolean expired(Holding h) {
        if (!"0".equals(h.validityId)) return false;
        try { return LocalDate.parse(h.expDate, EXP_DATE).isBefore(LocalDate.now()); } catch (DateTimeParseException e) { return false; }
    }

    // ---- complaints -------------------------------------------------------------------------------

    private String saveComplaint(JSONObject json) {
        JSONObject d = json.getJSONObject("CommonComplaintDetails");
        Account client = accounts.get(d.optString("ClientId").trim());
        String pid = d.optString("ProductId").trim(), text = d.optString("Complaint");
        if (client == null) return header("Invalid ClientId");
        if (!client.active) return header("Your account is deactivated");
        if (!products.containsKey(pid)) return header("Invalid ProductId");
        if (text.isBlank()) return header("Enter Complaint");
        Holding h = client.products.get(pid);
        if (h != null && expired(h)) return header("Product validity expired on " + h.expDate);
        Complaint c = new Complaint();
        c.ticket = next("TicketNo"); c.clientId = client.uid; c.productId = pid; c.text = text; c.date = now();
        c.priority = "Urgent".equalsIgnoreCase(d.optString("Priority").trim()) ? "Urgent" : "Regular";
        c.files = storeFiles(json.optJSONArray("MComplaintDetails"));
        complaints.put(c.ticket, c);
        return success(new JSONArray().put(new JSONObject().put("TicketNo", c.ticket)));
    }

    private JSONObject complaint(Complaint c) {
        return new JSONObject().put("TicketNo", c.ticket).put("ClientId", c.clientId).put("ClientName", nameOf(accounts.get(c.clientId)))
                .put("ProductId", c.productId).put("ProductName", products.getOrDefault(c.productId, "")).put("Complaint", c.text)
                .put("Date", c.date).put("Priority", c.priority).put("SupportId", c.supportId)
                .put("SupportName", nameOf(accounts.get(c.supportId))).put("Status", c.status);
    }

    /** Newest first; {@code withClient} adds the client's contact keys the support's complaint tab reads. */
    private String complaintList(Predicate<Complaint> filter, boolean withClient) {
        JSONArray arr = new JSONArray();
        for (Complaint c : newestFirst(new ArrayList<>(complaints.values()))) {
            if (!filter.test(c)) continue;
            JSONObject j = complaint(c);
            if (withClient) {
                Account cl = accounts.get(c.clientId);
                j.put("Name", nameOf(cl)).put("MobileNo", cl == null ? "" : cl.mobile).put("EmailId", cl == null ? "" : cl.email)
                        .put("ActiveDeactiveFlag", cl == null ? "False" : flag(cl));
            }
            arr.put(j);
        }
        return success(arr);
    }

    private String totals(Predicate<Complaint> filter) {
        long total = complaints.values().stream().filter(filter).count();
        long solved = complaints.values().stream().filter(filter).filter(c -> "Solved".equalsIgnoreCase(c.status)).count();
        return success(new JSONArray().put(new JSONObject().put("TotalComplaint", String.valueOf(total))
                .put("Solved", String.valueOf(solved)).put("Pending", String.valueOf(total - solved))));
    }

    private History addHistory(Complaint c, Account by, String typeId, String remark, List<String> fileIds) {
        History h = new History();
        h.id = next("ComplaintId"); h.ticket = c.ticket; h.uid = by.uid; h.typeId = typeId.isEmpty() ? by.typeId : typeId;
        h.remark = remark; h.date = now(); h.files = fileIds;
        history.put(h.id, h);
        return h;
    }

    /** View, Solved, UnSolved (and any other remark) from a client or a support user. */
    private String saveHistory(JSONObject json) {
        JSONObject d = json.getJSONObject("CommonComplaintHistoryDetails");
        Complaint c = complaints.get(d.optString("TicketNo").trim());
        Account by = accounts.get(d.optString("UId").trim());
        String remark = d.optString("ComplaintRemark").trim(), typeId = d.optString("TypeId").trim();
        if (c == null) return header("Invalid TicketNo");
        if (by == null) return header("Invalid UId");
        if (remark.isEmpty()) return header("Enter ComplaintRemark");
        boolean client = !ADMIN.equals(by.typeId) && !SUPPORT.equals(by.typeId);
        if (client && !c.clientId.equals(by.uid)) return header("This complaint belongs to another client");
        if ("View".equalsIgnoreCase(remark)) {
            History last = null;
            for (History h : history.values()) if (h.ticket.equals(c.ticket)) last = h;
            if (last != null && last.uid.equals(by.uid) && "View".equalsIgnoreCase(last.remark)) return header(SUCCESS);
        } else if ("Solved".equalsIgnoreCase(remark)) {
            c.status = "Solved";
            if (SUPPORT.equals(by.typeId) && c.supportId.isEmpty()) c.supportId = by.uid;
        } else if ("UnSolved".equalsIgnoreCase(remark) && !c.supportId.isEmpty()) {
            c.status = "UnSolved";   // reopened for the support user who holds it; an unassigned one stays open ("")
        }
        addHistory(c, by, typeId, remark, storeFiles(json.optJSONArray("MComplaintHistoryDetails")));
        return header(SUCCESS);
    }

    /** Status "UnSolved" (or any non-empty status) = accept the ticket; Status "" = release it. */
    private String acceptComplaints(JSONArray rows) {
        if (rows.length() == 0) return header("No Record Found");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject r = rows.getJSONObject(i);
            Complaint c = complaints.get(r.optString("TicketNo").trim());
            Account s = accounts.get(r.optString("SupportId").trim());
            if (c == null) return header("Invalid TicketNo");
            if (s == null || !SUPPORT.equals(s.typeId)) return header("Invalid SupportId");
            if (!c.supportId.isEmpty() && !c.supportId.equals(s.uid))
                return header("Complaint " + c.ticket + " is handled by " + nameOf(accounts.get(c.supportId)));
        }
        for (int i = 0; i < rows.length(); i++) {
            JSONObject r = rows.getJSONObject(i);
            Complaint c = complaints.get(r.optString("TicketNo").trim());
            Account s = accounts.get(r.optString("SupportId").trim());
            String status = r.optString("Status").trim();
            c.status = status;
            c.supportId = status.isEmpty() ? "" : s.uid;
            addHistory(c, s, r.optString("TypeId").trim(), status.isEmpty() ? "Released" : "Accept", List.of());
        }
        return header(SUCCESS);
    }

    private String historyList(String ticket) {
        if (!complaints.containsKey(ticket)) return header("Invalid TicketNo");
        JSONArray arr = new JSONArray();
        for (History h : history.values()) {
            if (!h.ticket.equals(ticket)) continue;
            Account a = accounts.get(h.uid);
            arr.put(new JSONObject().put("ComplaintId", h.id).put("TicketNo", h.ticket).put("UId", h.uid).put("Name", nameOf(a))
                    .put("Date", h.date).put("ComplaintRemark", h.remark).put("TypeId", h.typeId).put("TypeName", typeName(h.typeId)));
        }
        return success(arr);
    }

    // ---- conversations ----------------------------------------------------------------------------

    private static JSONObject party(JSONObject j, String prefix, String idKey, Account a) {
        return j.put(idKey, a.uid).put(prefix + "Name", a.name).put(prefix + "MobileNo", a.mobile).put(prefix + "EmailId", a.email);
    }

    private String saveChat(Map<String, String> p) {
        Account from = accounts.get(p.get("SenderSupportId").trim()), to = accounts.get(p.get("ReceiverSupportId").trim());
        if (from == null) return header("Invalid SenderSupportId");
        if (to == null) return header("Invalid ReceiverSupportId");
        if (p.get("Message").isBlank()) return header("Enter Message");
        Chat c = new Chat();
        c.id = next("SupportConversatnId"); c.senderId = from.uid; c.receiverId = to.uid; c.text = p.get("Message");
        c.entryDate = p.get("EntryDate").isBlank() ? now() : p.get("EntryDate").trim();
        chats.add(c);
        return header(SUCCESS);
    }

    private String chatList(String me, String other) {
        JSONArray arr = new JSONArray();
        for (Chat c : chats) {
            if (!(c.senderId.equals(me) && c.receiverId.equals(other)) && !(c.senderId.equals(other) && c.receiverId.equals(me))) continue;
            JSONObject j = new JSONObject().put("SupportConversatnId", c.id).put("Message", c.text).put("EntryDate", c.entryDate);
            party(j, "Sender", "SenderSupportId", accounts.get(c.senderId));
            party(j, "Receiver", "ReceiverSupportId", accounts.get(c.receiverId));
            arr.put(j);
        }
        return success(arr);
    }

    /** Entries of one call that share sender and text become one message to all their receivers. */
    private String saveMessages(JSONObject json, String senderType, String receiverType) {
        JSONArray entries = json.optJSONArray("CommonConversationWithAdminDetails");
        if (entries == null || entries.length() == 0) return header("Enter Message");
        Map<String, Message> made = new LinkedHashMap<>();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject e = entries.getJSONObject(i);
            Account from = accounts.get(e.optString("SenderId").trim());
            String text = e.optString("Message");
            if (from == null || !senderType.equals(from.typeId)) return header("Invalid SenderId");
            if (text.isBlank()) return header("Enter Message");
            Set<String> to = split(e.optString("ReceiverId"));
            if (to.isEmpty()) return header("Please select receiver");
            for (String id : to) {
                Account r = accounts.get(id);
                if (r == null || !receiverType.equals(r.typeId)) return header("Invalid ReceiverId " + id);
            }
            Message m = made.computeIfAbsent(from.uid + "\n" + text, k -> new Message());
            m.senderId = from.uid; m.text = text; m.receivers.addAll(to);
            if (m.entryDate == null) m.entryDate = e.optString("EntryDate").isBlank() ? now() : e.optString("EntryDate").trim();
        }
        List<String> fileIds = storeFiles(json.optJSONArray("FileDetails"));
        for (Message m : made.values()) {
            m.id = next("ConversationId"); m.files = fileIds;
            messages.put(m.id, m);
        }
        return header(SUCCESS);
    }

    /** Every message between the admin side and the support side, both ways, oldest first. */
    private String messageList(Set<String> adminIds, Set<String> supportIds) {
        JSONArray arr = new JSONArray();
        for (Message m : messages.values()) {
            boolean down = adminIds.contains(m.senderId) && m.receivers.stream().anyMatch(supportIds::contains);
            boolean up = supportIds.contains(m.senderId) && m.receivers.stream().anyMatch(adminIds::contains);
            if (!down && !up) continue;
            Account from = accounts.get(m.senderId);
            List<Account> to = m.receivers.stream().map(accounts::get).collect(Collectors.toList());
            arr.put(new JSONObject().put("ConversationId", m.id).put("Message", m.text).put("EntryDate", m.entryDate)
                    .put("SenderId", from.uid).put("SenderName", from.name).put("SenderMobileNo", from.mobile)
                    .put("SenderEmailId", from.email).put("SenderTypeId", from.typeId)
                    .put("ReceiverId", join(to, a -> a.uid)).put("ReceiverName", join(to, a -> a.name))
                    .put("ReceiverMobileNo", join(to, a -> a.mobile)).put("ReceiverEmailId", join(to, a -> a.email))
                    .put("ReceiverTypeId", to.isEmpty() ? "" : to.get(0).typeId).put("FileId", String.join(",", m.files)));
        }
        return success(arr);
    }

    private static String join(List<Account> list, java.util.function.Function<Account, String> f) {
        return list.stream().map(f).collect(Collectors.joining(","));
    }

    // ---- attendance and suggestions ---------------------------------------------------------------

    /** A check-in opens a record; a check-out closes the user's latest open record (or stands alone). */
    private String saveAttendance(JSONArray rows) {
        for (int i = 0; i < rows.length(); i++) {
            JSONObject r = rows.getJSONObject(i);
            if (!accounts.containsKey(r.optString("UId").trim())) return header("Invalid UId");
            if (r.optString("CheckInDateTime").isBlank() && r.optString("CheckOutDateTime").isBlank())
                return header("Enter CheckInDateTime or CheckOutDateTime");
        }
        if (rows.length() == 0) return header("No Record Found");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject r = rows.getJSONObject(i);
            String uid = r.optString("UId").trim();
            Attendance a = null;
            if (r.optString("CheckInDateTime").isBlank())
                for (Attendance x : newestFirst(attendance))
                    if (x.uid.equals(uid) && !x.in.isEmpty() && x.out.isEmpty()) { a = x; break; }
            if (a == null) {
                a = new Attendance();
                a.id = next("AttendanceId"); a.uid = uid;
                attendance.add(a);
            }
            if (!r.optString("CheckInDateTime").isBlank()) {
                a.in = r.getString("CheckInDateTime").trim();
                a.inAccess = r.optString("CheckInLocationAccess"); a.inName = r.optString("CheckInLocationName");
            }
            if (!r.optString("CheckOutDateTime").isBlank()) {
                a.out = r.getString("CheckOutDateTime").trim();
                a.outAccess = r.optString("CheckOutLocationAccess"); a.outName = r.optString("CheckOutLocationName");
            }
        }
        return header(SUCCESS);
    }

    private String attendanceList(String uid) {
        JSONArray arr = new JSONArray();
        for (Attendance a : newestFirst(attendance)) {
            if (!a.uid.equals(uid)) continue;
            arr.put(new JSONObject().put("AttendanceId", a.id).put("UId", a.uid).put("CheckInDateTime", a.in)
                    .put("CheckOutDateTime", a.out).put("CheckInLocationAccess", a.inAccess).put("CheckOutLocationAccess", a.outAccess)
                    .put("CheckInLocationName", a.inName).put("CheckOutLocationName", a.outName));
        }
        return success(arr);
    }

    private String saveSuggestion(Map<String, String> p) {
        if (p.get("Suggestion").isBlank()) return header("Enter Suggestion");
        Suggestion s = new Suggestion();
        s.id = next("SuggestionId"); s.clientId = p.get("ClientId").trim(); s.name = p.get("Name").trim();
        s.text = p.get("Suggestion").trim(); s.contact = p.get("ContactNo").trim(); s.date = now();
        suggestions.add(s);
        return header(SUCCESS);
    }

    private String suggestionList() {
        JSONArray arr = new JSONArray();
        for (Suggestion s : newestFirst(suggestions))
            arr.put(new JSONObject().put("SuggestionId", s.id).put("ClientId", s.clientId).put("Name", s.name)
                    .put("Suggestion", s.text).put("ContactNo", s.contact).put("CreatedDate", s.date));
        return success(arr);
    }
}
