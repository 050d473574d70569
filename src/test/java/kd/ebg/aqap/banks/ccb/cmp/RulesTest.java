/*
 * Drives the services directly, and through the host where the gateway must answer, to check the
 * rules under the jobs. Pack must refuse bad input before anything is sent, and routing depends on
 * the payment's use. A duplicate submit and an overdraft each get their own answer. The tests also
 * cover the PayStatus codes, the detail directions and amount format, and the text the bank
 * returns for an account it does not hold.
 */
package kd.ebg.aqap.banks.ccb.cmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.ebg.aqap.banks.ccb.cmp.service.balance.TodayBalanceImpl;
import kd.ebg.aqap.banks.ccb.cmp.service.detail.DetailImpl;
import kd.ebg.aqap.banks.ccb.cmp.service.payment.PretreatmentImpl;
import kd.ebg.aqap.banks.ccb.cmp.service.payment.common.CommonPayImpl;
import kd.ebg.aqap.banks.ccb.cmp.service.payment.common.CommonQueryPayImpl;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBPayFailException;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.model.bank.BankAcnt;

import stub.HostExample;

/** The rules, branches and error paths the jobs rest on. */
class RulesTest extends GatewayTestBase {
    /**
     * The payer of every payment built in this class.
     */
    static final String PAYER = "6217000001000005556";
    static final String EXTERNAL = "6228480012345678901";

    PaymentInfo payment(BigDecimal amount, String use, String subBizType) {
        return host.payment(PAYER, EXTERNAL, "上海申达商贸有限公司", amount, use, subBizType);
    }

    /**
     * Wraps one payment in a request, as pack and parse take it.
     */
    static BankPayRequest request(PaymentInfo payment) {
        return new BankPayRequest(Collections.singletonList(payment));
    }

    @Test
    void packRefusesBeforeSending() throws Exception {
        // A blank account " " next to a real one must make pack refuse the whole query, so
        // whitespace counts as empty.
        EBServiceException blank = assertThrows(EBServiceException.class, () -> new TodayBalanceImpl().pack(
                new BankBalanceRequest(Arrays.asList(new BankAcnt(PAYER), new BankAcnt(" ")), "CNY", null, null)));
        assertEquals("查询账号中存在空账号。", blank.getMessage());
        EBServiceException noDates = assertThrows(EBServiceException.class, () -> new DetailImpl().pack(
                new BankDetailRequest(new BankAcnt(PAYER), "CNY", null, null)));
        assertEquals("查询起止日期不能为空。", noDates.getMessage());
        // A zero amount is refused with the payment exception type, not the general service
        // exception.
        EBPayFailException zero = assertThrows(EBPayFailException.class,
                () -> new CommonPayImpl().pack(request(payment(new BigDecimal("0.00"), "", "pay"))));
        assertEquals("交易金额必须大于0。", zero.getMessage());

        // The new host is not kept, yet the CommonPayImpl built afterwards sees its blank values,
        // so the settings reach the service through shared state. The next @BeforeEach host
        // restores the defaults.
        new HostExample(settings("bizTypeNo=\ndocSource=\npayUnitNo="));
        EBPayFailException missing = assertThrows(EBPayFailException.class,
                () -> new CommonPayImpl().pack(request(payment(BigDecimal.TEN, "", "pay"))));
        // The message must end with the three missing field names, in this order, joined by 、.
        assertTrue(missing.getMessage().endsWith("业务类型编号、单据来源、付款单位编号"), missing.getMessage());
    }

    @Test
    void routing() {
        // Subtype pay_for_salary with the use 差旅报销 (travel reimbursement) is still routed to
        // CommonPayImpl, while the use 工资 (salary) is refused.
        PaymentInfo reimbursement = payment(BigDecimal.TEN, "差旅报销", "pay_for_salary");
        new PretreatmentImpl().appendData(reimbursement);
        assertEquals(CommonPayImpl.class.getName(), reimbursement.getImplClassName());
        PaymentInfo salary = payment(BigDecimal.TEN, "工资", "pay_for_salary");
        EBServiceException e = assertThrows(EBServiceException.class, () -> new PretreatmentImpl().appendData(salary));
        assertTrue(e.getMessage().contains("pay_for_salary"));
        // The refusal happens before any route is recorded, so the trace stays null.
        assertNull(salary.getPayRouteTrace());
    }

