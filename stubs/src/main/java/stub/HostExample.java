/*
 * The start of the program: a short example that does the host framework's part, which can't be
 * had here, and no more. It reads the bank login's settings from a properties file
 * (stubs/example.properties, or the file the system property example.settings names), sets the
 * host request context, uploads the key files, loads CcbCmpMetaDataImpl, finds each service among
 * its getBizImplClasses() by interface and runs one job a command against the gateway.
 *
 * Commands:
 *   meta
 *   balance ACC...
 *   his-balance START END ACC...
 *   detail ACC START END
 *   pay PAYER_ACC PAYEE_ACC PAYEE_NAME AMOUNT [USE [SUB_BIZ_TYPE]]
 *   query-pay BATCH_ID
 */
package stub;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.ebg.aqap.banks.ccb.cmp.CcbCmpMetaDataImpl;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.atomic.IBatchBalance;
import kd.ebg.aqap.business.balance.atomic.IHisBalance;
import kd.ebg.aqap.business.balance.atomic.IHisBatchBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.repository.UserCertRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.RequestContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.egf.common.utils.Sequence;

public class HostExample {
    private static final String BANK_LOGIN_ID = "example-login";
    private static final String CUSTOM_ID = "example-customer";

    private final CcbCmpMetaDataImpl meta = new CcbCmpMetaDataImpl();
    private final Map<String, String> settings = new HashMap<>();

    public HostExample(Properties properties) throws IOException {
        meta.baseConfigInit();
        meta.metaDataInit();
        properties.stringPropertyNames().forEach(k -> settings.put(k, properties.getProperty(k)));
        RequestContextUtils.setRequestContext(new RequestContext(BANK_LOGIN_ID, CUSTOM_ID, settings));
        UserCertRepository certs = SpringContextUtil.getBean(UserCertRepository.class);
        for (BankLoginConfig config : meta.getBankLoginConfig()) {
            String file = settings.get(config.getKey());
            if ("upload".equals(config.getControl()) && file != null) {
                certs.upload(config.getKey(), BANK_LOGIN_ID, CUSTOM_ID, BankGateway.read(Paths.get(file)));
            }
        }
    }

    public CcbCmpMetaDataImpl getMeta() {
        return meta;
    }

    /** A new instance of the registered service class that implements the given interface. */
    @SuppressWarnings("unchecked")
    public <T> T service(Class<?> type) {
        for (Class<? extends IBankService> cls : meta.getBizImplClasses()) {
            if (type.isAssignableFrom(cls)) {
                return (T) newInstance(cls);
            }
        }
        throw new IllegalStateException("no service implements " + type.getName());
    }

    private static Object newInstance(Class<?> cls) {
        try {
            return cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One call: the service's factory settings, then a POST of the packed body to the gateway. */
    public String send(Consumer<ConnectionFactory> configFactory, String body) throws IOException {
        ConnectionFactory factory = new ConnectionFactory();
        configFactory.accept(factory);
        Charset charset = Charset.forName(settings.get("charset"));
        int timeout = 60000 * Integer.parseInt(settings.get("timeout"));
        URL url = new URL(settings.get("exchangeProtocol").toLowerCase() + "://" + settings.get("ip") + ":"
                + settings.get("exchangePort") + factory.getUri());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        factory.getHeaders().forEach(connection::setRequestProperty);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(charset));
        }
        try (InputStream in = connection.getInputStream()) {
            return BankGateway.readAll(in, charset);
        }
    }

    private List<BalanceInfo> queryBalance(Object service, List<String> accNos, LocalDate start, LocalDate end)
            throws IOException {
        AbstractBalanceImpl balance = (AbstractBalanceImpl) service;
        BankBalanceRequest request = new BankBalanceRequest(
                accNos.stream().map(BankAcnt::new).collect(Collectors.toList()), "CNY", start, end);
        return balance.parse(request, send(balance::configFactory, balance.pack(request))).getBalances();
    }

