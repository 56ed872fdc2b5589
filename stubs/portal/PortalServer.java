/*
 * Stand-in for the portal's web service, which can't be had here: a small working replacement
 * that answers POST <base>/api/svc.asmx/<Endpoint> (form params) with JSON text in the shapes the
 * app reads, the IFSC look-up (GET /<IFSC>) and the privacy page (GET /download/privacy.html).
 * State is kept in memory, seeded from portal-data.json beside this file; each reply is computed
 * from that state and the request. The SMS gateway is a stand-in too: an OTP is printed here.
 * The payment gateways' server-to-server confirmation is POST /pg/callback (ORDERID, TXNID,
 * TXNAMOUNT, STATUS TXN_SUCCESS|TXN_FAILURE, CHECKSUMHASH = hex HMAC-SHA256 with the gateway key
 * of "ORDERID|TXNID|TXNAMOUNT|STATUS"): only an order confirmed there is credited by
 * VerifyCheckSum / VerifyCheckSumRazorPay.
 * Start: java portal.PortalServer [port] [data file]; the app is pointed at it with
 * -Dportal.host=http://127.0.0.1:<port> (see app.dashboard.ApiUrls).
 */
package portal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class PortalServer {
    static final int APP_VERSION = 115;
    static final String NO_DATA = "False or No Data";
    static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    /** Report dates as the app sends them: "05/03/2024" at first, "5/3/2024" from the picker. */
    static final DateTimeFormatter ASKED = DateTimeFormatter.ofPattern("d/M/uuuu");
    static final String IFSC = "[A-Z]{4}0[A-Z0-9]{6}";
    /** Callers that parse an object and show a Table row's OutputData: a refusal goes there. */
    static final Set<String> TABLE_REPLIES = Set.of("MyCommission", "DmtSlabRate", "GetSenderList",
            "GetBenificiaryList", "AddBenificiary", "PurchaseReportDownline");
    /** Calls about another member (ParentID, or a downline MemberID): the token's owner must be it or above it. */
    static final Set<String> ON_BEHALF = Set.of("ViewRetailer", "ViewRetailerDMT", "FullReport");
    /** Callers that read {ResponceStatus, OutputData, ...}. */
    static final Set<String> PAY_REPLIES = Set.of("UpiTransactionUpdate", "VerifyCheckSum", "VerifyCheckSumRazorPay");

    // Seeded catalogues and records; the field names are the reply's field names.
    static class Operator { String keyword, description; int id_len, id_len2, min_amt, max_amt, keyword_group, keyword_type, status, wallet_id; }
    static class Plan { String keyword, validity, description; int amount; }
    static class Offer { String keyword, number = "", description; int amount; }
    static class Bill { String keyword, number, name, due; int amount; }
    static class Slab { int SN, MinAmount, MaxAmount, Charge; }
    static class CompanyBank { String Status = "True", AccountNo, AccountName, IFSC_Code, BankName, BranchAddr; }
    static class Bank { int BankID; String BankName, IfscCode, Remarks = ""; boolean IsAlive; }
    static class Account { String account, ifsc = "", name; }
    static class Gateway { String MID, key, CHANNEL_ID, INDUSTRY_TYPE_ID, WEBSITE, UPI_ID, UPI_NAME; }
    static class Sender { int SenderID, MemberID; String MobileNumber, SenderName, Time; boolean Status = true; }
    static class Beneficiary {
        boolean Status = true;
        int AccountID, MemberID, SenderID;
        String SenderMobile, SenderName, AccountNo, IfscCode, BankName, AccountHolder;
        double TransferAmount;
        int TransferCount;
        boolean Verified;
    }
    static class Seed {
        List<Operator> operators;
        Map<String, Map<String, Double>> margins;
        List<Plan> plans;
        List<Offer> offers;
        List<Bill> bills;
        List<Slab> slabs;
        List<CompanyBank> company_banks;
        List<Bank> banks;
        List<Account> accounts;
        int verify_fee;
        Gateway gateway;
        List<Sender> senders;
        List<Beneficiary> beneficiaries;
        List<Map<String, Object>> transactions, purchases;
    }

    /** One wallet movement of a member: MiniReport/FullReport rows; kind "dmt" rows are also DMTReciept's. */
    static class Txn {
        int tid, wallet, charge;
        String member, kind, operator, subscriber, status, message, opTid = "";
        String account = "", ifsc = "", holder = "", senderMobile = "", senderName = "", mode = "";
        double amount, balance;
        LocalDateTime at;
        boolean seen;
    }
    /** Money put into a member's wallet: "Offline" by its distributor, "Online" by an add-money order. */
    static class Purchase {
        int tid, wallet;
        String member, by, mode, message;
        double opening, amount, closing;
        LocalDateTime at;
    }
    /** An add-money order: Pending, Paid (confirmed by the gateway), Completed (credited) or Failed. */
    static class Order {
        String id, member, wallet, gateway, email, razorPayId = "", status = "Pending", txId = "", ref = "";
        double amount;
        int creditTid;
        LocalDateTime at;
    }
    /** An OTP the server sent to a sender's mobile, and the details the OTP confirms. */
    static class Pending {
        String otp;
        Map<String, String> data;
    }

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Object> company;
    private final Map<String, Map<String, Object>> members = new LinkedHashMap<>();
    private final List<Map<String, Object>> branches;
    private final Map<String, String> otps = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Seed seed;
    private final List<Txn> txns = new ArrayList<>();
    private final List<Purchase> purchases = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Map<String, Object>> complaints = new ArrayList<>();
    private final List<Map<String, Object>> paymentRequests = new ArrayList<>();
    private final Map<String, Pending> pending = new HashMap<>();
    /** Holder names found by verify, by account|IFSC. */
    private final Map<String, String> verifiedNames = new HashMap<>();
    private int nextTid = 5001;
    private final HttpServer http;
    /** Where the SMS gateway stand-in writes the messages it "sends". */
    public PrintStream sms = System.out;

    @SuppressWarnings("unchecked")
    public PortalServer(int port, Path data) throws IOException {
        String text = Files.readString(data);
        Map<String, Object> seedMap = gson.fromJson(text, new TypeToken<Map<String, Object>>() { }.getType());
        company = (Map<String, Object>) seedMap.get("company");
        for (Map<String, Object> member : (List<Map<String, Object>>) seedMap.get("members")) {
            members.put((String) member.get("member_id"), member);
        }
        branches = (List<Map<String, Object>>) seedMap.get("branches");
        seed = gson.fromJson(text, Seed.class);
        for (Map<String, Object> t : seed.transactions) {
            txns.add(seededTxn(t));
        }
        txns.sort(Comparator.comparing((Txn t) -> t.at));
        txns.forEach(t -> t.tid = nextTid++);
        for (Map<String, Object> s : seed.purchases) {
            purchases.add(seededPurchase(s));
        }
        for (Beneficiary b : seed.beneficiaries) {
            if (b.Verified) {
                verifiedNames.put(accountKey(b.AccountNo, b.IfscCode), b.AccountHolder);
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    /** Starts a server on a loopback port (0 = any free port) seeded from the given data file. */
    public static PortalServer start(int port, Path data) throws IOException {
        PortalServer server = new PortalServer(port, data);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/portal/portal-data.json");
        PortalServer server = start(port, data);
        System.out.println("Portal stand-in on http://127.0.0.1:" + server.port()
                + "/ ; start the app with -Dportal.host=http://127.0.0.1:" + server.port());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        try (InputStream body = exchange.getRequestBody()) {
            parseForm(new String(body.readAllBytes(), StandardCharsets.UTF_8), params);
        }
        int status = 200;
        String type = "application/json; charset=utf-8";
        String reply;
        int api = path.toLowerCase(Locale.ROOT).indexOf("/api/svc.asmx/");
        if (api >= 0) {
            reply = call(path.substring(api + "/api/svc.asmx/".length()), params);
        } else if (path.equals("/pg/callback")) {
            reply = gatewayCallback(params);
        } else if (path.equals("/download/privacy.html")) {
            type = "text/html; charset=utf-8";
            reply = privacyPage();
        } else {
            Map<String, Object> branch = branch(path.substring(1));
            reply = branch == null ? "\"Not Found\"" : gson.toJson(branch);
            status = branch == null ? 404 : 200;
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** Answers one endpoint; the reply is JSON text, or the plain "False or No Data". */
    synchronized String call(String endpoint, Map<String, String> p) {
        switch (endpoint) {
            case "SendOTP": return gson.toJson(sendOtp(p));
            case "OTPVerification": return gson.toJson(otpVerification(p));
            case "Login": return gson.toJson(login(p));
            case "Register": return gson.toJson(register(p));
            case "AboutUs": return gson.toJson(Collections.singletonList(company));
        }
        if (ON_BEHALF.contains(endpoint)) {
            Map<String, Object> me = caller(p);
            if (me == null) {
                return expired(endpoint);
            }
            switch (endpoint) {
                case "ViewRetailer": return viewRetailer(me, p, false);
                case "ViewRetailerDMT": return viewRetailer(me, p, true);
                default: return json(fullReport(me, p));
            }
        }
        Map<String, Object> me = session(p);
        if (me == null) {
            return expired(endpoint);
        }
        switch (endpoint) {
            case "GetBal": return gson.toJson(Collections.singletonList(row("Status", "True",
                    "balance", me.get("balance"), "Dmt_Balance", me.get("Dmt_Balance"))));
            case "MyCommission": return json(myCommission(me));
            case "DmtSlabRate": return json(tables(seed.slabs, balanceRows(me)));
            case "BalanceEnquiry": return json(tables(seed.operators, balanceRows(me)));
            case "Recharge": return json(rechargeOrAdmin(me, p));
            case "DthRecharge": return json(recharge(me, p));
            case "OperatorPlan": return json(operatorPlan(p));
            case "RechargeOffer": return json(rechargeOffer(p));
            case "HeavyRefresh": return json(heavyRefresh(me, p));
            case "MiniReport": return miniReport(me, p);
            case "Complain": return json(complain(me, p));
            case "PaymentRequest": return json(paymentRequest(me, p));
            case "BankDetails": return json(seed.company_banks);
            case "GetSenderList": return senderList(me, p);
            case "GetBenificiaryList": return json(beneficiaryList(me, p));
            case "AddBenificiary": return json(addBeneficiary(me, p));
            case "verify": return json(verify(me, p));
            case "BankList": return json(seed.banks);
            case "payoutDMT": return json(payout(me, p, p.get("amount"), true));
            case "payout": return json(payout(me, p, p.get("ammount"), false));
            case "DMTReciept": return json(dmtReceipt(me, p));
            case "BalanceTransfer": return json(balanceTransfer(me, p));
            case "BalanceRefund": return json(balanceRefund(me, p));
            case "ChangeDmtPassword": return json(changeDmtPassword(me, p));
            case "UpdateRetailer": return json(updateRetailer(me, p));
            case "PurchaseReportDownline": return json(purchaseReport(me, p));
            case "PgReport": return pgReport(me);
            case "GetCheckSum": return json(checkSum(me, p, false));
            case "GetCheckSumRazorPay": return json(checkSum(me, p, true));
            case "UpiTransactionUpdate": return json(upiUpdate(me, p));
            case "VerifyCheckSum": return json(verifyOrder(me, p, false));
            case "VerifyCheckSumRazorPay": return json(verifyOrder(me, p, true));
            default: return json(result(false, "Unknown service " + endpoint));
        }
    }

    private String expired(String endpoint) {
        String message = "Session expired, please login again";
        if (PAY_REPLIES.contains(endpoint)) {
            return json(payReply(false, message, null, ""));
        }
        return json(TABLE_REPLIES.contains(endpoint) ? tables(result(false, message), null) : result(false, message));
    }

    // ---- sign-in ----

    private List<Map<String, Object>> sendOtp(Map<String, String> p) {
        String mobile = p.getOrDefault("MobileNo", "").trim();
        if (outdated(p)) {
            return result(false, "Please update the app from PlayStore");
        }
        String otp = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        otps.put(mobile, otp);
        sms.println("SMS to " + mobile + ": your OTP is " + otp);
        if (byMobile(mobile) == null) {
            Map<String, Object> reply = row("Status", "False", "OutputData", "member not found", "OTP", otp);
            return Collections.singletonList(reply);
        }
        return result(true, "OTP sent to " + mobile);
    }

    private List<Map<String, Object>> otpVerification(Map<String, String> p) {
        String mobile = p.getOrDefault("MobileNumber", "").trim();
        Map<String, Object> member = byMobile(mobile);
        String otp = otps.get(mobile);
        if (member == null || otp == null || !otp.equals(p.getOrDefault("OTP", "").trim())) {
            return result(false, "Wrong OTP");
        }
        otps.remove(mobile);
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put((String) member.get("member_id"), token);
        return Collections.singletonList(row("Status", "True", "OutputData", "OTP verified",
                "member_id", member.get("member_id"), "TokenNumber", token, "balance", member.get("balance"),
                "LockAmount", member.get("LockAmount"), "Dmt_Balance", member.get("Dmt_Balance")));
    }

    private List<Map<String, Object>> login(Map<String, String> p) {
        Map<String, Object> member = members.get(p.getOrDefault("MemberID", ""));
        if (outdated(p)) {
            return result(false, "Please update the app from PlayStore");
        }
        if (member == null || !p.getOrDefault("TokenNumber", "").equals(tokens.get(member.get("member_id")))) {
            return result(false, "Session expired, please login again");
        }
        Map<String, Object> parent = members.get(member.get("parent"));
        Map<String, Object> reply = row("Status", "True", "OutputData", "success",
                "Notice", company.get("Notice"), "Alert", company.get("Alert"),
                "DistName", parent == null ? company.get("Website") : parent.get("contact_person"),
                "DistNumber", parent == null ? company.get("HelpLine") : parent.get("Mobile"));
        for (String key : new String[] {"balance", "Dmt_Balance", "Mobile", "member_type", "company_name",
                "contact_person", "member_code", "DmtAllow", "member_id", "LockAmount", "EmailID"}) {
            reply.put(key, member.get(key));
        }
        return Collections.singletonList(reply);
    }

    private List<Map<String, Object>> register(Map<String, String> p) {
        String mobile = p.getOrDefault("Mobile", "").trim();
        String name = p.getOrDefault("Name", "").trim();
        if (mobile.length() != 10 || name.isEmpty()) {
            return result(false, "Mobile number and name are required");
        }
        if (byMobile(mobile) != null) {
            return result(false, "Mobile " + mobile + " is already registered");
        }
        String id = String.valueOf(members.keySet().stream().mapToInt(Integer::parseInt).max().orElse(1000) + 1);
        Map<String, Object> member = row("member_id", id, "member_code", "RT" + id, "Mobile", mobile,
                "contact_person", name, "company_name", p.getOrDefault("ShopName", ""), "member_type", "Retailer",
                "parent", "", "balance", 0.0, "Dmt_Balance", 0.0, "LockAmount", 0.0,
                "DmtAllow", false, "DmtPassword", "1234", "EmailID", p.getOrDefault("Email", ""), "Status", "Active",
                "Pan", p.getOrDefault("Pan", ""), "Aadhar", p.getOrDefault("Aadhar", ""), "Address", p.getOrDefault("Address", ""));
        members.put(id, member);
        return result(true, "Registered successfully, your member code is RT" + id);
    }

    // ---- other pages ----

    private String privacyPage() {
        return "<html><body><h2>Privacy Policy</h2><p>" + company.get("Website")
                + " keeps your mobile number, name, shop and transactions only to run your account.</p>"
                + "<p>Contact: " + company.get("email") + ", " + company.get("HelpLine") + "</p></body></html>";
    }

    private Map<String, Object> branch(String ifsc) {
        for (Map<String, Object> branch : branches) {
            if (ifsc.equalsIgnoreCase((String) branch.get("IFSC"))) {
                return branch;
            }
        }
        return null;
    }

    // ---- helpers ----

    /** The member whose uniqueToken/MemberID pair is a live session, or null. */
    private Map<String, Object> session(Map<String, String> p) {
        Map<String, Object> member = members.get(p.getOrDefault("MemberID", ""));
        String token = p.getOrDefault("uniqueToken", "");
        return member != null && token.equals(tokens.get(member.get("member_id"))) ? member : null;
    }

    private Map<String, Object> byMobile(String mobile) {
        for (Map<String, Object> member : members.values()) {
            if (mobile.equals(member.get("Mobile"))) {
                return member;
            }
        }
        return null;
    }

    private static boolean outdated(Map<String, String> p) {
        try {
            return Integer.parseInt(p.getOrDefault("Version", "0").trim()) < APP_VERSION;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    static Map<String, Object> row(Object... pairs) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            row.put((String) pairs[i], pairs[i + 1]);
        }
        return row;
    }

    static List<Map<String, Object>> result(boolean ok, String message) {
        List<Map<String, Object>> reply = new ArrayList<>();
        reply.add(row("Status", ok ? "True" : "False", "OutputData", message));
        return reply;
    }

    // ---- dashboard, catalogues ----

    private Map<String, Object> myCommission(Map<String, Object> me) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Operator op : seed.operators) {
            rows.add(row("Keyword", op.keyword, "Description", op.description, "MinAmount", op.min_amt,
                    "MaxAmount", op.max_amt, "Wallet", op.wallet_id == 1 ? "DMT" : "Regular", "margin", margin(me, op.keyword)));
        }
        return tables(rows, Collections.singletonList(row("balance", money(bal(me, 0)))));
    }

    private List<Map<String, Object>> operatorPlan(Map<String, String> p) {
        Operator op = operator(p.get("Keyword"));
        if (op == null) {
            return result(false, "Select an operator");
        }
        List<String[]> rows = new ArrayList<>();
        for (Plan plan : seed.plans) {
            if (plan.keyword.equals(op.keyword)) {
                rows.add(new String[] {"Rs " + plan.amount, plan.validity, plan.description});
            }
        }
        return rows.isEmpty() ? result(false, "No plan found for " + op.description)
                : result(true, html(op.description + " plans", rows));
    }

    /** Offers of an operator for a number; for a bill operator (type 3), the number's unpaid bill. */
    private List<Map<String, Object>> rechargeOffer(Map<String, String> p) {
        Operator op = operator(p.get("Keyword"));
        String number = stripZeros(p.get("CustomerMobile"));
        if (op == null) {
            return result(false, "Select an operator");
        }
        List<String[]> rows = new ArrayList<>();
        if (op.keyword_type == 3) {
            Bill bill = bill(op, number);
            if (bill == null) {
                return result(false, "No bill due on " + op.description + " for " + number);
            }
            rows.add(new String[] {"Customer", bill.name});
            rows.add(new String[] {"Bill amount", "Rs " + bill.amount});
            rows.add(new String[] {"Due", bill.due});
            return result(true, html(op.description + " bill of " + number, rows));
        }
        for (Offer offer : seed.offers) {
            if (offer.keyword.equals(op.keyword) && (offer.number.isEmpty() || stripZeros(offer.number).equals(number))) {
                rows.add(new String[] {"Rs " + offer.amount, offer.description});
            }
        }
        return rows.isEmpty() ? result(false, "No offer found on " + op.description + " for " + number)
                : result(true, html(op.description + " offers for " + number, rows));
    }

    private List<Map<String, Object>> heavyRefresh(Map<String, Object> me, Map<String, String> p) {
        Operator op = operator(p.get("Keyword"));
        String number = stripZeros(p.get("CustomerMobile"));
        if (op == null || op.keyword_type != 2) {
            return result(false, "Heavy refresh is for DTH operators only");
        }
        if (op.status != 1) {
            return result(false, "Temporary Operator Problem in " + op.description + " Please try after sometime");
        }
        if (number.length() < op.id_len || number.length() > op.id_len2) {
            return result(false, lengthError(op));
        }
        Txn last = null;
        for (Txn t : txns) {
            if (t.member.equals(id(me)) && t.operator.equals(op.description) && stripZeros(t.subscriber).equals(number)
                    && t.status.equals("Success")) {
                last = t;
            }
        }
        return result(true, "Heavy refresh sent to " + op.description + " for " + number + ". " + (last == null
                ? "No recharge of this number on record from your counter."
                : "Last recharge Rs " + rs(last.amount) + " on " + SHOWN.format(last.at) + ", TID " + last.tid + "."));
    }

    // ---- recharge and bill payment ----

    /** Recharge also carries two distributor actions: RESET (a downline PIN) and CHANGE (a downline mobile). */
    private List<Map<String, Object>> rechargeOrAdmin(Map<String, Object> me, Map<String, String> p) {
        String keyword = p.getOrDefault("Keyword", "").trim();
        if (!keyword.equalsIgnoreCase("RESET") && !keyword.equalsIgnoreCase("CHANGE")) {
            return recharge(me, p);
        }
        String mobile = p.getOrDefault("CustomerMobile", "").trim();
        Map<String, Object> target = downlineByMobile(me, mobile);
        if (target == null) {
            return result(false, "No member with mobile " + mobile + " in your downline");
        }
        if (keyword.equalsIgnoreCase("RESET")) {
            tokens.remove(id(target));
            sms.println("SMS to " + mobile + ": your PIN was reset by " + me.get("company_name")
                    + "; sign in again with OTP to set a new PIN");
            return result(true, "PIN reset for " + target.get("contact_person") + " (" + mobile
                    + "): the member signs in again with OTP and sets a new PIN");
        }
        String newMobile = p.getOrDefault("Amount", "").trim();
        if (!newMobile.matches("[6-9]\\d{9}")) {
            return result(false, "Enter a valid new 10 digit mobile number");
        }
        if (byMobile(newMobile) != null) {
            return result(false, "Mobile " + newMobile + " is already registered");
        }
        target.put("Mobile", newMobile);
        return result(true, "Mobile of " + target.get("contact_person") + " changed from " + mobile + " to " + newMobile);
    }

    /** Mobile, DTH and bill payments: checks the operator, number and amount, debits the wallet less commission. */
    private List<Map<String, Object>> recharge(Map<String, Object> me, Map<String, String> p) {
        Operator op = operator(p.get("Keyword"));
        String number = p.getOrDefault("CustomerMobile", "").trim();
        int amount = parseInt(p.get("Amount"));
        if (op == null) {
            return result(false, "Unknown operator " + p.getOrDefault("Keyword", ""));
        }
        if (op.status != 1) {
            return result(false, "Temporary Operator Problem in " + op.description + " Please try after sometime");
        }
        String digits = op.keyword_type == 1 ? number : stripZeros(number);
        if (!number.matches("\\d+") || digits.length() < op.id_len || digits.length() > op.id_len2) {
            return result(false, lengthError(op));
        }
        if (amount < op.min_amt || amount > op.max_amt) {
            return result(false, "Error minimum Amount " + op.min_amt + " and Maximum Amount " + op.max_amt);
        }
        int wallet = op.wallet_id == 1 ? 1 : 0;
        if (wallet == 1 && !dmtAllowed(me)) {
            return result(false, "This service is not Active on your Account");
        }
        double commission = round2(amount * margin(me, op.keyword) / 100);
        double cost = amount - commission;
        if (!debit(me, wallet, cost)) {
            return result(false, "insufficient funds to Recharge " + amount + ": available Rs " + rs(spendable(me, wallet)));
        }
        boolean billPayment = op.keyword_type == 3;
        String endUser = p.getOrDefault("EndUser", "").trim();
        Txn t = record(me, wallet, "recharge", op.description, number, amount, billPayment ? "Process" : "Success",
                (billPayment ? "Bill payment accepted" : "Recharge successful") + ", commission Rs " + rs(commission)
                        + (endUser.isEmpty() ? "" : ", alternate no. " + endUser));
        if (billPayment) {
            Bill bill = bill(op, digits);
            if (bill != null) {
                bill.amount = Math.max(0, bill.amount - amount);
            }
        } else {
            t.opTid = op.keyword + digits(10);
        }
        return result(true, op.description + " " + number + " Rs " + amount + (billPayment ? " is under Process" : " Success")
                + ", TID " + t.tid + (t.opTid.isEmpty() ? "" : ", Op Ref " + t.opTid) + ". Commission Rs " + rs(commission)
                + ", balance Rs " + rs(bal(me, wallet)));
    }

    private List<Map<String, Object>> complain(Map<String, Object> me, Map<String, String> p) {
        int tid = parseInt(p.get("TxID"));
        String wrong = p.getOrDefault("WrongID", "").trim();
        String right = p.getOrDefault("RightID", "").trim();
        double amount = parseAmount(p.get("Amount"));
        Txn t = txns.stream().filter(x -> x.tid == tid && x.member.equals(id(me))).findFirst().orElse(null);
        if (t == null) {
            return result(false, "Transaction ID " + p.getOrDefault("TxID", "") + " not found in your account");
        }
        if (!t.subscriber.equals(wrong)) {
            return result(false, "Wrong ID " + wrong + " does not match TID " + tid + " (" + t.subscriber + ")");
        }
        if (right.isEmpty() || right.equals(wrong)) {
            return result(false, "Enter the right ID");
        }
        if (Math.abs(amount - t.amount) > 0.005) {
            return result(false, "Amount does not match TID " + tid + " (Rs " + rs(t.amount) + ")");
        }
        for (Map<String, Object> c : complaints) {
            if (c.get("tid").equals(tid)) {
                return result(false, "Complaint allready registered for TID " + tid + " (Complaint No. " + c.get("id") + ")");
            }
        }
        int no = complaints.size() + 1;
        complaints.add(row("id", no, "tid", tid, "member", id(me), "wrong", wrong, "right", right, "amount", t.amount,
                "status", "Pending", "at", LocalDateTime.now().toString()));
        return result(true, "Complaint No. " + no + " registered: reversal of TID " + tid + " from " + wrong + " to " + right
                + ", Rs " + rs(t.amount));
    }

    // ---- reports ----

    private String miniReport(Map<String, Object> me, Map<String, String> p) {
        LocalDate today = LocalDate.now();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Txn t : settle(find(id(me), walletParam(p), new LocalDate[] {today, today}, "", false))) {
            rows.add(txnRow(t, rows.size() + 1, false));
        }
        return rows.isEmpty() ? NO_DATA : json(tables(rows, balanceRows(me)));
    }

    private List<Map<String, Object>> fullReport(Map<String, Object> me, Map<String, String> p) {
        String target = p.getOrDefault("MemberID", "").trim();
        if (!members.containsKey(target) || !inTree(me, target)) {
            return result(false, "Member " + target + " is not in your downline");
        }
        LocalDate[] range = range(p);
        if (range == null) {
            return result(false, "Enter dates as dd/MM/yyyy");
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Txn t : settle(find(target, walletParam(p), range, p.getOrDefault("SearchString", ""), false))) {
            rows.add(txnRow(t, rows.size() + 1, true));
        }
        return rows.isEmpty() ? result(false, "No transaction found from " + DAY.format(range[0]) + " to " + DAY.format(range[1])) : rows;
    }

    private List<Map<String, Object>> dmtReceipt(Map<String, Object> me, Map<String, String> p) {
        LocalDate[] range = range(p);
        if (range == null) {
            return result(false, "Enter dates as dd/MM/yyyy");
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Txn t : find(id(me), 1, range, p.getOrDefault("SearchString", ""), true)) {
            rows.add(row("SN", rows.size() + 1, "TID", t.tid, "Date", SHOWN.format(t.at), "Retailer", me.get("company_name"),
                    "AccountNumber", t.account, "IfscCode", t.ifsc, "AcName", t.holder, "TransferAmount", money(t.amount),
                    "ServiceCharge", t.charge, "TotalAmount", money(t.amount + t.charge), "BankRef", t.opTid,
                    "rBalance", money(t.balance), "Status", t.status, "Message", t.message, "Channel", "App",
                    "WalletID", "wallet2", "SenderMobile", t.senderMobile, "SenderName", t.senderName));
        }
        return rows.isEmpty() ? result(false, "No transfer from " + DAY.format(range[0]) + " to " + DAY.format(range[1])) : rows;
    }

    /** RetailerID "0" = every member below; the member's own id = its own purchases; else one member below. */
    private Map<String, Object> purchaseReport(Map<String, Object> me, Map<String, String> p) {
        String asked = p.getOrDefault("RetailerID", "0").trim();
        LocalDate[] range = range(p);
        if (range == null) {
            return tables(result(false, "Enter dates as dd/MM/yyyy"), null);
        }
        if (!asked.equals("0") && !(members.containsKey(asked) && inTree(me, asked))) {
            return tables(result(false, "Member " + asked + " is not in your downline"), null);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        double offline = 0;
        double online = 0;
        List<Purchase> list = new ArrayList<>(purchases);
        list.sort(Comparator.comparing((Purchase x) -> x.at).reversed());
        for (Purchase pu : list) {
            boolean wanted = asked.equals("0") ? !pu.member.equals(id(me)) && inTree(me, pu.member) : pu.member.equals(asked);
            if (wanted && within(pu.at, range)) {
                Map<String, Object> member = members.get(pu.member);
                rows.add(row("SN", rows.size() + 1, "TID", pu.tid, "Date", SHOWN.format(pu.at), "Mobile", member.get("Mobile"),
                        "OpBalance", money(pu.opening), "Amount", money(pu.amount), "Balance", money(pu.closing), "Status", "Success",
                        "Message", pu.message, "WalletID", pu.wallet == 1 ? "wallet2" : "wallet1", "Mode", pu.mode,
                        "CompanyName", member.get("company_name")));
                offline += pu.mode.equals("Offline") ? pu.amount : 0;
                online += pu.mode.equals("Online") ? pu.amount : 0;
            }
        }
        if (rows.isEmpty()) {
            rows = result(false, "No purchase found from " + DAY.format(range[0]) + " to " + DAY.format(range[1]));
        }
        return tables(rows, Collections.singletonList(row("balance", money(bal(me, 0)),
                "TransferOffline", money(offline), "TransferOnline", money(online))));
    }

    // ---- distributor: downline, transfers, refunds ----

    /** Members directly under ParentID (the caller or a member below it), filtered by SearchString. */
    private String viewRetailer(Map<String, Object> me, Map<String, String> p, boolean dmtList) {
        String parent = p.getOrDefault("ParentID", "").trim();
        if (!members.containsKey(parent) || !inTree(me, parent)) {
            return json(result(false, "Member " + parent + " is not in your downline"));
        }
        String search = p.getOrDefault("SearchString", "").trim().toLowerCase(Locale.ROOT);
        boolean dmtWalletOnly = dmtList && "1".equals(p.getOrDefault("WalletID", "").trim());
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> m : members.values()) {
            String text = (m.get("Mobile") + " " + m.get("contact_person") + " " + m.get("company_name") + " "
                    + m.get("member_code")).toLowerCase(Locale.ROOT);
            if (parent.equals(m.get("parent")) && text.contains(search) && (!dmtWalletOnly || dmtAllowed(m))) {
                Map<String, Object> r = row("Name", m.get("contact_person"), "CompanyName", m.get("company_name"),
                        "SN", rows.size() + 1, "member_id", Integer.parseInt(id(m)), "MobileNo", m.get("Mobile"),
                        "Type", m.get("member_type"), "Status", m.get("Status"), "balance", money(bal(m, 0)),
                        "balance2", money(bal(m, 1)));
                if (!dmtList) {
                    r.put("member_code", m.get("member_code"));
                    r.put("allow_wallet2", dmtAllowed(m));
                }
                rows.add(r);
            }
        }
        if (rows.isEmpty()) {
            return dmtList ? NO_DATA : json(result(false, "No member found under " + members.get(parent).get("company_name")));
        }
        return json(rows);
    }

    /**
     * TRA moves the regular wallet, TRA2 the DMT wallet, from the caller to a member below it; a
     * retailer's TRA2 (its home's Transfer tab) goes to any other member with that mobile.
     */
    private List<Map<String, Object>> balanceTransfer(Map<String, Object> me, Map<String, String> p) {
        String keyword = p.getOrDefault("Keyword", "").trim().toUpperCase(Locale.ROOT);
        int wallet = keyword.equals("TRA") ? 0 : keyword.equals("TRA2") ? 1 : -1;
        String mobile = p.getOrDefault("mobile", "").trim();
        double amount = parseAmount(p.get("Amount"));
        boolean anyMember = wallet == 1 && "Retailer".equals(me.get("member_type"));
        Map<String, Object> target = anyMember ? byMobile(mobile) : downlineByMobile(me, mobile);
        if (wallet < 0) {
            return result(false, "Unknown transfer keyword " + keyword);
        }
        if (target == me) {
            return result(false, "You cannot transfer to your own mobile " + mobile);
        }
        if (target == null) {
            return result(false, "No member with mobile " + mobile + (anyMember ? "" : " in your downline"));
        }
        if (String.valueOf(target.get("Status")).contains("In-Active")) {
            return result(false, "Operation cannot performed " + mobile + " is In-Active status");
        }
        if (wallet == 1 && !dmtAllowed(target)) {
            return result(false, "DMT wallet is not active for " + target.get("company_name"));
        }
        if (!(amount > 0)) {
            return result(false, "Enter a valid amount");
        }
        if (!debit(me, wallet, amount)) {
            return result(false, "Insufficient balance: available Rs " + rs(spendable(me, wallet)));
        }
        double opening = bal(target, wallet);
        move(target, wallet, amount);
        Purchase pu = purchase(target, id(me), wallet, "Offline", opening, amount, "Transfer from " + me.get("company_name"));
        Txn t = record(me, wallet, "transfer", wallet == 1 ? "DMT Balance Transfer" : "Balance Transfer", mobile, amount,
                "Success", "Transferred to " + target.get("contact_person") + ", purchase TID " + pu.tid);
        return result(true, "Rs " + rs(amount) + " transferred to " + target.get("company_name") + " (" + mobile + ")"
                + (wallet == 1 ? " DMT wallet" : "") + ", TID " + t.tid + ". Your balance Rs " + rs(bal(me, wallet)));
    }

    /** REF takes money back from a member below the caller, never more than that member can spend. */
    private List<Map<String, Object>> balanceRefund(Map<String, Object> me, Map<String, String> p) {
        String mobile = p.getOrDefault("mobile", "").trim();
        double amount = parseAmount(p.get("Amount"));
        Map<String, Object> target = downlineByMobile(me, mobile);
        if (!"REF".equalsIgnoreCase(p.getOrDefault("Keyword", "").trim())) {
            return result(false, "Unknown refund keyword");
        }
        if (target == null) {
            return result(false, "No member with mobile " + mobile + " in your downline");
        }
        if (!(amount > 0)) {
            return result(false, "Enter a valid amount");
        }
        if (!debit(target, 0, amount)) {
            return result(false, "Refund refused: " + target.get("company_name") + " has only Rs " + rs(spendable(target, 0)));
        }
        move(me, 0, amount);
        record(target, 0, "refund", "Refund to " + me.get("company_name"), String.valueOf(me.get("Mobile")), amount, "Success",
                "Refunded to distributor");
        Txn t = record(me, 0, "refund", "Refund from " + target.get("company_name"), mobile, amount, "Success",
                "Refund received");
        return result(true, "Rs " + rs(amount) + " refunded from " + target.get("company_name") + " (" + mobile + "), TID "
                + t.tid + ". Your balance Rs " + rs(bal(me, 0)));
    }

    private List<Map<String, Object>> updateRetailer(Map<String, Object> me, Map<String, String> p) {
        String mobile = p.getOrDefault("Mobile", "").trim();
        String name = p.getOrDefault("PersonName", "").trim();
        String counter = p.getOrDefault("CounterName", "").trim();
        Map<String, Object> target = downlineByMobile(me, mobile);
        if (target == null) {
            return result(false, "No member with mobile " + mobile + " in your downline");
        }
        if (name.isEmpty() && counter.isEmpty()) {
            return result(false, "Enter the person name or counter name");
        }
        if (!name.isEmpty()) {
            target.put("contact_person", name);
        }
        if (!counter.isEmpty()) {
            target.put("company_name", counter);
        }
        return result(true, "Details updated for " + mobile + ": " + target.get("contact_person") + ", " + target.get("company_name"));
    }

    private List<Map<String, Object>> paymentRequest(Map<String, Object> me, Map<String, String> p) {
        double amount = parseAmount(p.get("Amount"));
        String ref = p.getOrDefault("RefNo", "").trim();
        String mode = p.getOrDefault("Mode", "").trim();
        String bank = p.getOrDefault("Bank", "").trim();
        String wallet = p.getOrDefault("Wallet", "").trim();
        CompanyBank account = seed.company_banks.stream().filter(b -> b.BankName.equalsIgnoreCase(bank)).findFirst().orElse(null);
        if (!(amount > 0)) {
            return result(false, "Enter a valid amount");
        }
        if (ref.isEmpty() || mode.isEmpty()) {
            return result(false, "Enter the payment mode and reference number");
        }
        if (account == null) {
            return result(false, "Choose one of the company bank accounts");
        }
        if (!wallet.equals("Regular") && !wallet.equals("Money Transfer")) {
            return result(false, "Choose the Regular or Money Transfer wallet");
        }
        if (wallet.equals("Money Transfer") && !dmtAllowed(me)) {
            return result(false, "DMT service is not active on your account");
        }
        for (Map<String, Object> r : paymentRequests) {
            if (r.get("ref").equals(ref)) {
                return result(false, "Reference " + ref + " is allready used in request No. " + r.get("id"));
            }
        }
        int no = paymentRequests.size() + 1;
        paymentRequests.add(row("id", no, "member", id(me), "amount", amount, "ref", ref, "mode", mode,
                "bank", account.AccountNo, "wallet", wallet, "status", "Pending", "at", LocalDateTime.now().toString()));
        return result(true, "Payment request No. " + no + " of Rs " + rs(amount) + " to " + account.BankName + " A/c "
                + account.AccountNo + " (" + wallet + " wallet) submitted for approval");
    }

    // ---- money transfer (DMT) ----

    private String senderList(Map<String, Object> me, Map<String, String> p) {
        String search = p.getOrDefault("SenderNo", "").trim();
        List<Sender> rows = new ArrayList<>();
        for (Sender s : seed.senders) {
            if (inTree(me, String.valueOf(s.MemberID)) && s.MobileNumber.contains(search)) {
                rows.add(s);
            }
        }
        return rows.isEmpty() ? NO_DATA : json(tables(rows, null));
    }

    /**
     * One endpoint, steps told apart by the fields: number only = look up; unregistered + name =
     * send an OTP; + OTP = register; registered + name = search the list; name "DeleteAccount" +
     * OTP = that AccountID is deleted.
     */
    private Map<String, Object> beneficiaryList(Map<String, Object> me, Map<String, String> p) {
        String mobile = p.getOrDefault("SenderNo", "").trim();
        String name = p.getOrDefault("SenderName", "").trim();
        String otp = p.getOrDefault("OTP", "").trim();
        if (!mobile.matches("\\d{10}")) {
            return senderReply(false, "Enter a valid 10 digit sender mobile number", "", mobile, null);
        }
        Sender sender = sender(mobile);
        if (sender == null) {
            return registerSender(me, mobile, name, otp);
        }
        if (name.equals("DeleteAccount")) {
            int accountId = parseInt(otp);
            Beneficiary b = seed.beneficiaries.stream().filter(x -> x.AccountID == accountId && x.SenderID == sender.SenderID)
                    .findFirst().orElse(null);
            String done;
            if (b == null) {
                done = "Account ID " + otp + " not found. ";
            } else if (b.MemberID != Integer.parseInt(id(me))) {
                done = "You are not authorised to Delete this Account ID " + accountId + ". ";
            } else {
                seed.beneficiaries.remove(b);
                done = "Account " + b.AccountNo + " deleted. ";
            }
            return listBeneficiaries(sender, "", done);
        }
        return listBeneficiaries(sender, name.equalsIgnoreCase(sender.SenderName) ? "" : name, "");
    }

    private Map<String, Object> registerSender(Map<String, Object> me, String mobile, String name, String otp) {
        String key = "sender|" + id(me) + "|" + mobile;
        Pending asked = pending.get(key);
        if (name.isEmpty()) {
            return senderReply(false, "Sender is not registered, enter the sender name to register", "", mobile, null);
        }
        if (otp.isEmpty() || asked == null) {
            issueOtp(key, mobile, Map.of("name", name));
            return senderReply(false, "OTP sent to sender mobile number " + mobile, name, mobile, null);
        }
        if (!asked.otp.equals(otp)) {
            return senderReply(false, "Wrong OTP, please check and try again", name, mobile, null);
        }
        pending.remove(key);
        Sender s = new Sender();
        s.SenderID = seed.senders.stream().mapToInt(x -> x.SenderID).max().orElse(0) + 1;
        s.MemberID = Integer.parseInt(id(me));
        s.MobileNumber = mobile;
        s.SenderName = asked.data.get("name");
        s.Time = LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm"));
        seed.senders.add(s);
        return senderReply(false, "Sender  registered successfully", s.SenderName, mobile, null);
    }

    private Map<String, Object> listBeneficiaries(Sender sender, String filter, String done) {
        List<Beneficiary> all = new ArrayList<>();
        List<Beneficiary> shown = new ArrayList<>();
        for (Beneficiary b : seed.beneficiaries) {
            if (b.SenderID == sender.SenderID) {
                all.add(b);
                String text = (b.AccountHolder + " " + b.AccountNo + " " + b.BankName + " " + b.IfscCode).toLowerCase(Locale.ROOT);
                if (text.contains(filter.toLowerCase(Locale.ROOT))) {
                    shown.add(b);
                }
            }
        }
        if (all.isEmpty()) {
            return senderReply(false, done + "No benificiary found for sender " + sender.MobileNumber + ", add one",
                    sender.SenderName, sender.MobileNumber, null);
        }
        String found = filter.isEmpty() ? "" : shown.size() + " matching '" + filter + "', ";
        return senderReply(true, done + found + "Benificiary list attached", sender.SenderName, sender.MobileNumber, shown);
    }

    /** Adding takes two calls: the first sends the sender an OTP, the second (with it) adds the account. */
    private Map<String, Object> addBeneficiary(Map<String, Object> me, Map<String, String> p) {
        String mobile = p.getOrDefault("SenderNo", "").trim();
        String account = p.getOrDefault("Account", "").trim();
        String ifsc = p.getOrDefault("IFSC", "").trim().toUpperCase(Locale.ROOT);
        String holder = p.getOrDefault("BenName", "").trim();
        String otp = p.getOrDefault("OTP", "").trim();
        Sender sender = sender(mobile);
        if (sender == null) {
            return senderReply(false, "Sender is not registered", "", mobile, null);
        }
        String problem = !account.matches("\\d{6,20}") ? "Enter a valid account number"
                : !ifsc.matches(IFSC) ? "Enter a valid IFSC code" : holder.isEmpty() ? "Enter the beneficiary name"
                : beneficiary(sender, account, ifsc) != null ? "Account " + account + " allready added for sender " + mobile : null;
        if (problem != null) {
            return senderReply(false, problem, sender.SenderName, mobile, null);
        }
        String key = "beneficiary|" + id(me) + "|" + mobile;
        Map<String, String> details = Map.of("account", account, "ifsc", ifsc, "holder", holder);
        Pending asked = pending.get(key);
        if (otp.isEmpty() || asked == null || !asked.data.equals(details)) {
            issueOtp(key, mobile, details);
            return senderReply(false, "OTP sent to sender mobile number " + mobile, sender.SenderName, mobile, null);
        }
        if (!asked.otp.equals(otp)) {
            return senderReply(false, "Wrong OTP, please check and try again", sender.SenderName, mobile, null);
        }
        pending.remove(key);
        Beneficiary b = new Beneficiary();
        b.AccountID = seed.beneficiaries.stream().mapToInt(x -> x.AccountID).max().orElse(0) + 1;
        b.MemberID = Integer.parseInt(id(me));
        b.SenderID = sender.SenderID;
        b.SenderMobile = mobile;
        b.SenderName = sender.SenderName;
        b.AccountNo = account;
        b.IfscCode = ifsc;
        String bankName = p.getOrDefault("BankName", "").trim();
        b.BankName = bankName.isEmpty() ? bankOf(ifsc) : bankName;
        String verified = verifiedNames.get(accountKey(account, ifsc));
        b.Verified = verified != null;
        b.AccountHolder = b.Verified ? verified : holder;
        seed.beneficiaries.add(b);
        return senderReply(false, "Benificiary " + b.AccountHolder + " A/c " + account + " added successfully",
                sender.SenderName, mobile, null);
    }

    /** VERIFY looks the account up, charges the verification fee to the DMT wallet and returns the holder's name. */
    private List<Map<String, Object>> verify(Map<String, Object> me, Map<String, String> p) {
        String account = p.getOrDefault("account", "").trim();
        boolean upi = p.getOrDefault("mode", "").toUpperCase(Locale.ROOT).contains("UPI");
        String ifsc = upi ? "" : p.getOrDefault("ifsc", "").trim().toUpperCase(Locale.ROOT);
        String refused = dmtRefusal(me, p, "VERIFY");
        if (refused != null) {
            return result(false, refused);
        }
        Account found = seed.accounts.stream().filter(a -> a.account.equalsIgnoreCase(account) && a.ifsc.equalsIgnoreCase(ifsc))
                .findFirst().orElse(null);
        if (found == null) {
            return result(false, "Account not found");
        }
        int fee = seed.verify_fee;
        if (!debit(me, 1, fee)) {
            return result(false, "DMT balance is not enough for the verification charge Rs " + fee);
        }
        Txn t = record(me, 1, "verify", "Account Verify", account, fee, "Success", "Holder " + found.name);
        t.opTid = digits(12);
        verifiedNames.put(accountKey(account, ifsc), found.name);
        for (Beneficiary b : seed.beneficiaries) {
            if (b.AccountNo.equalsIgnoreCase(account) && b.IfscCode.equalsIgnoreCase(ifsc)) {
                b.Verified = true;
                b.AccountHolder = found.name;
            }
        }
        Map<String, Object> reply = row("Status", "True", "OutputData", "Account verified: A/c " + account
                + (ifsc.isEmpty() ? "" : " " + ifsc) + ", holder " + found.name + ". Charge Rs " + fee + ", TID " + t.tid, "Name", found.name);
        return new ArrayList<>(List.of(reply));
    }

    /**
     * Keyword DMT: amount plus the DmtSlabRate charge leaves the DMT wallet. payoutDMT (TransferFragment)
     * pays a beneficiary of a registered sender; payout (DmtActivity) pays any account or UPI ID.
     */
    private List<Map<String, Object>> payout(Map<String, Object> me, Map<String, String> p, String amountText, boolean forSender) {
        String mode = p.getOrDefault("mode", "").trim().toUpperCase(Locale.ROOT);
        mode = mode.equals("IFSC-ACCOUNT") ? "IMPS" : mode;
        boolean upi = mode.equals("UPI");
        // DmtActivity's UPI pays a UPI ID; TransferFragment's pays the beneficiary's account by UPI.
        boolean toUpiId = upi && !forSender;
        String account = p.getOrDefault("account", "").trim();
        String ifsc = toUpiId ? "" : p.getOrDefault("ifsc", "").trim().toUpperCase(Locale.ROOT);
        int amount = parseInt(amountText);
        String refused = dmtRefusal(me, p, "DMT");
        if (refused == null) {
            refused = !Set.of("IMPS", "NEFT", "RTGS", "UPI").contains(mode) ? "Unknown transfer mode " + mode
                    : toUpiId && !account.matches("[\\w.\\-]+@[\\w.\\-]+") ? "Enter a valid UPI ID"
                    : !toUpiId && !(account.matches("\\d{6,20}") && ifsc.matches(IFSC)) ? "Check the account number and IFSC"
                    : amount < 1 ? "Amount should be more then 1"
                    : mode.equals("RTGS") && amount < 200000 ? "Transfer Amount must be minimum 2 Lac for RTGS"
                    : upi && amount > 100000 ? "Transfer Amount should be Less than 1 Lac" : null;
        }
        if (refused != null) {
            return result(false, refused);
        }
        Slab slab = seed.slabs.stream().filter(s -> amount >= s.MinAmount && amount <= s.MaxAmount).findFirst().orElse(null);
        if (slab == null) {
            return result(false, "No charge slab for Rs " + amount);
        }
        Sender sender = forSender ? sender(p.getOrDefault("Sender", "").trim()) : null;
        Beneficiary ben = sender == null ? null : beneficiary(sender, account, ifsc);
        if (forSender && sender == null) {
            return result(false, "Sender is not registered");
        }
        if (forSender && ben == null) {
            return result(false, "A/c " + account + " is not a beneficiary of sender " + sender.MobileNumber);
        }
        int total = amount + slab.Charge;
        if (!debit(me, 1, total)) {
            return result(false, "Insufficient DMT balance: Rs " + total + " needed (charge Rs " + slab.Charge + "), available Rs "
                    + rs(bal(me, 1)));
        }
        String holder = ben != null ? ben.AccountHolder : verifiedNames.getOrDefault(accountKey(account, ifsc), "");
        Txn t = record(me, 1, "dmt", "DMT " + mode, account, amount, "Success", "Transfer successful"
                + (p.getOrDefault("Remarks", "").isBlank() ? "" : ", " + p.get("Remarks").trim()));
        t.opTid = digits(12);
        t.account = account;
        t.ifsc = ifsc;
        t.holder = holder;
        t.charge = slab.Charge;
        t.mode = mode;
        if (ben != null) {
            t.senderMobile = sender.MobileNumber;
            t.senderName = sender.SenderName;
            ben.TransferAmount += amount;
            ben.TransferCount++;
        }
        return result(true, "Rs " + amount + " sent to A/c " + account + (holder.isEmpty() ? "" : " (" + holder + ")") + " by "
                + mode + ", Bank Ref " + t.opTid + ", TID " + t.tid + ". Charge Rs " + slab.Charge + ", DMT balance Rs " + rs(bal(me, 1)));
    }

    /** The member's DMT password (seeded 1234, the value the app assumes at sign-in) guards every DMT call. */
    private String dmtRefusal(Map<String, Object> me, Map<String, String> p, String keyword) {
        if (!keyword.equalsIgnoreCase(p.getOrDefault("Keyword", "").trim())) {
            return "Unknown keyword " + p.getOrDefault("Keyword", "");
        }
        if (!dmtAllowed(me)) {
            return "DMT service is not active on your account";
        }
        return !p.getOrDefault("password", "").trim().equals(me.get("DmtPassword")) ? "Wrong DMT password" : null;
    }

    /** ChangePasswordFragment: the new DMT password replaces the old only when the current one matches. */
    private List<Map<String, Object>> changeDmtPassword(Map<String, Object> me, Map<String, String> p) {
        String newPassword = p.getOrDefault("NewPassword", "").trim();
        if (!p.getOrDefault("OldPassword", "").trim().equals(me.get("DmtPassword"))) {
            return result(false, "Current password is not correct.");
        }
        if (newPassword.length() < 4) {
            return result(false, "Enter valid Password");
        }
        me.put("DmtPassword", newPassword);
        return result(true, "Password changed successfully.");
    }

    // ---- add money ----

    private String pgReport(Map<String, Object> me) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order o = orders.get(i);
            if (o.member.equals(id(me)) && o.at.toLocalDate().equals(LocalDate.now())) {
                rows.add(row("SN", rows.size() + 1, "OrderID", o.id, "TID", o.creditTid > 0 ? String.valueOf(o.creditTid) : "",
                        "Date", DAY.format(o.at), "Time", o.at.format(DateTimeFormatter.ofPattern("HH:mm:ss")),
                        "MobileNo", me.get("Mobile"), "CompanyName", me.get("company_name"), "PersonName", me.get("contact_person"),
                        "Amount", money(o.amount), "Wallet", o.wallet, "BankName", o.gateway, "RefDetails", o.txId.isEmpty() ? o.ref : o.txId,
                        "Status", o.status));
            }
        }
        return rows.isEmpty() ? NO_DATA : json(tables(rows, Collections.singletonList(row("balance", money(bal(me, 0))))));
    }

    /** GetCheckSum / GetCheckSumRazorPay: a Pending order for the amount and wallet, signed with the gateway key. */
    private List<Map<String, Object>> checkSum(Map<String, Object> me, Map<String, String> p, boolean razorPay) {
        int amount = parseInt(p.get("Amount"));
        String wallet = p.getOrDefault("Wallet", "").trim();
        String remark = p.getOrDefault("Remark", "");
        if (amount < 1) {
            return result(false, "Enter a valid amount");
        }
        if (!wallet.equals("Regular") && !wallet.equals("Money Transfer")) {
            return result(false, "Choose the Regular or Money Transfer wallet");
        }
        if (wallet.equals("Money Transfer") && !dmtAllowed(me)) {
            return result(false, "DMT service is not activated in your Account");
        }
        Order o = new Order();
        o.id = "ORD" + (orders.size() + 100001);
        o.member = id(me);
        o.wallet = wallet;
        o.amount = amount;
        o.at = LocalDateTime.now();
        o.gateway = razorPay ? "RAZORPAY" : remark.contains(".UPI.") ? "UPI" : "PAYTM";
        // The Paytm and Razorpay screens send the e-mail they collected as the remark.
        String email = remark.replaceAll("\\.(UPI|PAYTM|RAZORPAY)\\.$", "").trim();
        o.email = email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? email : String.valueOf(me.get("EmailID"));
        o.ref = remark;
        orders.add(o);
        Gateway g = seed.gateway;
        // Whole rupees ("1500"): PayUsingRazorPay parses TXN_AMOUNT as an int, PayUPIActivity appends ".00".
        String amountText = rs(o.amount);
        Map<String, Object> reply = row("Status", "True", "MID", g.MID, "CHANNEL_ID", g.CHANNEL_ID,
                "INDUSTRY_TYPE_ID", g.INDUSTRY_TYPE_ID, "WEBSITE", g.WEBSITE, "EMAIL", o.email, "MOBILE_NO", me.get("Mobile"),
                "CUST_ID", me.get("member_code"), "ORDER_ID", o.id, "TXN_AMOUNT", amountText,
                "CALLBACK_URL", "http://127.0.0.1:" + port() + "/pg/callback",
                "CHECK_SUM", sign(g.MID, o.id, amountText, String.valueOf(me.get("member_code"))),
                "UPI_ID", g.UPI_ID, "UPI_NAME", g.UPI_NAME, "OutputData", "Order " + o.id + " created");
        if (razorPay) {
            o.razorPayId = "order_" + digits(14);
            reply.put("RazorPayOrderID", o.razorPayId);
        }
        return new ArrayList<>(List.of(reply));
    }

    /** The UPI app's outcome as the app reports it: 1 credits the order once, 2 leaves it Pending, 0 fails it. */
    private Map<String, Object> upiUpdate(Map<String, Object> me, Map<String, String> p) {
        Order o = order(me, p.get("OrderID"));
        String txId = p.getOrDefault("TxID", "");
        if (o == null) {
            return payReply(false, "Order " + p.getOrDefault("OrderID", "") + " not found", null, txId);
        }
        if (Math.abs(parseAmount(p.get("Amount")) - o.amount) > 0.005) {
            return payReply(false, "Amount does not match order " + o.id, o, txId);
        }
        if (!o.status.equals("Completed")) {
            o.txId = txId;
            o.ref = p.getOrDefault("Resp", "");
            String status = p.getOrDefault("Status", "").trim();
            if (status.equals("1")) {
                creditOrder(o);
            } else if (!o.status.equals("Paid")) {
                o.status = status.equals("2") ? "Pending" : "Failed";
            }
        }
        return payReply(true, o.status.equals("Completed") ? "Successfull" : o.status, o, txId);
    }

    /** Credits an order the gateway confirmed (see /pg/callback); a Razorpay order must also match its RazorPayOrderID. */
    private Map<String, Object> verifyOrder(Map<String, Object> me, Map<String, String> p, boolean razorPay) {
        Order o = order(me, p.get("OrderID"));
        if (o == null) {
            return payReply(false, "Order " + p.getOrDefault("OrderID", "") + " not found", null, "");
        }
        if (Math.abs(parseAmount(p.get("Amount")) - o.amount) > 0.005) {
            return payReply(false, "Amount does not match order " + o.id, o, o.txId);
        }
        if (razorPay && !o.razorPayId.equals(p.getOrDefault("RazorPayOrderID", "").trim())) {
            return payReply(false, "Razorpay order does not match order " + o.id, o, o.txId);
        }
        if (o.status.equals("Paid")) {
            creditOrder(o);
        }
        if (!o.status.equals("Completed")) {
            return payReply(false, (o.status.equals("Failed") ? "Payment failed for order " : "Payment not received for order ") + o.id, o, o.txId);
        }
        return payReply(true, "Successfull", o, o.txId);
    }

    /** The gateway's server-to-server confirmation, signed with the merchant key. */
    synchronized String gatewayCallback(Map<String, String> p) {
        String orderId = p.getOrDefault("ORDERID", "");
        String txnId = p.getOrDefault("TXNID", "");
        String amount = p.getOrDefault("TXNAMOUNT", "");
        String status = p.getOrDefault("STATUS", "");
        Order o = orders.stream().filter(x -> x.id.equals(orderId)).findFirst().orElse(null);
        if (!sign(orderId, txnId, amount, status).equalsIgnoreCase(p.getOrDefault("CHECKSUMHASH", ""))) {
            return json(result(false, "Checksum mismatch"));
        }
        if (o == null || Math.abs(parseAmount(amount) - o.amount) > 0.005) {
            return json(result(false, "Order " + orderId + " with amount " + amount + " not found"));
        }
        if (o.status.equals("Pending") || o.status.equals("Failed")) {
            o.status = status.equals("TXN_SUCCESS") ? "Paid" : "Failed";
            o.txId = txnId;
        }
        return json(result(true, "Order " + o.id + " is " + o.status));
    }

    private void creditOrder(Order o) {
        Map<String, Object> member = members.get(o.member);
        int wallet = o.wallet.equals("Money Transfer") ? 1 : 0;
        double opening = bal(member, wallet);
        move(member, wallet, o.amount);
        o.creditTid = purchase(member, "", wallet, "Online", opening, o.amount, o.gateway + " order " + o.id).tid;
        o.status = "Completed";
    }

    private Map<String, Object> payReply(boolean ok, String message, Order o, String txId) {
        boolean credited = o != null && o.creditTid > 0;
        return row("ResponceStatus", ok ? "True" : "False", "OutputData", message, "TransactionID", txId,
                "Amount", o == null ? "" : amountText(o.amount), "ORDERID", o == null ? "" : o.id,
                "CreditTID", credited ? String.valueOf(o.creditTid) : "", "CreditAmount", credited ? money(o.amount) : 0);
    }

    private Order order(Map<String, Object> me, String orderId) {
        return orders.stream().filter(o -> o.id.equals(orderId == null ? "" : orderId.trim()) && o.member.equals(id(me)))
                .findFirst().orElse(null);
    }

    // ---- records ----

    private Txn record(Map<String, Object> member, int wallet, String kind, String operator, String subscriber,
                       double amount, String status, String message) {
        Txn t = new Txn();
        t.tid = nextTid++;
        t.member = id(member);
        t.wallet = wallet;
        t.at = LocalDateTime.now();
        t.kind = kind;
        t.operator = operator;
        t.subscriber = subscriber;
        t.amount = amount;
        t.status = status;
        t.message = message;
        t.balance = bal(member, wallet);
        txns.add(t);
        return t;
    }

    private Purchase purchase(Map<String, Object> member, String by, int wallet, String mode, double opening, double amount, String message) {
        Purchase pu = new Purchase();
        pu.tid = nextTid++;
        pu.member = id(member);
        pu.by = by;
        pu.wallet = wallet;
        pu.mode = mode;
        pu.message = message;
        pu.opening = opening;
        pu.amount = amount;
        pu.closing = bal(member, wallet);
        pu.at = LocalDateTime.now();
        purchases.add(pu);
        return pu;
    }

    /** Bill payments start as "Process": a report that has shown one so settles it on the next look. */
    private List<Txn> settle(List<Txn> shown) {
        for (Txn t : shown) {
            if (t.status.equals("Process")) {
                if (t.seen) {
                    t.status = "Success";
                    t.opTid = "BP" + digits(10);
                    t.message = "Bill paid, operator ref " + t.opTid;
                } else {
                    t.seen = true;
                }
            }
        }
        return shown;
    }

    /** A member's movements in one wallet within the dates, newest first; search matches number, TID or operator. */
    private List<Txn> find(String memberId, int wallet, LocalDate[] range, String search, boolean transfersOnly) {
        String s = search == null ? "" : search.trim().toLowerCase(Locale.ROOT);
        List<Txn> found = new ArrayList<>();
        for (Txn t : txns) {
            String text = (t.subscriber + " " + t.tid + " " + t.operator + " " + t.holder + " " + t.senderMobile).toLowerCase(Locale.ROOT);
            if (t.member.equals(memberId) && t.wallet == wallet && within(t.at, range) && text.contains(s)
                    && (!transfersOnly || t.kind.equals("dmt"))) {
                found.add(t);
            }
        }
        found.sort(Comparator.comparing((Txn t) -> t.at).thenComparing(t -> t.tid).reversed());
        return found;
    }

    private Map<String, Object> txnRow(Txn t, int sn, boolean withBalance) {
        Map<String, Object> r = row("Date", SHOWN.format(t.at), "Operator", t.operator, "Subscriber", t.subscriber,
                "op_tid", t.opTid, "Status", t.status, "resp_msg", t.message, "Channel", "App");
        if (withBalance) {
            r.put("rBalance", money(t.balance));
        }
        r.put("SN", sn);
        r.put("TID", t.tid);
        r.put("recharge_amount", money(t.amount));
        return r;
    }

    private Txn seededTxn(Map<String, Object> s) {
        Txn t = new Txn();
        t.member = str(s, "member");
        t.wallet = (int) num(s.get("wallet"));
        t.at = seededAt(s);
        t.kind = str(s, "kind");
        t.operator = str(s, "operator");
        t.subscriber = str(s, "subscriber");
        t.amount = num(s.get("amount"));
        t.status = str(s, "status");
        t.message = str(s, "message");
        t.opTid = str(s, "op_tid");
        t.balance = num(s.get("balance"));
        t.account = str(s, "account");
        t.ifsc = str(s, "ifsc");
        t.holder = str(s, "holder");
        t.charge = (int) num(s.get("charge"));
        t.senderMobile = str(s, "sender_mobile");
        t.senderName = str(s, "sender_name");
        t.mode = str(s, "mode");
        return t;
    }

    private Purchase seededPurchase(Map<String, Object> s) {
        Purchase pu = new Purchase();
        pu.tid = nextTid++;
        pu.member = str(s, "member");
        pu.by = str(s, "by");
        pu.wallet = (int) num(s.get("wallet"));
        pu.mode = str(s, "mode");
        pu.message = str(s, "message");
        pu.opening = num(s.get("opening"));
        pu.amount = num(s.get("amount"));
        pu.closing = num(s.get("closing"));
        pu.at = seededAt(s);
        return pu;
    }

    /** Seeded records are dated "days_ago" at "time", never later than now. */
    private static LocalDateTime seededAt(Map<String, Object> s) {
        LocalDateTime at = LocalDate.now().minusDays((long) num(s.get("days_ago"))).atTime(LocalTime.parse(str(s, "time")));
        return at.isAfter(LocalDateTime.now()) ? LocalDateTime.now() : at;
    }

    // ---- look-ups ----

    private Operator operator(String keyword) {
        String k = keyword == null ? "" : keyword.trim();
        return seed.operators.stream().filter(op -> op.keyword.equalsIgnoreCase(k)).findFirst().orElse(null);
    }

    private Bill bill(Operator op, String number) {
        return seed.bills.stream().filter(b -> b.keyword.equals(op.keyword) && stripZeros(b.number).equals(number) && b.amount > 0)
                .findFirst().orElse(null);
    }

    private Sender sender(String mobile) {
        return seed.senders.stream().filter(s -> s.MobileNumber.equals(mobile)).findFirst().orElse(null);
    }

    private Beneficiary beneficiary(Sender sender, String account, String ifsc) {
        return seed.beneficiaries.stream().filter(b -> b.SenderID == sender.SenderID && b.AccountNo.equalsIgnoreCase(account)
                && b.IfscCode.equalsIgnoreCase(ifsc)).findFirst().orElse(null);
    }

    private String bankOf(String ifsc) {
        Map<String, Object> branch = branch(ifsc);
        if (branch != null) {
            return String.valueOf(branch.get("BANK"));
        }
        return seed.banks.stream().filter(b -> b.IfscCode.regionMatches(true, 0, ifsc, 0, 4)).map(b -> b.BankName)
                .findFirst().orElse("");
    }

    private double margin(Map<String, Object> member, String keyword) {
        Map<String, Double> byOperator = seed.margins.get(String.valueOf(member.get("member_type")));
        Double margin = byOperator == null ? null : byOperator.get(keyword);
        return margin == null ? 0 : margin;
    }

    /** The member whose token this is, whatever MemberID says. */
    private Map<String, Object> caller(Map<String, String> p) {
        String token = p.getOrDefault("uniqueToken", "");
        for (Map.Entry<String, String> e : tokens.entrySet()) {
            if (!token.isEmpty() && token.equals(e.getValue())) {
                return members.get(e.getKey());
            }
        }
        return null;
    }

    /** True when memberId is root itself or somewhere below it. */
    private boolean inTree(Map<String, Object> root, String memberId) {
        Map<String, Object> m = members.get(memberId);
        for (int depth = 0; m != null && depth < 20; depth++) {
            if (id(m).equals(id(root))) {
                return true;
            }
            m = members.get(String.valueOf(m.get("parent")));
        }
        return false;
    }

    private Map<String, Object> downlineByMobile(Map<String, Object> me, String mobile) {
        Map<String, Object> m = byMobile(mobile);
        return m != null && !m.equals(me) && inTree(me, id(m)) ? m : null;
    }

    private void issueOtp(String key, String mobile, Map<String, String> data) {
        Pending asked = new Pending();
        asked.otp = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        asked.data = data;
        pending.put(key, asked);
        sms.println("SMS to " + mobile + ": your OTP is " + asked.otp);
    }

    private String sign(String... parts) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(seed.gateway.key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return HexFormat.of().formatHex(mac.doFinal(String.join("|", parts).getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String digits(int count) {
        StringBuilder b = new StringBuilder().append(1 + random.nextInt(9));
        while (b.length() < count) {
            b.append(random.nextInt(10));
        }
        return b.toString();
    }

    // ---- wallets and small helpers ----

    private static String id(Map<String, Object> member) {
        return (String) member.get("member_id");
    }

    private static boolean dmtAllowed(Map<String, Object> member) {
        return Boolean.TRUE.equals(member.get("DmtAllow"));
    }

    private static String walletKey(int wallet) {
        return wallet == 1 ? "Dmt_Balance" : "balance";
    }

    private static double bal(Map<String, Object> member, int wallet) {
        return num(member.get(walletKey(wallet)));
    }

    /** What a wallet can pay out: the regular wallet keeps LockAmount back. */
    private static double spendable(Map<String, Object> member, int wallet) {
        return round2(bal(member, wallet) - (wallet == 0 ? num(member.get("LockAmount")) : 0));
    }

    private static void move(Map<String, Object> member, int wallet, double delta) {
        member.put(walletKey(wallet), round2(bal(member, wallet) + delta));
    }

    private static boolean debit(Map<String, Object> member, int wallet, double amount) {
        if (amount > spendable(member, wallet) + 0.0001) {
            return false;
        }
        move(member, wallet, -amount);
        return true;
    }

    private List<Map<String, Object>> balanceRows(Map<String, Object> member) {
        return Collections.singletonList(row("balance", money(bal(member, 0)), "Dmt_Balance", money(bal(member, 1))));
    }

    private static int walletParam(Map<String, String> p) {
        return "1".equals(p.getOrDefault("WalletID", "0").trim()) ? 1 : 0;
    }

    /** frmDate..toDate (either order), today when absent; null when a date does not parse. */
    private static LocalDate[] range(Map<String, String> p) {
        try {
            LocalDate from = day(p.get("frmDate"));
            LocalDate to = day(p.get("toDate"));
            return from.isAfter(to) ? new LocalDate[] {to, from} : new LocalDate[] {from, to};
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static LocalDate day(String text) {
        return text == null || text.isBlank() ? LocalDate.now() : LocalDate.parse(text.trim(), ASKED);
    }

    private static boolean within(LocalDateTime at, LocalDate[] range) {
        return !at.toLocalDate().isBefore(range[0]) && !at.toLocalDate().isAfter(range[1]);
    }

    private static String lengthError(Operator op) {
        return "Check Customer No Min " + op.id_len + " Digit and Maximum " + op.id_len2 + " Digit";
    }

    private static String stripZeros(String number) {
        return number == null ? "" : number.trim().replaceFirst("^0+", "");
    }

    private static String accountKey(String account, String ifsc) {
        return account.toUpperCase(Locale.ROOT) + "|" + ifsc.toUpperCase(Locale.ROOT);
    }

    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static double parseAmount(String text) {
        try {
            return Double.parseDouble(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static double num(Object value) {
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    private static String str(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    static double round2(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** A money value for JSON: a whole number stays whole (2500, not 2500.0). */
    static Object money(double value) {
        double r = round2(value);
        return r == Math.rint(r) ? (Object) (long) r : (Object) r;
    }

    static String rs(double value) {
        return String.valueOf(money(value));
    }

    static String amountText(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /** HTML for the app's WebView dialog (loadData: no '#' or '%'). */
    private static String html(String title, List<String[]> rows) {
        StringBuilder b = new StringBuilder("<html><body><h3>").append(escape(title)).append("</h3><table border='1' cellpadding='4'>");
        for (String[] cells : rows) {
            b.append("<tr>");
            for (String cell : cells) {
                b.append("<td>").append(escape(cell)).append("</td>");
            }
            b.append("</tr>");
        }
        return b.append("</table></body></html>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "and").replace("<", "(").replace(">", ")").replace("#", "No.").replace("%", " percent");
    }

    private static Map<String, Object> senderReply(boolean ok, String message, String name, String number, List<Beneficiary> list) {
        return tables(Collections.singletonList(row("Status", ok ? "True" : "False", "OutputData", message,
                "SenderName", name, "SenderNumber", number)), list);
    }

    static Map<String, Object> tables(Object table, Object table1) {
        Map<String, Object> reply = new LinkedHashMap<>();
        if (table != null) {
            reply.put("Table", table);
        }
        if (table1 != null) {
            reply.put("Table1", table1);
        }
        return reply;
    }

    private String json(Object reply) {
        return gson.toJson(reply);
    }
}
