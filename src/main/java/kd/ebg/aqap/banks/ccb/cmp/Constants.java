/*
 * Shared constants: the bank version ID used across the module, response status codes, and
 * transaction codes. Today and historical balance share T0303, and both detail queries share
 * T0301.
 */
package kd.ebg.aqap.banks.ccb.cmp;

public interface Constants {
    String bankVersionId = "CCB_CMP";

    // 响应码状态值
    String SUCCESS_CODE = "0000";
    String FAIL_CODE = "0001";

    //当日余额
    String BIZ_CODE_TODAY_BALANCE = "T0303";
    //历史余额
    String BIZ_CODE_HIS_BALANCE = "T0303";
    //当日交易明细
    String BIZ_CODE_TODAY_DETAIL = "T0301";
    //历史交易明细
    String BIZ_CODE_HIS_DETAIL = "T0301";
    //通用付款
    String BIZ_CODE_COMMON_PAY = "T0002";
    //通用查询
    String BIZ_CODE_QUERY_PAY = "T0004";
}
