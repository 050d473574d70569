/*
 * Stand-in for the bank's treasury gateway, which can't be had here. An HTTP server on a loopback
 * port answers the plug-in's encrypted POSTs on the gateway path: T0303 balances, T0301 details,
 * T0002 payments and T0004 payment status, all from its own ledger (stubs/ledger.csv, dates given
 * as days before today). At start it writes, where missing, the bank's and the enterprise's SM2 key
 * pairs into the key folder; the enterprise uploads bank-public.key as serverPublicKey and
 * enterprise-private.key as signPrivateKey.
 *
 * Start: BankGateway PORT [KEY_DIR (target/keys)] [LEDGER (stubs/ledger.csv)]
 */
package stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.aqap.banks.ccb.cmp.util.CcbCmpCryptoUtil;
import kd.ebg.aqap.banks.ccb.cmp.util.CcbCmpRequestUtil;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class BankGateway {
    public static final String PATH = "/api/dtxg/online";

    private static final String BANK_NAME = "中国建设银行";

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, JSONObject> payments = new HashMap<>();
    private final byte[] bankPrivateKey;
    private final byte[] enterprisePublicKey;
    private final HttpServer server;
    private int transSeq;

    private static class Account {
        String no;
        String name;
        String currency;
        BigDecimal frozen;
        final List<Trans> trans = new ArrayList<>();

        BigDecimal balanceOn(LocalDate day) {
            return trans.stream().filter(t -> !t.date.isAfter(day)).map(t -> t.amount).reduce(BigDecimal.ZERO, BigDecimal::add);
        }
    }

    private static class Trans {
        String no;
        LocalDate date;
        BigDecimal amount;
        String oppNo;
        String oppName;
        String oppBank;
        String memo;
        String use;
    }

    public BankGateway(int port, Path keyDir, Path ledger) throws Exception {
        // The bank's gateway never holds the enterprise's private key. This stub makes both pairs
        // so that one machine can play both sides, and then keeps only the bank's private half and
        // the enterprise's public half.
        bankPrivateKey = keyPair(keyDir, "bank")[1];
        enterprisePublicKey = keyPair(keyDir, "enterprise")[0];
        // Accounts and their opening transactions come only from this file, and payments are
        // booked in memory only, so a restart returns to the file's contents. The bank's gateway
        // keeps its accounts itself.
        for (String line : Files.readAllLines(ledger, StandardCharsets.UTF_8)) {
            String[] f = line.split(",", -1);
            if ("A".equals(f[0])) {
                Account account = new Account();
                account.no = f[1];
                account.name = f[2];
                account.currency = f[3];
                account.frozen = new BigDecimal(f[4]);
                accounts.put(account.no, account);
            } else if ("T".equals(f[0])) {
                book(accounts.get(f[1]), LocalDate.now().minusDays(Long.parseLong(f[2])), new BigDecimal(f[3]),
                        f[4], f[5], f[6], f[7], f[8]);
            }
        }
        accounts.values().forEach(a -> a.trans.sort(Comparator.comparing(t -> t.date)));
        // The server is bound to the loopback address only, so the plug-in must run on the same
        // machine, whereas the bank's gateway is reached over the network. A port of 0 lets the
        // system pick a free port, which getPort then reports.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Returns {public, private} DER of the named key pair, writing the pair first where missing. */
    private static byte[][] keyPair(Path keyDir, String owner) throws Exception {
        Path pub = keyDir.resolve(owner + "-public.key");
        Path pri = keyDir.resolve(owner + "-private.key");
        if (!Files.exists(pub) || !Files.exists(pri)) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", new BouncyCastleProvider());
            generator.initialize(new ECGenParameterSpec("sm2p256v1"));
            KeyPair pair = generator.generateKeyPair();
            Files.createDirectories(keyDir);
            Files.write(pub, CcbCmpCryptoUtil.base64Encode(pair.getPublic().getEncoded()).getBytes(StandardCharsets.US_ASCII));
            Files.write(pri, CcbCmpCryptoUtil.base64Encode(pair.getPrivate().getEncoded()).getBytes(StandardCharsets.US_ASCII));
        }
        return new byte[][] {CcbCmpCryptoUtil.base64Decode(read(pub)), CcbCmpCryptoUtil.base64Decode(read(pri))};
    }

    static String read(Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.US_ASCII).trim();
    }

    static String readAll(InputStream in, Charset charset) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        return new String(buffer.toByteArray(), charset);
    }

    private Trans book(Account account, LocalDate date, BigDecimal amount, String oppNo, String oppName,
            String oppBank, String memo, String use) {
        Trans trans = new Trans();
        trans.no = String.format("CCB%s%06d", date.toString().replace("-", ""), ++transSeq);
        trans.date = date;
        trans.amount = amount;
        trans.oppNo = oppNo;
        trans.oppName = oppName;
        trans.oppBank = oppBank;
        trans.memo = memo;
        trans.use = use;
        account.trans.add(trans);
        return trans;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        JSONObject reply = new JSONObject(true);
        String plain = null;
        try {
            String request = readAll(exchange.getRequestBody(), StandardCharsets.UTF_8);
            plain = CcbCmpRequestUtil.decryptResponse(request, bankPrivateKey, enterprisePublicKey);
        } catch (RuntimeException e) {
            reply.put("C-API-Status", "01");
            reply.put("C-Response-Code", "SEC001");
            reply.put("C-Response-Desc", "报文解密或验签失败：" + e.getMessage());
            // An empty body: the plug-in checks C-API-Status only where the body field is present.
            reply.put("C-Response-Body", "");
        }
        if (plain != null) {
            reply.put("C-API-Status", "00");
            reply.put("C-Response-Code", "000000");
            reply.put("C-Response-Desc", "成功");
            reply.put("C-Response-Body", encrypt(answer(JSONObject.parseObject(plain).getJSONObject("Cmscloud"))));
        }
        byte[] bytes = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The answer encrypted for the enterprise: a fresh SM4 key under its public key, signed with the
     * bank's key. Not CcbCmpRequestUtil.buildEncryptedRequest: that one wants a Cmscloud head and logs
     * a failure for the flat T0002/T0004 answers.
     */
    private String encrypt(String answer) {
        byte[] sm4Key = CcbCmpCryptoUtil.generateKey();
        byte[] bsnData = CcbCmpCryptoUtil.encrypt(answer.getBytes(StandardCharsets.UTF_8), sm4Key);
        JSONObject encrypted = new JSONObject(true);
        encrypted.put("BsnData", CcbCmpCryptoUtil.base64Encode(bsnData));
        encrypted.put("SecretKey", CcbCmpCryptoUtil.base64Encode(CcbCmpCryptoUtil.encryptKey(sm4Key, enterprisePublicKey)));
        encrypted.put("SignInf", CcbCmpCryptoUtil.base64Encode(CcbCmpCryptoUtil.sign(bsnData, bankPrivateKey)));
        return encrypted.toJSONString();
    }

    private String answer(JSONObject cmscloud) {
        JSONObject head = cmscloud.getJSONObject("Head");
        JSONObject data = cmscloud.getJSONObject("Body").getJSONObject("Data");
        String mesgNo = head.getString("MesgNo");
        JSONObject result;
        try {
            switch (mesgNo) {
                case "T0303":
                    result = balance(data.getJSONObject("ParamSet"));
                    break;
                case "T0301":
                    result = details(data.getJSONObject("ParamSet"));
                    break;
                case "T0002":
                    return pay(data.getJSONArray("ParamSet").getJSONObject(0)).toJSONString();
                case "T0004":
                    return queryPay(data.getJSONArray("ParamSet").getJSONObject(0)).toJSONString();
                default:
                    result = result("0001", "不支持的交易码：" + mesgNo);
            }
        } catch (RuntimeException e) {
            result = result("0001", "报文参数错误：" + e.getMessage());
        }
        JSONObject body = new JSONObject();
        body.put("Data", result);
        JSONObject reply = new JSONObject(true);
        reply.put("Head", head);
        reply.put("Body", body);
        JSONObject root = new JSONObject();
        root.put("Cmscloud", reply);
        return root.toJSONString();
    }

    private static JSONObject result(String code, String msg) {
        JSONObject result = new JSONObject(true);
        result.put("ResultCode", code);
        result.put("ResultMsg", msg);
        return result;
    }

    private List<Account> accountsOf(JSONArray acctNoList) {
        List<Account> list = new ArrayList<>();
        for (int i = 0; i < acctNoList.size(); i++) {
            Account account = accounts.get(acctNoList.getString(i));
            if (account == null) {
                throw new IllegalArgumentException("账号不存在：" + acctNoList.getString(i));
            }
            list.add(account);
        }
        return list;
    }

    private JSONObject balance(JSONObject param) {
        LocalDate start = LocalDate.parse(param.getString("startDate"));
        LocalDate end = LocalDate.parse(param.getString("endDate"));
        JSONArray resultSet = new JSONArray();
        for (Account account : accountsOf(param.getJSONArray("acctNoList"))) {
            for (LocalDate day = start; !day.isAfter(end); day = day.plusDays(1)) {
                BigDecimal balance = account.balanceOn(day);
                JSONObject item = new JSONObject(true);
                item.put("AcctNo", account.no);
                item.put("AcctName", account.name);
                item.put("CurrencyCode", account.currency);
                item.put("BalanceDate", day.toString());
                item.put("Balance", balance.toPlainString());
                item.put("UsableBalance", balance.subtract(account.frozen).toPlainString());
                item.put("FreezeAmount", account.frozen.toPlainString());
                resultSet.add(item);
            }
        }
        JSONObject result = result("0000", "查询成功");
        result.put("ResultSet", resultSet);
        return result;
    }

    private JSONObject details(JSONObject param) {
        Account account = accountsOf(param.getJSONArray("acctNoList")).get(0);
        LocalDate start = LocalDate.parse(param.getString("startTransDate"));
        LocalDate end = LocalDate.parse(param.getString("endTransDate"));
        JSONArray inRange = new JSONArray();
        BigDecimal balance = BigDecimal.ZERO;
        for (Trans trans : account.trans) {
            balance = balance.add(trans.amount);
            if (trans.date.isBefore(start) || trans.date.isAfter(end)) {
                continue;
            }
            JSONObject item = new JSONObject(true);
            item.put("AccountNo", account.no);
            item.put("AccountName", account.name);
            item.put("CurrencyType", account.currency);
            item.put("BankTransNo", trans.no);
            item.put("TransTime", trans.date.toString());
            item.put("TransDirection", trans.amount.signum() < 0 ? 1 : 2);
            item.put("TransAmount", trans.amount.abs().toPlainString());
            item.put("TransBalance", balance.toPlainString());
            item.put("OppAccountNo", trans.oppNo);
            item.put("OppAccountName", trans.oppName);
            item.put("OppBankName", trans.oppBank);
            item.put("Memo", trans.memo);
            item.put("UseInfo", trans.use);
            item.put("TransInfoNo", trans.no);
            inRange.add(item);
        }
        int from = Math.max(param.getIntValue("start"), 1);
        int next = from + param.getIntValue("limit");
        JSONObject result = result("0000", "查询成功");
        result.put("ResultSet", new JSONArray(inRange.subList(Math.min(from - 1, inRange.size()), Math.min(next - 1, inRange.size()))));
        result.put("NextTag", next <= inRange.size() ? String.valueOf(next) : "0");
        return result;
    }

    private JSONObject pay(JSONObject param) {
        String orderNo = param.getString("BillsPayOrderNo");
        if (payments.containsKey(orderNo)) {
            return result("0001", "付款单号重复：" + orderNo);
        }
        Account payer = accounts.get(param.getString("PayAccountNo"));
        BigDecimal amount = new BigDecimal(param.getString("PayAmount"));
        JSONObject rec = param.getJSONObject("PaymentRec");
        String failReasons = "";
        if (payer == null) {
            failReasons = "付款账号不存在：" + param.getString("PayAccountNo");
        } else if (amount.compareTo(payer.balanceOn(LocalDate.now()).subtract(payer.frozen)) > 0) {
            failReasons = "可用余额不足";
        } else {
            String payeeNo = rec.getString("ReceiveAccountNo");
            book(payer, LocalDate.now(), amount.negate(), payeeNo, rec.getString("ReceiveAccountName"),
                    rec.getString("ReceiveBranchName"), param.getString("Remark"), param.getString("PayUse"));
            Account payee = accounts.get(payeeNo);
            if (payee != null) {
                book(payee, LocalDate.now(), amount, payer.no, payer.name, BANK_NAME, param.getString("Remark"),
                        param.getString("PayUse"));
            }
        }
        JSONObject status = new JSONObject(true);
        status.put("PayStatus", failReasons.isEmpty() ? "2" : "3");
        status.put("PayStatusName", failReasons.isEmpty() ? "支付成功" : "支付失败");
        status.put("FailReasons", failReasons);
        payments.put(orderNo, status);
        JSONObject submitted = new JSONObject(true);
        submitted.put("PayStatus", status.getString("PayStatus"));
        submitted.put("FailReasons", failReasons);
        JSONObject result = result("0000", "交易成功");
        result.put("ResultSet", new JSONArray(Collections.singletonList(submitted)));
        return result;
    }

    private JSONObject queryPay(JSONObject param) {
        JSONObject status = payments.get(param.getString("BillsPayOrderNo"));
        if (status == null) {
            return result("0001", "付款单不存在：" + param.getString("BillsPayOrderNo"));
        }
        JSONObject result = result("0000", "查询成功");
        result.put("ResultSet", new JSONArray(Collections.singletonList(status)));
        return result;
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : "18080");
        Path keyDir = Paths.get(args.length > 1 ? args[1] : "target/keys");
        BankGateway gateway = new BankGateway(port, keyDir, Paths.get(args.length > 2 ? args[2] : "stubs/ledger.csv"));
        System.out.println("bank gateway stand-in on http://localhost:" + gateway.getPort() + PATH + ", keys in " + keyDir);
    }
}
