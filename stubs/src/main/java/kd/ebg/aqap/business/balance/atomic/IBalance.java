/* Stand-in for the host framework: today's balance of one account. */
package kd.ebg.aqap.business.balance.atomic;

public interface IBalance {
}
