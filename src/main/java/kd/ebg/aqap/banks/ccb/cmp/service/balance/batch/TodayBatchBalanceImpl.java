/*
 * Batch current-day balance query with a reported limit of 10 accounts per call. Like
 * TodayBalanceImpl, it sends today's system date as both startDate and endDate and returns the
 * same resKeyPrefix string.
 */
package kd.ebg.aqap.banks.ccb.cmp.service.balance.batch;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;

import kd.ebg.aqap.banks.ccb.cmp.service.balance.AbstractCcbCmpBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBatchBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;

/**
 * <p>CCB CMP 今日批量余额查询，业务码：T0303</p>
 *
 * <p>通过对 startDate 和 endDate 均设置为当天日期，查询今日账户余额。</p>
 */
public class TodayBatchBalanceImpl extends AbstractCcbCmpBalanceImpl implements IBatchBalance {
    @Override
    public int limit() {
        return 10;
    }

    @Override
    protected void fillDateParams(JSONObject paramSet, BankBalanceRequest request) {
        String today = LocalDate.now().format(DATE_FORMAT);
        paramSet.put("startDate", today);
        paramSet.put("endDate", today);
    }

    @Override
    protected void setBalanceDateField(BalanceInfo balanceInfo, JSONObject item) {
        String balanceDate = item.getString("BalanceDate");
        // A response item without BalanceDate is stamped with the current local date-time.
        // Otherwise yyyy-MM-dd plus "000000" is parsed as midnight of that date.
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
