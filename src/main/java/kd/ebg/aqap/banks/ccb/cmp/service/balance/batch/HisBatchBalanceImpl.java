/*
 * Batch history balance query whose date handling matches HisBalanceImpl: the request's start and
 * end dates are sent as yyyy-MM-dd, or as empty strings when absent. limit reports 10 accounts per
 * call and queryDays reports 30. resKeyPrefix returns the same "HisBalanceImpl" string as the
 * single-account class.
 */
package kd.ebg.aqap.banks.ccb.cmp.service.balance.batch;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;

import kd.ebg.aqap.banks.ccb.cmp.service.balance.AbstractCcbCmpBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IHisBatchBalance;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;

/**
 * <p>CCB CMP 历史批量余额查询，业务码：T0303</p>
 *
 * <p>每次最多支持 10 个账号。</p>
 */
public class HisBatchBalanceImpl extends AbstractCcbCmpBalanceImpl implements IHisBatchBalance {
    @Override
    public int limit() {
        return 10;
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
