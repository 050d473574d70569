/* Stand-in for the host framework: what a pretreatment tells about the route it chose. */
package kd.ebg.aqap.business.payment.atomic;

public class BusiImplInfo {
}