    private List<BalanceInfo> inChunks(Object service, int limit, List<String> accNos, LocalDate start,
            LocalDate end) throws IOException {
        List<BalanceInfo> balances = new ArrayList<>();
        for (int i = 0; i < accNos.size(); i += limit) {
            balances.addAll(queryBalance(service, accNos.subList(i, Math.min(i + limit, accNos.size())), start, end));
        }
        return balances;
    }

    public List<BalanceInfo> balance(List<String> accNos) throws IOException {
        if (accNos.size() == 1) {
            return queryBalance(service(IBalance.class), accNos, null, null);
        }
        IBatchBalance batch = service(IBatchBalance.class);
        return inChunks(batch, batch.limit(), accNos, null, null);
    }

    public List<BalanceInfo> hisBalance(LocalDate start, LocalDate end, List<String> accNos) throws IOException {
        long days = ChronoUnit.DAYS.between(start, end) + 1;
        if (accNos.size() == 1) {
            IHisBalance his = service(IHisBalance.class);
            checkRange(days > his.queryDays() || start.isBefore(his.limitDate()), his.queryDays());
            return queryBalance(his, accNos, start, end);
        }
        IHisBatchBalance batch = service(IHisBatchBalance.class);
        checkRange(days > batch.queryDays(), batch.queryDays());
        return inChunks(batch, batch.limit(), accNos, start, end);
    }

    private static void checkRange(boolean refused, int queryDays) {
        if (refused) {
            throw EBExceiptionUtil.serviceException("查询日期超出银行允许的范围（每次最多 " + queryDays + " 天）。");
        }
    }

    /** Every detail of the range, page after page, kept unique by the fields of getDetailUniqueRule. */
    public List<DetailInfo> detail(String accNo, LocalDate start, LocalDate end) throws IOException {
        AbstractDetailImpl detail = service(IDetail.class);
        BankDetailRequest request = new BankDetailRequest(new BankAcnt(accNo), "CNY", start, end);
        Set<String> uniqueFields = meta.getDetailUniqueRule().keySet();
        Map<String, DetailInfo> unique = new LinkedHashMap<>();
        do {
            for (DetailInfo info : detail.parse(request, send(detail::configFactory, detail.pack(request))).getDetails()) {
                JSONObject keys = JSONObject.parseObject(info.getJsonMap());
                unique.putIfAbsent(uniqueFields.stream().map(keys::getString).collect(Collectors.joining("|")), info);
            }
        } while (detail.isSupportPage() && !detail.isLastPage());
        return new ArrayList<>(unique.values());
    }

    public PaymentInfo payment(String payer, String payee, String payeeName, BigDecimal amount, String use,
            String subBizType) {
        PaymentInfo payment = new PaymentInfo();
        payment.setBankBatchSeqID(Sequence.gen18Sequence());
        payment.setBankDetailSeqID(Sequence.gen18Sequence());
        payment.setAccNo(payer);
        payment.setIncomeAccNo(payee);
        payment.setIncomeAccName(payeeName);
        payment.setAmount(amount);
        payment.setCurrency("CNY");
        payment.setUseCN(use);
        payment.setSubBizType(subBizType);
        return payment;
    }

    /** Routes the payment through IPretreat and sends it through the class the route names. */
    public AbstractPayImpl submit(PaymentInfo payment) throws IOException, ClassNotFoundException {
        IPretreat pretreat = service(IPretreat.class);
        pretreat.appendData(payment);
        AbstractPayImpl pay = (AbstractPayImpl) newInstance(Class.forName(payment.getImplClassName()));
        BankPayRequest request = new BankPayRequest(Collections.singletonList(payment));
        pay.parse(request, send(pay::configFactory, pay.pack(request)));
        return pay;
    }

    public void queryPay(Object service, PaymentInfo payment) throws IOException {
        AbstractQueryPayImpl query = (AbstractQueryPayImpl) service;
        BankPayRequest request = new BankPayRequest(Collections.singletonList(payment));
        query.parse(request, send(query::configFactory, query.pack(request)));
    }

    private static String state(PaymentInfo p) {
        return p.getPaymentState() + " " + p.getBankCode() + " " + p.getBankMsg();
    }

