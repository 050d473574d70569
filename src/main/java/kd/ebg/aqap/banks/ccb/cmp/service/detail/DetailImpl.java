/*
 * Transaction-detail query for one account under business code T0301, fetched 20 records per page.
 * pack builds an encrypted JSON request from the account, currency, date range and current page.
 * parse decrypts the reply, checks the result code, records from NextTag whether another page
 * follows, and maps each ResultSet entry to a DetailInfo. Page state lives in the inherited
 * current-page and last-page fields, so the value parse stores through setCurrentPage is what the
 * next pack sends. An entry that fails to map is logged and fails the whole page, so no record is
 * lost silently.
 */
package kd.ebg.aqap.banks.ccb.cmp.service.detail;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ccb.cmp.Constants;
import kd.ebg.aqap.banks.ccb.cmp.util.CcbCmpRequestUtil;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;

public class DetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(DetailImpl.class);

    private static final String MODULE_NAME = "ebg-aqap-banks-ccb-cmp";

    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    /**
     * Only ever applied to a date string with " 00:00:00" appended, so every transaction time
     * lands on midnight.
     */
    private static final DateTimeFormatter DATE_TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    @Override
    public void configFactory(ConnectionFactory factory) {
        // Same setup as the balance services: URI and app id from bank parameters, plus a JSON
        // content type.
        factory.setUri(RequestContextUtils.getBankParameterValue("exchangeUri"));
        factory.addHeader("Content-Type", "application/json");
        factory.addHeader("C-App-Id", RequestContextUtils.getBankParameterValue("appId"));
    }

    @Override
    public boolean isSupportPage() {
        return true;
    }

    @Override
    public String pack(BankDetailRequest request) {
        BankAcnt bankAcnt = request.getAcnt();
        // Exactly one account is sent per request. A missing account or account number fails
        // before anything is built, and unlike the balance pack the number is not trimmed.
        if (bankAcnt == null || bankAcnt.getAccNo() == null || bankAcnt.getAccNo().isEmpty()) {
            throw EBExceiptionUtil.serviceException(
                    ResManager.loadKDString("查询账号不能为空。", "DetailImpl_1", MODULE_NAME));
        }

        JSONArray acctNoList = new JSONArray();
        acctNoList.add(bankAcnt.getAccNo());

        JSONObject paramSet = new JSONObject();
        paramSet.put("acctNoList", acctNoList);
        paramSet.put("currencyCode", request.getBankCurrency() != null ? request.getBankCurrency() : "");

        LocalDate startDate = request.getStartDate();
        LocalDate endDate = request.getEndDate();
        // Both dates are required here, unlike the history balance services, which send blanks.
        if (startDate == null || endDate == null) {
            throw EBExceiptionUtil.serviceException(
                    ResManager.loadKDString("查询起止日期不能为空。", "DetailImpl_8", MODULE_NAME));
        }
        paramSet.put("startTransDate", startDate.format(DATE_FORMAT));
        paramSet.put("endTransDate", endDate.format(DATE_FORMAT));

        // Null, empty or "0" means the first page and is sent as start 1. Otherwise the value
        // stored from the previous NextTag is sent, so NextTag "3" makes the next request carry
        // start 3. A non-numeric value makes parseInt throw NumberFormatException.
        String currentPage = getCurrentPage();
        if ("0".equals(currentPage) || currentPage == null || currentPage.isEmpty()) {
            paramSet.put("start", 1);
        } else {
            paramSet.put("start", Integer.parseInt(currentPage));
        }
        // Page size is fixed at 20 records per request.
        paramSet.put("limit", 20);

        String plainRequest = CcbCmpRequestUtil.buildPlainRequest("T0301", paramSet);
        return CcbCmpRequestUtil.buildEncryptedRequest(plainRequest);
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest request, String responseStr) {
        // Last-page is set before any work, so it is already true if a later step throws.
        setLastPage(true);

        String plainResponse = CcbCmpRequestUtil.decryptResponse(responseStr);
        // The result code is read from the decrypted text, while Data is taken from the parsed
        // JSON object.
        String resultCode = CcbCmpRequestUtil.checkResultCode(plainResponse);
        JSONObject respObj = JSONObject.parseObject(plainResponse);
        JSONObject data = CcbCmpRequestUtil.getResponseData(respObj);

        if (!Constants.SUCCESS_CODE.equals(resultCode)) {
            // On failure the bank's ResultMsg is used when present and non-empty; otherwise a
            // generic unknown-error message is used.
            String resultMsg = data != null ? data.getString("ResultMsg") : null;
            throw EBExceiptionUtil.serviceException(
                    (resultMsg != null && !resultMsg.isEmpty()) ? resultMsg :
                            ResManager.loadKDString("银行返回未知错误。", "DetailImpl_7", MODULE_NAME));
        }

        JSONArray resultSet = data.getJSONArray("ResultSet");
        String nextTag = data.getString("NextTag");

        // A null, empty or "0" NextTag ends paging. Any other value is stored as the next page's
        // start, and paging continues.
        if (nextTag == null || nextTag.isEmpty() || "0".equals(nextTag)) {
            setLastPage(true);
        } else {
            setCurrentPage(nextTag);
            setLastPage(false);
        }

        BankAcnt bankAcnt = request.getAcnt();
        List<DetailInfo> details = new ArrayList<>(resultSet != null ? resultSet.size() : 16);

        if (resultSet != null && !resultSet.isEmpty()) {
            for (int i = 0; i < resultSet.size(); i++) {
                // Each record is mapped in its own try block. Any exception, including the service
                // exceptions thrown below for a missing date, an unknown direction or a rejected
                // amount, is logged with its index and fails the query.
                try {
                    JSONObject item = resultSet.getJSONObject(i);
                    DetailInfo detailInfo = new DetailInfo();

                    String accountNo = item.getString("AccountNo");
                    // When the record has no AccountNo, the request's account number is used, and
                    // an empty string if there is no account either.
                    detailInfo.setAccNo(accountNo != null ? accountNo : (bankAcnt != null ? bankAcnt.getAccNo() : ""));

                    String accountName = item.getString("AccountName");
                    if (accountName != null) {
                        detailInfo.setAccName(accountName);
                    }

                    String currencyType = item.getString("CurrencyType");
                    setBankCurrency(detailInfo, request.getBankCurrency(), currencyType);

                    detailInfo.setBizRefNo("");                                       // 无业务参考号字段
                    detailInfo.setBankDetailNo(item.getString("BankTransNo"));        // 交易流水号
                    String transTime = item.getString("TransTime");
                    // TransTime is required. The inherited setters report a parse problem as a
                    // non-empty message, which is turned into an exception here.
                    if (transTime == null || transTime.isEmpty()) {
                        throw EBExceiptionUtil.serviceException(
                                ResManager.loadKDString("交易日期不能为空。", "DetailImpl_6", MODULE_NAME));
                    }
                    String transDateMsg = setTransDate(detailInfo, transTime, DATE_FORMAT);
                    if (transDateMsg != null && !transDateMsg.isEmpty()) {
                        throw EBExceiptionUtil.serviceException(transDateMsg);
                    }
                    // The time of day comes from appending " 00:00:00", so the stored date-time is
                    // midnight of TransTime's date.
                    String transTimeMsg = setTransDateTime(detailInfo, transTime + " 00:00:00", DATE_TIME_FORMAT);
                    if (transTimeMsg != null && !transTimeMsg.isEmpty()) {
                        throw EBExceiptionUtil.serviceException(transTimeMsg);
                    }


                    // ① 解析原始数值
                    Integer transDirection = item.getInteger("TransDirection");
                    String transAmountStr = cleanAmount(item.getString("TransAmount"));
                    String transBalanceStr = cleanAmount(item.getString("TransBalance"));

                    // ② 加方向null防御，防止NPE
                    if (transDirection == null) {
                        throw EBExceiptionUtil.serviceException(
                                ResManager.loadKDString("TransDirection 为空。", "DetailImpl_4", MODULE_NAME));
                    }

                    // ③ 透传原始字符串，由 setDebitAmountAndCreditAmount 内部解析
                    String amountMsg;
                    // Direction 1 passes the amount as the first amount argument and 2 as the
                    // second, with the other argument empty. Any other value gives an
                    // unknown-direction message, which fails the query.
                    if (transDirection == 1) {
                        amountMsg = setDebitAmountAndCreditAmount(detailInfo, transAmountStr, "");
                    } else if (transDirection == 2) {
                        amountMsg = setDebitAmountAndCreditAmount(detailInfo, "", transAmountStr);
                    } else {
                        amountMsg = ResManager.loadKDString("未知收支方向。", "DetailImpl_5", MODULE_NAME);
                    }
                    if (amountMsg != null && !amountMsg.isEmpty()) {
                        throw EBExceiptionUtil.serviceException(amountMsg);
                    }

                    // ④ 余额透传原始字符串
                    setBalance(detailInfo, transBalanceStr);

                    detailInfo.setOppAccNo(item.getString("OppAccountNo"));
                    detailInfo.setOppAccName(item.getString("OppAccountName"));
                    detailInfo.setOppBankName(item.getString("OppBankName"));
                    String oppBankAddr = item.getString("OppBankAddr");
                    if (oppBankAddr != null) {
                        // Bank address, bank type and the deleted flag go into the biz map only
                        // when present, so an absent field leaves no key.
                        detailInfo.setBiz("oppBankAddr", oppBankAddr);
                    }
                    detailInfo.setExplanation(item.getString("Memo"));
                    detailInfo.setUseCn(item.getString("UseInfo"));
                    detailInfo.setBankName(item.getString("BranchName"));
                    String bankType = item.getString("BankType");
                    if (bankType != null) {
                        detailInfo.setBiz("bankType", bankType);
                    }

                    Integer deleteByBank = item.getInteger("DeleteByBank");
                    if (deleteByBank != null) {
                        // Stored as "true" only when DeleteByBank equals 1; any other number gives
                        // "false".
                        detailInfo.setBiz("deleteByBank", String.valueOf(deleteByBank == 1));
                    }
                    // Keeps six raw fields as a JSON string; TransAmount is taken before comma
                    // removal.
                    detailInfo.setJsonMap(buildUniqueKeyJsonMap(item));
                    details.add(detailInfo);

                } catch (Exception e) {
                    logger.warn("[T0301] 单条明细解析异常：index={}, error={}", i, e.getMessage());
                    setLastPage(true);
                    throw EBExceiptionUtil.serviceException(String.format(
                            ResManager.loadKDString("第%1$s条交易明细解析失败：%2$s", "DetailImpl_9", MODULE_NAME),
                            i + 1, e.getMessage()), e);
                }
            }
        }

        logger.info("[T0301] 交易明细查询完成，返回 {} 条记录，NextTag={}", details.size(), nextTag);
        return new EBBankDetailResponse(details);
    }

    /**
     * 清洗金额字符串中的千分位逗号，返回清洗后的字符串。
     */
    private String cleanAmount(String amountStr) {
        // An empty amount or balance therefore reaches the inherited setters as null.
        if (amountStr == null || amountStr.isEmpty()) return null;
        return amountStr.replace(",", "");
    }

    /**
     * Builds the record's key string from AccountNo, TransTime, TransAmount, TransInfoNo, UseInfo
     * and Remark exactly as the bank sent them; the 7 only sizes the map.
     */
    private String buildUniqueKeyJsonMap(JSONObject item) {
        JSONObject keyMap = new JSONObject(7);
        keyMap.put("AccountNo", item.getString("AccountNo"));
        keyMap.put("TransTime", item.getString("TransTime"));
        keyMap.put("TransAmount", item.getString("TransAmount"));
        keyMap.put("TransInfoNo", item.getString("TransInfoNo"));
        keyMap.put("UseInfo", item.getString("UseInfo"));
        keyMap.put("Remark", item.getString("Remark"));
        return keyMap.toJSONString();
    }

    @Override
    public String getDeveloper() {
        return "CCB";
    }

    @Override
    public String getBizCode() {
        return "T0301";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("交易明细查询", "DetailImpl_3", MODULE_NAME);
    }
}