    @Test
    void payAnswers() throws Exception {
        PaymentInfo first = payment(BigDecimal.TEN, "", "pay");
        host.submit(first);
        PaymentInfo repeated = payment(BigDecimal.TEN, "", "pay");
        // A second submit that reuses the first one's bank batch sequence id. It is expected to
        // end UNKNOWN with bank code 0001, not FAIL, so a duplicate is never taken for a failed
        // payment.
        repeated.setBankBatchSeqID(first.getBankBatchSeqID());
        host.submit(repeated);
        assertEquals(PaymentState.UNKNOWN, repeated.getPaymentState());
        assertEquals("0001", repeated.getBankCode());

        // An amount far above any balance is still accepted at submit. The failure and the bank's
        // text 可用余额不足 (insufficient available balance) only show up through the query.
        PaymentInfo tooMuch = payment(new BigDecimal("999999999.99"), "", "pay");
        host.submit(tooMuch);
        assertEquals(PaymentState.SUBMITED, tooMuch.getPaymentState());
        host.queryPay(new CommonQueryPayImpl(), tooMuch);
        assertEquals(PaymentState.FAIL, tooMuch.getPaymentState());
        assertEquals("可用余额不足", tooMuch.getBankMsg());
    }

    @Test
    void queryPayMapsPayStatus() {
        // Pairs of PayStatus and expected state. Codes 1 and 10 are still processing, 2 succeeds,
        // 3 and 4 fail, "01" is unknown because codes compare as strings, and a missing PayStatus
        // leaves the state null.
        String[][] cases = {{"1", "SUBMITED"}, {"10", "SUBMITED"}, {"2", "SUCCESS"}, {"3", "FAIL"}, {"4", "FAIL"},
                {"01", "UNKNOWN"}, {null, null}};
        for (String[] c : cases) {
            PaymentInfo payment = new PaymentInfo();
            String item = c[0] == null ? "{}" : "{\"PayStatus\":\"" + c[0] + "\",\"FailReasons\":\"why\"}";
            new CommonQueryPayImpl().parse(request(payment), "{\"ResultCode\":\"0000\",\"ResultSet\":[" + item + "]}");
            // c[0] is the assertion message, so a failure names its row.
            assertEquals(c[1], payment.getPaymentState() == null ? null : payment.getPaymentState().name(), c[0]);
        }
    }

    @Test
    void detailMapsEachDirectionAndFailsThePageOnAnUnknownOne() {
        // TransDirection is a number: 1 is a debit and 2 is a credit. The amount "1,000.50" has a
        // thousands separator and must parse to 1000.50.
        String entry = "{\"AccountNo\":\"%s\",\"TransTime\":\"2026-12-01\",\"TransDirection\":%d,\"TransAmount\":\"1,000.50\"}";
        // A single page, NextTag "0", inside the Cmscloud.Body.Data envelope.
        String page = "{\"Cmscloud\":{\"Body\":{\"Data\":{\"ResultCode\":\"0000\",\"NextTag\":\"0\",\"ResultSet\":[%s]}}}}";
        // A request with no dates, which parse accepts even though pack refuses it.
        BankDetailRequest request = new BankDetailRequest(new BankAcnt(PAYER), "CNY", null, null);
        List<DetailInfo> details = new DetailImpl().parse(request,
                String.format(page, String.format(entry, "out", 1) + "," + String.format(entry, "in", 2))).getDetails();
        assertEquals(new BigDecimal("1000.50"), details.get(0).getDebitAmount());
        assertEquals(new BigDecimal("1000.50"), details.get(1).getCreditAmount());
        EBServiceException e = assertThrows(EBServiceException.class, () -> new DetailImpl().parse(request,
                String.format(page, String.format(entry, "out", 1) + "," + String.format(entry, "odd", 3))));
        // Direction 3 fails the whole page, not just one entry, and entries are counted from 1, so
        // the second entry gives 第2条.
        assertTrue(e.getMessage().startsWith("第2条交易明细解析失败：未知收支方向。"), e.getMessage());
    }

    @Test
    void balanceOfAnAccountTheBankDoesNotHoldRaisesTheBanksMessage() {
        // The bank's own text 账号不存在 (account does not exist), followed by the account number, is
        // expected in the raised message.
        EBServiceException e = assertThrows(EBServiceException.class, () -> host.balance(Arrays.asList("6217000009999999999")));
        assertTrue(e.getMessage().contains("账号不存在：6217000009999999999"), e.getMessage());
    }
}
