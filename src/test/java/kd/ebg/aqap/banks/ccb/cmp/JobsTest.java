/*
 * Runs each job once through the host against the gateway: metadata, today's balance, history
 * balance, batch balance beyond the batch limit, batch history balance, thirty days of details, a
 * payment followed by its query and booked detail, and a query by batch sequence alone. Expected
 * balances come from the ledger, except in the payment test. There the payer's balance is read
 * before and after paying, so the check is a difference of 1234.56.
 */
package kd.ebg.aqap.banks.ccb.cmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.ebg.aqap.banks.ccb.cmp.service.payment.common.CommonPayImpl;
import kd.ebg.aqap.business.balance.atomic.IBatchBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.meta.MetaDataConfigType;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

/** One short test a job, through the host example against the gateway stand-in. */
class JobsTest extends GatewayTestBase {
    /**
     * The account with the long history, used by the single and batch history balances and by the
     * detail test.
     */
    static final String MANY = "6217000001000000001";
    /**
     * The today test expects this account's available balance to be 5000.00 below its current one.
     */
    static final String FROZEN = "6217000001000001112";
    static final String OTHER = "6217000001000002223";
    /**
     * The payee of both payment tests.
     */
    static final String EXTERNAL = "6228480012345678901";
    /**
     * Read once when the class loads, so a run that crosses midnight compares against the previous
     * day.
     */
    static final LocalDate TODAY = LocalDate.now();

    @Test
    void meta() {
        CcbCmpMetaDataImpl meta = host.getMeta();
        List<BankLoginConfig> configs = meta.getBankLoginConfig();
        String pgp = MetaDataConfigType.PGP_CONFIG.getName();
        // Each login config that is not PGP must be accounted for by a front config or a
        // login-bank config.
        assertEquals(meta.getBankFrontConfig().size() + meta.getBankLoginBanksConfig().size(),
                configs.stream().filter(c -> !pgp.equals(c.getType())).count());
        // The PGP configs must be exactly these four keys, in this order.
        assertEquals(Arrays.asList("signAlgorithm", "encryptAlgorithm", "serverPublicKey", "signPrivateKey"),
                configs.stream().filter(c -> pgp.equals(c.getType())).map(BankLoginConfig::getKey).collect(Collectors.toList()));
        assertEquals(8, meta.getBizImplClasses().size());
        assertEquals("CCB_CMP", meta.getPropertyConfig().getBankVersionID());
    }

    @Test
    void todayBalance() throws Exception {
        BalanceInfo balance = host.balance(Arrays.asList(FROZEN)).get(0);
        assertEquals(ledgerBalance(FROZEN, 0), balance.getCurrentBalance());
        assertEquals(ledgerBalance(FROZEN, 0).subtract(new BigDecimal("5000.00")), balance.getAvailableBalance());
        // Only the date part is compared, so any time of day passes.
        assertEquals(TODAY, balance.getBalanceDateTime().toLocalDate());
    }

    @Test
    void hisBalance() throws Exception {
        // From 12 to 8 days ago inclusive gives five days, one result per day, oldest first. Entry
        // i is the day 12-i days ago, for example entry 0 is day 12 and entry 4 is day 8, each
        // checked against the ledger sum up to that day.
        List<BalanceInfo> balances = host.hisBalance(TODAY.minusDays(12), TODAY.minusDays(8), Arrays.asList(MANY));
        assertEquals(5, balances.size());
        for (int i = 0; i < 5; i++) {
            assertEquals(TODAY.minusDays(12 - i), balances.get(i).getBalanceDateTime().toLocalDate());
            assertEquals(ledgerBalance(MANY, 12 - i), balances.get(i).getCurrentBalance());
        }
    }

    @Test
    void todayBatchBalance() throws Exception {
        // Every A row names an account. Asking for more accounts than the batch limit means the
        // results must span several batches and still come back in request order.
        List<String> all = Files.readAllLines(LEDGER, StandardCharsets.UTF_8).stream().filter(l -> l.startsWith("A,"))
                .map(l -> l.split(",")[1]).collect(Collectors.toList());
        assertTrue(all.size() > ((IBatchBalance) host.service(IBatchBalance.class)).limit());
        assertEquals(all, host.balance(all).stream().map(b -> b.getBankAcnt().getAccNo()).collect(Collectors.toList()));
    }

