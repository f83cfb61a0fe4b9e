/*
 * Stand-in for the app's payments backend, which can't be had here. A small HTTP server with its
 * state in memory, seeded from stubs/seed.json; see README.md. It answers every call the app
 * makes, in the shape the app parses, from that state. Each SMS the real server would send is
 * printed and kept in an outbox.
 *
 *   java standin.Backend [port] [seed file]
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public class Backend {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final int MAX_BENEFICIARIES = 5;

    static class Member {
        String msrno, memberid, mycode, mobile, password, mpin, firstname, lastname, email, typeid;
        double balance, aepsWallet, aepsUsable, fundBalance;
        boolean aeps, twoFactorDone;
        Map<String, String> bank = new LinkedHashMap<>();
        final List<JsonObject> ledger = new ArrayList<>();
        final List<JsonObject> bankRequests = new ArrayList<>();
    }

    static class Remitter {
        String id, name, surname, mobile, pin;
        boolean verified;
        double limit, consumed;
        final List<Map<String, String>> beneficiaries = new ArrayList<>();
    }

    /** An OTP sent by SMS, and what a right answer does. Used once. */
    static class Otp {
        String code;
        Consumer<JsonObject> action;
    }

    private final HttpServer server;
    private final JsonObject seed;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Member> members = new LinkedHashMap<>();
    private final Map<String, Remitter> remitters = new LinkedHashMap<>();
    private final Map<String, Otp> otps = new HashMap<>();
    private final List<String[]> outbox = new ArrayList<>();
    private int nextId = 5000;

    public Backend(int port, String seedFile) throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("members")) {
            Member m = GSON.fromJson(e, Member.class);
            members.put(m.msrno, m);
        }
        for (JsonElement e : seed.getAsJsonArray("remitters")) {
            JsonObject r = e.getAsJsonObject();
            Remitter remitter = newRemitter(r.get("name").getAsString(), r.get("surname").getAsString(),
                    r.get("mobile").getAsString(), r.get("pin").getAsString());
            remitter.verified = !r.has("verified") || r.get("verified").getAsBoolean();
            remitter.limit = r.get("limit").getAsDouble();
            remitter.consumed = r.has("consumed") ? r.get("consumed").getAsDouble() : 0;
            for (JsonElement b : r.getAsJsonArray("beneficiaries")) {
                Map<String, String> ben = GSON.fromJson(b, Map.class);
                ben.put("id", id());
                ben.put("imps", "1");
                remitter.beneficiaries.add(ben);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        Backend backend = new Backend(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : "stubs/seed.json");
        backend.start();
        System.out.println("Backend stand-in listening on " + backend.url());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL the app takes as ApiConstants.BaseUrlMain. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The text of the last SMS sent to this mobile, or null. */
    public synchronized String lastSms(String mobile) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            if (outbox.get(i)[0].equals(mobile)) {
                return outbox.get(i)[1];
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- transport

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/").toLowerCase(Locale.ROOT);
        String call = path.substring(path.lastIndexOf('/') + 1);
        String reply;
        synchronized (this) {
            try {
                if (call.equals("api")) {
                    reply = GSON.toJson(form(parseForm(body)));
                } else {
                    JsonObject request = body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
                    reply = GSON.toJson(json(call, request));
                }
            } catch (RuntimeException e) {
                reply = GSON.toJson(fail("Bad request: " + e.getMessage()));
            }
        }
        byte[] bytes = (reply + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    // ---------------------------------------------------------------- form API

    private JsonObject form(Map<String, String> f) {
        String op = f.getOrDefault("OPERATIONNAME", f.getOrDefault("OperationName", ""));
        Member m = memberByCode(f.get("mcode"), f.get("memberid"));
        switch (op) {
            case "login":
                return login(f);
            case "forgotpassword":
                return forgotPassword(f.get("mobile"));
            case "signup":
                return signUp(f);
            case "optrs":
                return m == null ? unknown("Invalid member") : operators();
            case "benidelvel":
                return deleteBeneficiary(f);
        }
        if (m == null) {
            return unknown("Invalid member");
        }
        switch (op) {
            case "aepsbal":
                return wrap(op, row("usebal", money(m.aepsUsable), "walletbal", money(m.aepsWallet), "fzbal", money(m.fundBalance)));
            case "getbankdtl":
                JsonObject bank = new JsonObject();
                for (String k : new String[]{"bankname", "bankifsc", "bankac", "branchname", "custmername"}) {
                    bank.addProperty(k, m.bank.getOrDefault(k, ""));
                }
                return wrap(op, bank);
            case "ubankdtl":
                return updateBank(m, f);
            case "tramwallet":
            case "trabank":
                return aepsTransfer(m, op, f);
            case "aepswallet":
                return list(op, m.ledger);
            case "listtrabank":
                return list(op, m.bankRequests);
            default:
                return unknown("Unknown operation " + op);
        }
    }

    private JsonObject login(Map<String, String> f) {
        Member m = memberByMobile(f.get("mobile"));
        if (m == null || !m.password.equals(f.get("password"))) {
            return wrap("login", row("ResponseCode", "0", "ResponseStatus", "Invalid mobile number or password"));
        }
        return wrap("login", row("ResponseCode", "1", "ResponseStatus", "Login successful", "Msrno", m.msrno,
                "TransactionPassword", m.mpin, "Mobile", m.mobile, "Balance", money(m.balance), "Memberid", m.memberid,
                "Email", m.email, "MemberName", m.firstname + " " + m.lastname, "firstname", m.firstname,
                "lastname", m.lastname, "MyCode", m.mycode, "MemberImage", "", "aepsbal", money(m.aepsWallet),
                "MemberTypeID", m.typeid));
    }

    private JsonObject forgotPassword(String mobile) {
        Member m = memberByMobile(mobile);
        if (m == null) {
            return wrap("forgotpassword", row("ResponseCode", "0", "ResponseStatus", "Mobile number is not registered"));
        }
        sms(m.mobile, "Your password is " + m.password);
        return wrap("forgotpassword", row("ResponseCode", "1", "ResponseStatus", "Your password has been sent to your mobile"));
    }

    private JsonObject signUp(Map<String, String> f) {
        for (String k : new String[]{"firstname", "lastname", "mobile", "email", "password"}) {
            if (f.getOrDefault(k, "").trim().isEmpty()) {
                return wrap("signup", row("ResponseCode", "0", "ResponseStatus", "Please fill " + k));
            }
        }
        if (!f.get("mobile").matches("\\d{10}")) {
            return wrap("signup", row("ResponseCode", "0", "ResponseStatus", "Mobile number must have 10 digits"));
        }
        if (memberByMobile(f.get("mobile")) != null) {
            return wrap("signup", row("ResponseCode", "0", "ResponseStatus", "Mobile number is already registered"));
        }
        Member m = new Member();
        m.msrno = id();
        m.memberid = "RT" + m.msrno;
        m.mycode = "MC" + m.msrno;
        m.mobile = f.get("mobile");
        m.password = f.get("password");
        m.mpin = digits(4);
        m.firstname = f.get("firstname");
        m.lastname = f.get("lastname");
        m.email = f.get("email");
        m.typeid = "5";
        members.put(m.msrno, m);
        sms(m.mobile, "Welcome " + m.firstname + ", your MPIN is " + m.mpin);
        return wrap("signup", row("ResponseCode", "1", "ResponseStatus", "Registration successful, your MPIN has been sent by SMS"));
    }

    /** The "optrs" reply: the news, and the operators grouped by service type. */
    private JsonObject operators() {
        JsonObject reply = new JsonObject();
        reply.add("news", seed.get("news"));
        for (Map.Entry<String, JsonElement> group : seed.getAsJsonObject("operators").entrySet()) {
            JsonArray list = new JsonArray();
            for (JsonElement e : group.getValue().getAsJsonArray()) {
                JsonObject op = e.getAsJsonObject();
                JsonObject item = row("name", op.get("name").getAsString(), "code", op.get("code").getAsString());
                if (op.has("is_fetch")) {
                    item.addProperty("is_fetch", op.get("is_fetch").getAsString());
                }
                list.add(item);
            }
            reply.add(group.getKey(), list);
        }
        return reply;
    }

    private JsonObject updateBank(Member m, Map<String, String> f) {
        if (f.getOrDefault("bankpassbook", "").trim().isEmpty() || f.getOrDefault("bankac", "").isEmpty()
                || !f.getOrDefault("bankifsc", "").matches("[A-Za-z]{4}0\\w{6}")) {
            return wrap("ubankdtl", row("RESPONSE", "FAILED", "RESP_MSG", "Bank details are incomplete"));
        }
        for (String k : new String[]{"bankname", "bankifsc", "bankac", "branchname", "custmername", "bankpassbook"}) {
            m.bank.put(k, f.get(k));
        }
        return wrap("ubankdtl", row("RESPONSE", "SUCCESS", "RESP_MSG", "Bank details updated"));
    }

    /** Moves usable AEPS balance to the main wallet (tramwallet) or files a bank transfer (trabank). */
    private JsonObject aepsTransfer(Member m, String op, Map<String, String> f) {
        double amount = amount(f.get("amount"));
        boolean toBank = op.equals("trabank");
        if (amount <= 0) {
            return unknown("Invalid amount");
        }
        if (amount > m.aepsUsable) {
            return unknown("Insufficient usable AEPS balance");
        }
        if (toBank && (f.getOrDefault("bankac", "null").equals("null") || f.getOrDefault("bankifsc", "null").equals("null"))) {
            return unknown("No bank details on record");
        }
        m.aepsUsable -= amount;
        m.aepsWallet -= amount;
        String txnid = "TXN" + id();
        if (toBank) {
            m.bankRequests.add(row("txnid", txnid, "amount", money(amount), "bank", f.get("bankname"),
                    "ac", f.get("bankac"), "adate", now(), "Stattus", "Pending"));
        } else {
            m.balance += amount;
        }
        m.ledger.add(row("amount", money(amount), "Balance", money(m.aepsWallet), "Date", now(), "Factor", "Dr",
                "narration", (toBank ? "Bank transfer request " : "Transfer to main wallet ") + txnid));
        return wrap(op, row("RESPONSE", "SUCCESS", "RESP_MSG", "Amount " + money(amount) + " transferred, " + txnid));
    }

    private JsonObject deleteBeneficiary(Map<String, String> f) {
        Otp otp = otps.get("DEL" + f.get("beniid"));
        if (otp == null || !otp.code.equals(f.get("otp"))) {
            return wrapObject("benidelvel", row("statuscode", "ERR", "status", "Invalid OTP"));
        }
        otps.remove("DEL" + f.get("beniid"));
        otp.action.accept(null);
        return wrapObject("benidelvel", row("statuscode", "TXN", "status", "Beneficiary deleted"));
    }

    // ---------------------------------------------------------------- JSON API

    private JsonObject json(String call, JsonObject r) {
        switch (call) {
            case "check2fa":
                return check2fa(r);
            case "merchantauthenticate":
                return merchantAuthenticate(r);
            case "getbillerinfo":
                return billerInfo(r);
            case "billfetch":
                return billFetch(r);
            case "billpay":
                return billPay(r);
            case "getbankdetails":
                JsonObject banks = row("status", "true");
                banks.add("Data", seed.get("banks"));
                return banks;
        }
        if (members.get(str(r, "MsrNo")) == null) {
            return fail("Invalid member");
        }
        switch (call) {
            case "getremitdtl":
                return remitterDetails(str(r, "RemitMobile"));
            case "getdownbank":
                JsonArray list = new JsonArray();
                for (JsonElement b : seed.getAsJsonArray("banks")) {
                    String name = b.getAsJsonObject().get("BankName").getAsString();
                    boolean down = seed.getAsJsonArray("downBanks").contains(b.getAsJsonObject().get("BankName"));
                    list.add(row("bank_name", name, "is_down", down ? "1" : "0"));
                }
                JsonObject data = row("statuscode", "TXN", "status", "Bank list");
                data.add("data", list);
                return ok(data);
            case "doremitreg":
                return registerRemitter(r);
            case "doremitregval":
                return validateOtp(r);
            case "doacval":
                return accountName(r);
            case "dobenireg":
                return registerBeneficiary(r);
            case "dobenidel":
                return requestDelete(r);
            case "sendotp":
                return sendTransferOtp(r);
            case "dotransaction":
                return transfer(r);
            default:
                return fail("Unknown call " + call);
        }
    }

    private JsonObject remitterDetails(String mobile) {
        Remitter rem = remitters.get(mobile);
        if (rem == null) {
            return ok(row("statuscode", "RNF", "status", "Remitter not found, please register"));
        }
        if (!rem.verified) {
            sendOtp("R" + rem.id, rem.mobile, "to verify your registration", result -> verify(rem, result));
        }
        JsonObject remitter = row("id", rem.id, "name", rem.name + " " + rem.surname, "mobile", rem.mobile,
                "is_verified", rem.verified ? "1" : "0", "consumedlimit", money(rem.consumed),
                "remaininglimit", money(rem.limit - rem.consumed));
        JsonArray beneficiaries = new JsonArray();
        for (Map<String, String> b : rem.beneficiaries) {
            beneficiaries.add(GSON.toJsonTree(b));
        }
        JsonObject inner = new JsonObject();
        inner.add("remitter", remitter);
        inner.add("beneficiary", beneficiaries);
        JsonObject data = row("statuscode", "TXN", "status", "Remitter found");
        data.add("data", inner);
        return ok(data);
    }

    private JsonObject registerRemitter(JsonObject r) {
        String mobile = str(r, "mobile");
        if (!mobile.matches("\\d{10}")) {
            return fail("Mobile number must have 10 digits");
        }
        if (!str(r, "pin").matches("\\d{6}")) {
            return fail("Invalid pincode");
        }
        Remitter rem = remitters.get(mobile);
        if (rem != null && rem.verified) {
            JsonObject inner = new JsonObject();
            inner.add("remitter", row("id", rem.id, "is_verified", "1"));
            JsonObject data = row("statuscode", "TXN", "status", "Remitter already registered");
            data.add("data", inner);
            return ok(data);
        }
        if (rem == null) {
            rem = newRemitter(str(r, "name"), str(r, "surname"), mobile, str(r, "pin"));
            rem.limit = 25000;
        }
        Remitter registered = rem;
        String ref = sendOtp("REF" + id(), mobile, "to verify your registration", result -> verify(registered, result));
        JsonObject data = row("statuscode", "OTP", "status", "OTP sent to " + mobile);
        data.add("data", row("otpReference", ref));
        return ok(data);
    }

    /** Doremitregval: the OTP of a remitter registration or of a new beneficiary. */
    private JsonObject validateOtp(JsonObject r) {
        String ref = r.has("otprefrenceid") ? str(r, "otprefrenceid") : "R" + str(r, "remitterid");
        Otp otp = otps.get(ref);
        if (otp == null || !otp.code.equals(str(r, "otp"))) {
            return fail("Invalid OTP");
        }
        otps.remove(ref);
        JsonObject result = row("statuscode", "TXN", "status", "OTP verified");
        otp.action.accept(result);
        JsonObject data = row("statuscode", "TXN", "status", result.get("status").getAsString());
        data.add("remitregval", result);
        return ok(data);
    }

    private JsonObject accountName(JsonObject r) {
        for (JsonElement e : seed.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("ifsc").getAsString().equalsIgnoreCase(str(r, "beniifsc")) && a.get("account").getAsString().equals(str(r, "beniac"))) {
                JsonObject data = row("statuscode", "TXN", "status", "Account verified");
                data.add("Data", row("benename", a.get("name").getAsString()));
                return ok(data);
            }
        }
        return fail("Account not found at this bank");
    }

    private JsonObject registerBeneficiary(JsonObject r) {
        Remitter rem = remitters.get(str(r, "mobile"));
        if (rem == null || !rem.verified) {
            return ok(row("statuscode", "RNF", "status", "Remitter not found"));
        }
        if (rem.beneficiaries.size() >= MAX_BENEFICIARIES) {
            return ok(row("statuscode", "ERR", "status", "Maximum limit reached"));
        }
        if (str(r, "beniname").isEmpty() || str(r, "beniac").isEmpty() || !str(r, "beniifsc").matches("[A-Za-z]{4}0\\w{6}")) {
            return fail("Invalid beneficiary details");
        }
        String bank = str(r, "beniifsc");
        for (JsonElement b : seed.getAsJsonArray("banks")) {
            if (b.getAsJsonObject().get("BankIFsc").getAsString().substring(0, 4).equalsIgnoreCase(bank.substring(0, 4))) {
                bank = b.getAsJsonObject().get("BankName").getAsString();
            }
        }
        Map<String, String> ben = new LinkedHashMap<>();
        ben.put("id", id());
        ben.put("name", str(r, "beniname"));
        ben.put("mobile", str(r, "benimob"));
        ben.put("account", str(r, "beniac"));
        ben.put("bank", bank);
        ben.put("ifsc", str(r, "beniifsc").toUpperCase(Locale.ROOT));
        ben.put("imps", "1");
        String ref = sendOtp("REF" + id(), rem.mobile, "to add beneficiary " + ben.get("name"), result -> {
            rem.beneficiaries.add(ben);
            result.addProperty("status", "Beneficiary " + ben.get("name") + " added");
        });
        JsonObject data = row("statuscode", "OTP", "status", "OTP sent to " + rem.mobile);
        data.add("data", row("otpReference", ref));
        return ok(data);
    }

    private JsonObject requestDelete(JsonObject r) {
        for (Remitter rem : remitters.values()) {
            for (Map<String, String> ben : rem.beneficiaries) {
                if (rem.id.equals(str(r, "remitid")) && ben.get("id").equals(str(r, "beniid"))) {
                    sendOtp("DEL" + ben.get("id"), rem.mobile, "to delete beneficiary " + ben.get("name"),
                            result -> rem.beneficiaries.remove(ben));
                    return ok(row("statuscode", "TXN", "status", "OTP sent to " + rem.mobile));
                }
            }
        }
        return ok(row("statuscode", "ERR", "status", "Beneficiary not found"));
    }

    private JsonObject sendTransferOtp(JsonObject r) {
        Member m = members.get(str(r, "MsrNo"));
        double amount = amount(str(r, "Amount"));
        if (amount <= 0) {
            return fail("Invalid amount");
        }
        if (amount > m.balance) {
            return fail("Insufficient wallet balance");
        }
        String ref = sendOtp("TR" + id(), m.mobile, "to transfer " + money(amount), result -> { });
        JsonObject reply = row("status", "true", "message", "OTP sent");
        reply.add("data", row("TransId", ref));
        return reply;
    }

    private JsonObject transfer(JsonObject r) {
        Member m = members.get(str(r, "MsrNo"));
        Otp otp = otps.get(str(r, "otptransid"));
        if (otp == null || !otp.code.equals(str(r, "OTP"))) {
            return fail("Invalid OTP");
        }
        Remitter rem = remitters.get(str(r, "mobile"));
        Map<String, String> ben = null;
        for (Map<String, String> b : rem == null ? new ArrayList<Map<String, String>>() : rem.beneficiaries) {
            if (b.get("id").equals(str(r, "beniid"))) {
                ben = b;
            }
        }
        if (ben == null) {
            return fail("Beneficiary not found");
        }
        double amount = amount(str(r, "amount"));
        if (amount <= 0) {
            return fail("Invalid amount");
        }
        if (amount > rem.limit - rem.consumed) {
            return fail("Amount is above the remitter's remaining limit of " + money(rem.limit - rem.consumed));
        }
        if (amount > m.balance) {
            return fail("Insufficient wallet balance");
        }
        otps.remove(str(r, "otptransid"));
        m.balance -= amount;
        rem.consumed += amount;
        JsonObject receipt = row("txnid", "DMR" + id(), "amount", money(amount), "mode", str(r, "mode"),
                "beneficiary", ben.get("name"));
        return ok(receipt);
    }

    // ---------------------------------------------------------------- AEPS two-factor and bills

    private JsonObject check2fa(JsonObject r) {
        Member m = members.get(str(r, "msrno"));
        if (m == null || !m.aeps) {
            return d(row("status", "false", "statusCode", "402", "message", "Service is not active"));
        }
        if (m.twoFactorDone) {
            return d(row("status", "true", "statusCode", "200", "message", "Authenticated"));
        }
        return d(row("status", "false", "statusCode", "401", "message", "Two factor authentication required"));
    }

    private JsonObject merchantAuthenticate(JsonObject r) {
        Member m = members.get(str(r, "msrno"));
        String pid = str(r, "BiometricData");
        if (m == null || !m.aeps) {
            return d(row("status", "false", "message", "Service is not active"));
        }
        if (!str(r, "aadharnumber").matches("\\d{12}")) {
            return d(row("status", "false", "message", "Invalid Aadhaar number"));
        }
        if (!pid.contains("<PidData") || !pid.contains("errCode=\"0\"") || !pid.matches("(?s).*<Data[^>]*>[^<]+</Data>.*")) {
            return d(row("status", "false", "message", "Invalid biometric data"));
        }
        m.twoFactorDone = true;
        return d(row("status", "true", "message", "Two factor authentication successful"));
    }

    private JsonObject biller(String code) {
        for (Map.Entry<String, JsonElement> group : seed.getAsJsonObject("operators").entrySet()) {
            for (JsonElement e : group.getValue().getAsJsonArray()) {
                if (e.getAsJsonObject().get("code").getAsString().equals(code) && e.getAsJsonObject().has("is_fetch")) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private JsonObject billerInfo(JsonObject r) {
        JsonObject biller = biller(str(r, "billerid"));
        if (biller == null) {
            return d(row("status_msg", "ERR", "status", "false", "message", "Biller not found"));
        }
        JsonArray params = new JsonArray();
        for (JsonElement p : biller.getAsJsonArray("params")) {
            params.add(row("paramName", p.getAsString()));
        }
        JsonObject info = row("status_msg", "OK", "status", "true");
        info.add("data", params);
        return d(info);
    }

    private JsonObject billFetch(JsonObject r) {
        JsonObject biller = biller(str(r, "subcategory"));
        JsonObject bills = biller == null ? null : biller.getAsJsonObject("bills");
        JsonObject bill = bills == null ? null : bills.getAsJsonObject(str(r, "para1"));
        if (bill == null) {
            return d(row("status_code", "404", "status_msg", "No bill found for this consumer number"));
        }
        return d(row("status_code", "200", "status_msg", "OK", "accountHolderName", bill.get("name").getAsString(),
                "amount", money(bill.get("amount").getAsDouble())));
    }

    private JsonObject billPay(JsonObject r) {
        Member m = members.get(str(r, "msrno"));
        JsonObject biller = biller(str(r, "billerid"));
        double amount = amount(str(r, "amount"));
        if (m == null || biller == null) {
            return d(row("status_code", "404", "status_msg", "Unknown member or biller"));
        }
        JsonObject bills = biller.getAsJsonObject("bills");
        if (biller.get("is_fetch").getAsString().equals("1") && (bills == null || !bills.has(str(r, "para1")))) {
            return d(row("status_code", "404", "status_msg", "No bill found for this consumer number"));
        }
        if (amount <= 0) {
            return d(row("status_code", "400", "status_msg", "Invalid amount"));
        }
        if (amount > m.balance) {
            return d(row("status_code", "200", "status", "FAILED", "status_msg", "OK", "optMsg", "Insufficient wallet balance"));
        }
        m.balance -= amount;
        if (bills != null) {
            bills.remove(str(r, "para1"));
        }
        return d(row("status_code", "200", "status", "SUCCESS", "status_msg", "OK", "txnid", "BP" + id(),
                "amount", money(amount)));
    }

    // ---------------------------------------------------------------- helpers

    private static void verify(Remitter rem, JsonObject result) {
        rem.verified = true;
        result.addProperty("status", "Remitter " + rem.mobile + " verified");
    }

    private Remitter newRemitter(String name, String surname, String mobile, String pin) {
        Remitter rem = new Remitter();
        rem.id = id();
        rem.name = name;
        rem.surname = surname;
        rem.mobile = mobile;
        rem.pin = pin;
        remitters.put(mobile, rem);
        return rem;
    }

    /** Sends a new OTP by SMS under this reference; a right answer runs the action. */
    private String sendOtp(String ref, String mobile, String purpose, Consumer<JsonObject> action) {
        Otp otp = new Otp();
        otp.code = digits(6);
        otp.action = action;
        otps.put(ref, otp);
        sms(mobile, otp.code + " is your OTP " + purpose + ".");
        return ref;
    }

    private void sms(String mobile, String text) {
        outbox.add(new String[]{mobile, text});
        System.out.println("SMS to " + mobile + ": " + text);
    }

    private Member memberByMobile(String mobile) {
        for (Member m : members.values()) {
            if (m.mobile.equals(mobile)) {
                return m;
            }
        }
        return null;
    }

    private Member memberByCode(String mycode, String memberid) {
        for (Member m : members.values()) {
            if (m.mycode.equals(mycode) && (memberid == null || m.memberid.equals(memberid))) {
                return m;
            }
        }
        return null;
    }

    private String id() {
        return String.valueOf(nextId++);
    }

    private String digits(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) {
            s.append(random.nextInt(10));
        }
        return s.toString();
    }

    private static double amount(String text) {
        try {
            return Double.parseDouble(text);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private static String now() {
        return new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ROOT).format(new Date());
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static JsonObject row(String... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    /** {"op":[row]}: the AEPS and login replies. */
    private static JsonObject wrap(String op, JsonObject row) {
        JsonArray array = new JsonArray();
        array.add(row);
        JsonObject o = new JsonObject();
        o.add(op, array);
        return o;
    }

    private static JsonObject list(String op, List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        rows.forEach(array::add);
        return wrapObject(op, array);
    }

    private static JsonObject wrapObject(String op, JsonElement inner) {
        JsonObject o = new JsonObject();
        o.add(op, inner);
        return o;
    }

    private static JsonObject unknown(String message) {
        return wrap("Unknown", row("ResponseCode", "0", "ResponseStatus", message));
    }

    /** The DMR envelope: data travels as JSON text. */
    private static JsonObject ok(JsonObject data) {
        return row("status", "true", "message", "Success", "data", GSON.toJson(data));
    }

    private static JsonObject fail(String message) {
        return row("status", "false", "message", message);
    }

    /** The page-method envelope: {"d": JSON text}. */
    private static JsonObject d(JsonObject inner) {
        return row("d", GSON.toJson(inner));
    }
}
