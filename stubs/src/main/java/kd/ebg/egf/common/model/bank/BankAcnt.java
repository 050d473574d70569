/* Stand-in for the host framework: a bank account of the enterprise. */
package kd.ebg.egf.common.model.bank;

public class BankAcnt {
    private final String accNo;
    private String accName;

    public BankAcnt(String accNo) {
        this.accNo = accNo;
    }

    public String getAccNo() {
        return accNo;
    }

    public String getAccName() {
        return accName;
    }

    public void setAccName(String accName) {
        this.accName = accName;
    }
}