    private static void print(List<BalanceInfo> balances) {
        for (BalanceInfo b : balances) {
            System.out.println(String.join("  ", b.getBankAcnt().getAccNo(), b.getBankAcnt().getAccName(),
                    b.getCurrency(), b.getBalanceDateTime().toLocalDate().toString(), String.valueOf(b.getCurrentBalance()),
                    String.valueOf(b.getAvailableBalance()), String.valueOf(b.getFreezeBalance())));
        }
    }

    private void printMeta() {
        System.out.println(meta.getBankName() + " (" + meta.getBankShortName() + ") " + meta.getBankVersionID() + " "
                + meta.getBankVersionName() + ": " + meta.getDescription());
        System.out.println("protocol " + meta.getExchangeProtocol() + ", timeout " + meta.getTimeOut() + ", charset "
                + meta.getCharSet());
        List<BankLoginConfig> configs = new ArrayList<>(meta.getBankLoginConfig());
        configs.addAll(meta.getBankLoginBanksConfig());
        for (BankLoginConfig c : configs) {
            System.out.println("config " + c.getKey() + "  " + c.getName().loadKDString() + "  " + c.getType() + "  "
                    + c.getDefaultValue());
        }
        meta.getBizImplClasses().forEach(c -> System.out.println("service " + c.getName()));
        BankPropertyConfig property = meta.getPropertyConfig();
        property.getAllPropertyConfigItems().forEach(i -> System.out.println(
                "property " + property.getBankVersionID() + "  " + i.getKey() + "  " + i.getName()));
        System.out.println("detail unique rule " + meta.getDetailUniqueRule());
    }

    private void run(String[] args) throws Exception {
        List<String> rest = Arrays.asList(args).subList(1, args.length);
        switch (args[0]) {
            case "meta":
                printMeta();
                break;
            case "balance":
                print(balance(rest));
                break;
            case "his-balance":
                print(hisBalance(LocalDate.parse(args[1]), LocalDate.parse(args[2]), rest.subList(2, rest.size())));
                break;
            case "detail":
                for (DetailInfo d : detail(args[1], LocalDate.parse(args[2]), LocalDate.parse(args[3]))) {
                    System.out.println(String.join("  ", d.getTransDate().toString(), d.getAccNo(),
                            String.valueOf(d.getDebitAmount()), String.valueOf(d.getCreditAmount()),
                            String.valueOf(d.getBalance()), d.getOppAccNo() + " " + d.getOppAccName(), d.getExplanation()));
                }
                break;
            case "pay":
                PaymentInfo payment = payment(args[1], args[2], args[3], new BigDecimal(args[4]),
                        args.length > 5 ? args[5] : "", args.length > 6 ? args[6] : "pay");
                AbstractPayImpl pay = submit(payment);
                System.out.println("route " + payment.getPayRouteTrace());
                System.out.println("submitted: " + state(payment));
                queryPay(newInstance(pay.defaultQueryClass()), payment);
                System.out.println("final: " + state(payment) + "  batch " + payment.getBankBatchSeqID());
                break;
            case "query-pay":
                PaymentInfo queried = new PaymentInfo();
                queried.setBankBatchSeqID(args[1]);
                queryPay(service(IQueryPay.class), queried);
                System.out.println(state(queried));
                break;
            default:
                throw new IllegalArgumentException("unknown command " + args[0]);
        }
    }

    public static void main(String[] args) throws Exception {
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(
                Paths.get(System.getProperty("example.settings", "stubs/example.properties")), StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        try {
            new HostExample(properties).run(args);
        } catch (EBServiceException e) {
            System.err.println(e.getMessage());
            System.exit(1);
        } catch (IllegalArgumentException | IndexOutOfBoundsException | DateTimeException e) {
            System.err.println("usage: meta | balance ACC... | his-balance START END ACC... | detail ACC START END"
                    + " | pay PAYER_ACC PAYEE_ACC PAYEE_NAME AMOUNT [USE [SUB_BIZ_TYPE]] | query-pay BATCH_ID");
            System.exit(2);
        }
    }
}
