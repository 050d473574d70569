/* Stand-in for the host framework: past transaction details of one account. */
package kd.ebg.aqap.business.detail.atomic;

public interface IHisDetail {
}
