/* Stand-in for the host framework: one payment, its route and the state the bank gave it. */
package kd.ebg.aqap.common.model;

import java.math.BigDecimal;

import kd.ebg.aqap.common.entity.biz.status.PaymentState;

public class PaymentInfo {
    private String bankBatchSeqID;
    private String bankDetailSeqID;
    private String subBizType;
    private String accNo;
    private String incomeAccNo;
    private String incomeAccName;
    private String incomeProvince;
    private String incomeCity;
    private String incomeCnaps;
    private String incomeBankName;
    private boolean toIndividual;
    private BigDecimal amount;
    private String currency;
    private Boolean urgent;
    private String explanation;
    private String useCN;
    private String implClassName;
    private String payRouteTrace;
    private PaymentState paymentState;
    private String bankStatus;
    private String bankCode;
    private String bankMsg;

    public String getBankBatchSeqID() {
        return bankBatchSeqID;
    }

    public void setBankBatchSeqID(String bankBatchSeqID) {
        this.bankBatchSeqID = bankBatchSeqID;
    }

    public String getBankDetailSeqID() {
        return bankDetailSeqID;
    }

    public void setBankDetailSeqID(String bankDetailSeqID) {
        this.bankDetailSeqID = bankDetailSeqID;
    }

    public String getSubBizType() {
        return subBizType;
    }

    public void setSubBizType(String subBizType) {
        this.subBizType = subBizType;
    }

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getIncomeAccNo() {
        return incomeAccNo;
    }

    public void setIncomeAccNo(String incomeAccNo) {
        this.incomeAccNo = incomeAccNo;
    }

    public String getIncomeAccName() {
        return incomeAccName;
    }

    public void setIncomeAccName(String incomeAccName) {
        this.incomeAccName = incomeAccName;
    }

    public String getIncomeProvince() {
        return incomeProvince;
    }

    public String getIncomeCity() {
        return incomeCity;
    }

    public String getIncomeCnaps() {
        return incomeCnaps;
    }

    public String getIncomeBankName() {
        return incomeBankName;
    }

    public boolean is2Individual() {
        return toIndividual;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public Boolean getUrgent() {
        return urgent;
    }

    public String getExplanation() {
        return explanation;
    }

    public String getUseCN() {
        return useCN;
    }

    public void setUseCN(String useCN) {
        this.useCN = useCN;
    }

    public String getImplClassName() {
        return implClassName;
    }

    public void setImplClassName(String implClassName) {
        this.implClassName = implClassName;
    }

    public String getPayRouteTrace() {
        return payRouteTrace;
    }

    public void setPayRouteTrace(String payRouteTrace) {
        this.payRouteTrace = payRouteTrace;
    }

    public PaymentState getPaymentState() {
        return paymentState;
    }

    public String getBankCode() {
        return bankCode;
    }

    public String getBankMsg() {
        return bankMsg;
    }

    public void setBankState(PaymentState paymentState, String bankStatus, String bankCode, String bankMsg) {
        this.paymentState = paymentState;
        this.bankStatus = bankStatus;
        this.bankCode = bankCode;
        this.bankMsg = bankMsg;
    }
}
