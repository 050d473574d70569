/* Stand-in for the host framework: history balance of one account, from limitDate on, queryDays days at a time. */
package kd.ebg.aqap.business.balance.atomic;

import java.time.LocalDate;

public interface IHisBalance {
    LocalDate limitDate();

    int queryDays();
}
