/* Stand-in for the host framework: a bank's property items, chosen among the host's optional ones. */
package kd.ebg.aqap.common.framework.properties;

import java.util.ArrayList;
import java.util.List;

public abstract class BankPropertyConfig {
    private static final String[][] ADDITIONAL_ITEMS = {
            {"balanceIncludeFreeze", "余额含冻结金额"},
            {"detailUniqueByBankNo", "明细按银行流水号去重"},
            {"payUseAsExplanation", "付款用途作为摘要"},
            {"queryPayByDetailSeq", "按明细流水号查询付款"},
            {"urgentPay", "加急付款"}};

    public abstract String getBankVersionID();

    public abstract List<PropertyConfigItem> getAllPropertyConfigItems();

    protected List<PropertyConfigItem> getBankAddtionalPropertyConfigItems(boolean... chosen) {
        List<PropertyConfigItem> items = new ArrayList<>();
        for (int i = 0; i < chosen.length; i++) {
            if (chosen[i]) {
                items.add(new PropertyConfigItem(ADDITIONAL_ITEMS[i][0], ADDITIONAL_ITEMS[i][1]));
            }
        }
        return items;
    }
}
