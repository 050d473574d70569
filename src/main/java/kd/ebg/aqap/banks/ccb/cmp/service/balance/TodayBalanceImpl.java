/*
 * Current-day balance query. It ignores any dates in the request and sends today's system date as
 * both start and end of the shared T0303 request.
 */
package kd.ebg.aqap.banks.ccb.cmp.service.balance;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;

import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;

/**
 * <p>CCB CMP 今日余额查询，业务码：T0303</p>
 *
 * <p>通过对 startDate 和 endDate 均设置为当天日期，查询今日账户余额。</p>
 */
public class TodayBalanceImpl extends AbstractCcbCmpBalanceImpl implements IBalance {

    @Override
    protected void fillDateParams(JSONObject paramSet, BankBalanceRequest request) {
        String today = LocalDate.now().format(DATE_FORMAT);
        paramSet.put("startDate", today);
        paramSet.put("endDate", today);
    }

    @Override
    protected void setBalanceDateField(BalanceInfo balanceInfo, JSONObject item) {
        String balanceDate = item.getString("BalanceDate");
        // Unlike the base version, a missing BalanceDate falls back to the current local
        // date-time; only a present date gets "000000" appended and is parsed as midnight.
        if (balanceDate != null) {
            setBalanceDateTime(balanceInfo, balanceDate + "000000", DATETIME_FORMAT);
        } else {
            setBalanceDateTime(balanceInfo, LocalDateTime.now());
        }
    }

    @Override
    protected String resKeyPrefix() {
        return "TodayBalanceImpl";
    }
}
