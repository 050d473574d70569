/* Stand-in for the host framework: a balance query for some accounts, over a date range for history. */
package kd.ebg.aqap.business.balance.bank;

import java.time.LocalDate;
import java.util.List;

import kd.ebg.egf.common.model.bank.BankAcnt;

public class BankBalanceRequest {
    private final List<BankAcnt> bankAcntList;
    private final String currency;
    private final LocalDate startDate;
    private final LocalDate endDate;

    public BankBalanceRequest(List<BankAcnt> bankAcntList, String currency, LocalDate startDate, LocalDate endDate) {
        this.bankAcntList = bankAcntList;
        this.currency = currency;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public List<BankAcnt> getBankAcntList() {
        return bankAcntList;
    }

    public String getCurrency() {
        return currency;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }
}
