/*
 * Shared request and response handling for the bank's balance queries under business code T0303,
 * reused by today, history, single and batch subclasses. The connection is set up from bank
 * parameters. pack turns the request's accounts, currency and subclass-supplied dates into an
 * encrypted JSON request through CcbCmpRequestUtil. parse decrypts the reply, checks the result
 * code and maps each ResultSet entry to a BalanceInfo. Subclasses supply fillDateParams and
 * resKeyPrefix, and may override how the balance date is set.
 */
package kd.ebg.aqap.banks.ccb.cmp.service.balance;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ccb.cmp.Constants;
import kd.ebg.aqap.banks.ccb.cmp.util.CcbCmpRequestUtil;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;

public abstract class AbstractCcbCmpBalanceImpl extends AbstractBalanceImpl {

    protected static final EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractCcbCmpBalanceImpl.class);

    protected static final String MODULE_NAME = "ebg-aqap-banks-ccb-cmp";

    protected static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    /**
     * No separator between date and time, so it matches a yyyy-MM-dd date with "000000" appended,
     * which is how setBalanceDateField builds its input.
     */
    protected static final DateTimeFormatter DATETIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-ddHHmmss");

    @Override
    public void configFactory(ConnectionFactory factory) {
        // The URI and app id are read from the current request context's bank parameters on every
        // call, not cached.
        factory.setUri(RequestContextUtils.getBankParameterValue("exchangeUri"));
        factory.addHeader("Content-Type", "application/json");
        factory.addHeader("C-App-Id", RequestContextUtils.getBankParameterValue("appId"));
    }

    @Override
    public String pack(BankBalanceRequest request) {
        List<BankAcnt> bankAcntList = request.getBankAcntList();
        // A null or empty account list is rejected before any JSON is built.
        if (bankAcntList == null || bankAcntList.isEmpty()) {
            throw EBExceiptionUtil.serviceException(
                    ResManager.loadKDString("查询账号不能为空。", "AbstractCcbCmpBalanceImpl_1", MODULE_NAME));
        }

        JSONArray acctNoList = new JSONArray(bankAcntList.size());
        for (BankAcnt bankAcnt : bankAcntList) {
            String accNo = bankAcnt.getAccNo();
            // One blank account number fails the whole request rather than being skipped;
            // surrounding spaces are trimmed before the number is sent.
            if (accNo == null || accNo.trim().isEmpty()) {
                throw EBExceiptionUtil.serviceException(
                        ResManager.loadKDString("查询账号中存在空账号。", "AbstractCcbCmpBalanceImpl_4", MODULE_NAME));
            }
            acctNoList.add(accNo.trim());
        }

        JSONObject paramSet = new JSONObject();
        paramSet.put("acctNoList", acctNoList);

        String currency = request.getCurrency();
        // A null currency becomes an empty string, so the currencyCode key is always present.
        paramSet.put("currencyCode", currency != null ? currency : "");

        // Dates are left to the subclass. Today variants send the current date twice, and history
        // variants send the request's range.
        fillDateParams(paramSet, request);

        // The plain envelope carries business code T0303 and is then encrypted; only the encrypted
        // string is returned for sending.
        String plainRequest = CcbCmpRequestUtil.buildPlainRequest("T0303", paramSet);
        return CcbCmpRequestUtil.buildEncryptedRequest(plainRequest);
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest request, String responseStr) {
        // The reply arrives encrypted, so it must be decrypted before JSON parsing and the
        // result-code check.
        String plainResponse = CcbCmpRequestUtil.decryptResponse(responseStr);
        JSONObject respObj = JSONObject.parseObject(plainResponse);
        JSONObject data = CcbCmpRequestUtil.getResponseData(respObj);
        String resultCode = CcbCmpRequestUtil.checkResultCode(plainResponse);
        // Any result code other than "0000" aborts the whole response. The message comes from
        // Data.ResultMsg when Data exists, otherwise the code itself is shown.
        if (!Constants.SUCCESS_CODE.equals(resultCode)) {
            String resultMsg = data != null ? data.getString("ResultMsg") : resultCode;
            throw EBExceiptionUtil.serviceException(
                    String.format(
                            ResManager.loadKDString("错误：%s。", "AbstractCcbCmpBalanceImpl_2", MODULE_NAME),
                            resultMsg));
        }

        // The Data check comes after the code check, so a failure reply without Data still reports
        // its code.
        if (data == null) {
            throw EBExceiptionUtil.serviceException(
                    ResManager.loadKDString("响应报文结构异常，缺少Data节点。", "AbstractCcbCmpBalanceImpl_3", MODULE_NAME));
        }

        JSONArray resultSet = data.getJSONArray("ResultSet");
        // An absent or empty ResultSet yields an empty balance list, not an error.
        List<BalanceInfo> balances = new ArrayList<>(resultSet != null ? resultSet.size() : 0);

        if (resultSet != null && !resultSet.isEmpty()) {
            for (int i = 0; i < resultSet.size(); i++) {
                JSONObject item = resultSet.getJSONObject(i);
                BalanceInfo balanceInfo = new BalanceInfo();

                String resAccNo = item.getString("AcctNo");
                // Each returned AcctNo is matched against the request's accounts by the inherited
                // setBankAcnt. The bank's AcctName, when given, is then set on the BankAcnt that
                // the BalanceInfo now holds.
                setBankAcnt(balanceInfo, request.getBankAcntList(), resAccNo);

                String acctName = item.getString("AcctName");
                if (balanceInfo.getBankAcnt() != null && acctName != null) {
                    balanceInfo.getBankAcnt().setAccName(acctName);
                }

                String currencyCode = item.getString("CurrencyCode");
                // Both the request currency and the item's CurrencyCode are passed to the
                // inherited setBankCurrency.
                setBankCurrency(balanceInfo, request.getCurrency(), currencyCode);

                setBalanceDateField(balanceInfo, item);
                // Amounts lose their thousands commas before being set, so "1,234.56" is passed as
                // "1234.56"; missing or empty amounts are passed as null.
                setCurrentBalance(balanceInfo, cleanAmount(item.getString("Balance")));
                setAvailableBalance(balanceInfo, cleanAmount(item.getString("UsableBalance")));
                setFreezeBalance(balanceInfo, cleanAmount(item.getString("FreezeAmount")));

                balances.add(balanceInfo);
            }
        }

        logger.info("[{}] 查询完成，返回 {} 条记录", getBizCode(), balances.size());
        return new EBBankBalanceResponse(balances);
    }

    @Override
    public String getDeveloper() {
        return "CCB";
    }

    @Override
    public String getBizCode() {
        return "T0303";
    }

    @Override
    public String getBizDesc() {
        return "";
    }

    /**
     * Returns null for null or empty input, and otherwise removes every comma: "12,345,678.90"
     * becomes "12345678.90". Other characters, such as spaces, are kept.
     */
    protected String cleanAmount(String amountStr) {
        if (amountStr == null || amountStr.isEmpty()) {
            return null;
        }
        return amountStr.replace(",", "");
    }

    /**
     * Called from pack after acctNoList and currencyCode are in paramSet. The implementations
     * shown add startDate and endDate as yyyy-MM-dd strings.
     */
    protected abstract void fillDateParams(JSONObject paramSet, BankBalanceRequest request);

    /**
     * Appends "000000" to BalanceDate so DATETIME_FORMAT reads it as midnight of that day. The
     * today variants override this with a fallback to the current time when BalanceDate is
     * missing.
     */
    protected void setBalanceDateField(BalanceInfo balanceInfo, JSONObject item) {
        String balanceDate = item.getString("BalanceDate");
        setBalanceDateTime(balanceInfo, balanceDate + "000000", DATETIME_FORMAT);
    }

    /**
     * Each subclass returns a fixed string; the batch classes return the same strings as their
     * single-account counterparts.
     */
    protected abstract String resKeyPrefix();
}