    @Test
    void hisBatchBalance() throws Exception {
        // Two accounts over days 3, 2 and 1 ago give six results, grouped by account in request
        // order. Index 1 is MANY two days ago and index 5 is OTHER one day ago.
        List<BalanceInfo> balances = host.hisBalance(TODAY.minusDays(3), TODAY.minusDays(1), Arrays.asList(MANY, OTHER));
        assertEquals(6, balances.size());
        assertEquals(OTHER, balances.get(5).getBankAcnt().getAccNo());
        assertEquals(ledgerBalance(MANY, 2), balances.get(1).getCurrentBalance());
        assertEquals(ledgerBalance(OTHER, 1), balances.get(5).getCurrentBalance());
    }

    @Test
    void detail() throws Exception {
        List<DetailInfo> details = host.detail(MANY, TODAY.minusDays(30), TODAY.minusDays(1));
        // The expected entries are MANY's ledger rows no more than 30 days old, kept in file
        // order.
        List<String[]> expected = ledger(MANY).stream().filter(t -> Integer.parseInt(t[0]) <= 30).collect(Collectors.toList());
        assertTrue(expected.size() > 20);
        assertEquals(expected.size(), details.size());
        // Counting distinct JSON maps catches an entry returned twice, such as a page fetched
        // again.
        assertEquals(expected.size(), details.stream().map(DetailInfo::getJsonMap).distinct().count());
        DetailInfo last = details.get(details.size() - 1);
        // The last detail's balance must equal the ledger balance on the day of the last expected
        // row, so the details are expected in ledger file order.
        assertEquals(ledgerBalance(MANY, Integer.parseInt(expected.get(expected.size() - 1)[0])), last.getBalance());
    }

    @Test
    void pay() throws Exception {
        String payer = "6217000001000003334";
        BigDecimal before = host.balance(Arrays.asList(payer)).get(0).getCurrentBalance();
        PaymentInfo payment = host.payment(payer, EXTERNAL, "上海申达商贸有限公司", new BigDecimal("1234.56"), "货款", "pay");
        AbstractPayImpl pay = host.submit(payment);
        // Subtype "pay" is expected to be served by CommonPayImpl.
        assertEquals(CommonPayImpl.class, pay.getClass());
        // Submitting only reaches SUBMITED, and the query moves the state to SUCCESS. The default
        // query class is built by reflection, so it needs a public no-argument constructor.
        assertEquals(PaymentState.SUBMITED, payment.getPaymentState());
        host.queryPay(pay.defaultQueryClass().getDeclaredConstructor().newInstance(), payment);
        assertEquals(PaymentState.SUCCESS, payment.getPaymentState());
        assertEquals(before.subtract(new BigDecimal("1234.56")), host.balance(Arrays.asList(payer)).get(0).getCurrentBalance());
        // The first detail booked today is expected to be this payment, with its amount, payee and
        // use.
        DetailInfo booked = host.detail(payer, TODAY, TODAY).get(0);
        assertEquals(new BigDecimal("1234.56"), booked.getDebitAmount());
        assertEquals(EXTERNAL, booked.getOppAccNo());
        assertEquals("货款", booked.getUseCn());
    }

    @Test
    void queryPay() throws Exception {
        PaymentInfo payment = host.payment("6217000001000004445", EXTERNAL, "上海申达商贸有限公司", BigDecimal.TEN, "", "pay");
        host.submit(payment);
        // A new PaymentInfo carrying only the bank batch sequence id, so the query must find the
        // payment by that id alone.
        PaymentInfo queried = new PaymentInfo();
        queried.setBankBatchSeqID(payment.getBankBatchSeqID());
        host.queryPay(host.service(IQueryPay.class), queried);
        assertEquals(PaymentState.SUCCESS, queried.getPaymentState());
        // The bank code is expected to be "2", the PayStatus value that queryPayMapsPayStatus maps
        // to SUCCESS.
        assertEquals("2", queried.getBankCode());
    }
}
