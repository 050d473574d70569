/*
 * History balance query that sends the request's own start and end dates, as yyyy-MM-dd, to the
 * shared T0303 flow; a missing date is sent as an empty string. limitDate reports the date one
 * year before the current day, and queryDays reports 30.
 */
package kd.ebg.aqap.banks.ccb.cmp.service.balance;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;

import kd.ebg.aqap.business.balance.atomic.IHisBalance;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;

/**
 * <p>CCB CMP 历史余额查询，业务码：T0303</p>
 *
 * <p>通过 startDate 和 endDate 参数指定查询单个日期或日期范围。</p>
 */
public class HisBalanceImpl extends AbstractCcbCmpBalanceImpl implements IHisBalance {
    @Override
    public LocalDate limitDate() {
        return LocalDate.now().minusYears(1);
    }

    @Override
    public int queryDays() {
        return 30;
    }

    @Override
    protected void fillDateParams(JSONObject paramSet, BankBalanceRequest request) {
        LocalDate startDate = request.getStartDate();
        LocalDate endDate = request.getEndDate();
        paramSet.put("startDate", startDate != null ? startDate.format(DATE_FORMAT) : "");
        paramSet.put("endDate", endDate != null ? endDate.format(DATE_FORMAT) : "");
    }

    @Override
    protected String resKeyPrefix() {
        return "HisBalanceImpl";
    }
}
