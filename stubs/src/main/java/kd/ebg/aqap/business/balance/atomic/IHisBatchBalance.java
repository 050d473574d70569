/* Stand-in for the host framework: history balance of up to limit accounts, queryDays days at a time. */
package kd.ebg.aqap.business.balance.atomic;

public interface IHisBatchBalance {
    int limit();

    int queryDays();
}
