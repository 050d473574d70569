/*
 * Stand-in for the host framework: the base of detail services. The host pages while isLastPage
 * is false, on one instance, so the current page a parse stores is what the next pack reads. The
 * transaction setters return a message, empty when the text parsed.
 */
package kd.ebg.aqap.business.detail.atomic;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

public abstract class AbstractDetailImpl implements IBankService {
    private String currentPage;
    private boolean lastPage = true;

    public abstract void configFactory(ConnectionFactory factory);

    public abstract String pack(BankDetailRequest request);

    public abstract EBBankDetailResponse parse(BankDetailRequest request, String response);

    public boolean isSupportPage() {
        return false;
    }

    public String getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(String currentPage) {
        this.currentPage = currentPage;
    }

    public boolean isLastPage() {
        return lastPage;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }

    protected void setBankCurrency(DetailInfo info, String requestCurrency, String currency) {
        info.setCurrency(currency != null && !currency.isEmpty() ? currency : requestCurrency);
    }

    protected String setTransDate(DetailInfo info, String text, DateTimeFormatter formatter) {
        try {
            info.setTransDate(LocalDate.parse(text, formatter));
            return "";
        } catch (DateTimeParseException e) {
            return "交易日期格式错误：" + text;
        }
    }

    protected String setTransDateTime(DetailInfo info, String text, DateTimeFormatter formatter) {
        try {
            info.setTransDateTime(LocalDateTime.parse(text, formatter));
            return "";
        } catch (DateTimeParseException e) {
            return "交易时间格式错误：" + text;
        }
    }

    protected String setDebitAmountAndCreditAmount(DetailInfo info, String debit, String credit) {
        try {
            info.setDebitAmount(amount(debit));
            info.setCreditAmount(amount(credit));
            return "";
        } catch (NumberFormatException e) {
            return "金额格式错误：" + debit + "/" + credit;
        }
    }

    protected void setBalance(DetailInfo info, String balance) {
        info.setBalance(balance == null ? null : new BigDecimal(balance));
    }

    private static BigDecimal amount(String text) {
        return text == null || text.trim().isEmpty() ? BigDecimal.ZERO : new BigDecimal(text.trim());
    }
}
