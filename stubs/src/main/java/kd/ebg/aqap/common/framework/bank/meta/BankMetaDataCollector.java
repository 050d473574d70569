/* Stand-in for the host framework: marks the class that describes a bank to the host. */
package kd.ebg.aqap.common.framework.bank.meta;

public interface BankMetaDataCollector {
}
