/* Stand-in for the host framework: today's balance of up to limit accounts at a time. */
package kd.ebg.aqap.business.balance.atomic;

public interface IBatchBalance {
    int limit();
}
