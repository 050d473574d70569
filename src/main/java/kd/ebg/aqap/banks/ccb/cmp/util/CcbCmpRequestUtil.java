/*
 * Builds the bank's Cmscloud JSON requests, wraps them in an SM4/SM2 envelope, unwraps replies and
 * reads result fields from the plaintext. Outbound, buildPlainRequest assembles Head plus
 * Body.Data.ParamSet, and the one-argument buildEncryptedRequest loads tenant id and keys through
 * CcbCmpCryptoUtil before the four-argument overload encrypts and signs. Inbound,
 * decryptResponse(String) checks the gateway status, passes through replies without BsnData and
 * otherwise verifies and decrypts with the three-argument overload; checkResultCode and
 * getResponseData then read the plaintext. Keys and bank parameters are read per call from the
 * current request context, so these calls need an active bank login context.
 */
package kd.ebg.aqap.banks.ccb.cmp.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.Sequence;

/**
 * CMP报文构建工具类（标准 CryptoUtil 加密格式）
 *
 * 租约编号从 RequestContextUtils.getBankParameterValue 获取，密钥从银行登录证书获取：
 * - tenantId: 租约编号
 * - signPrivateKey: 企业私钥（SM2，用于签名和解密对称密钥）
 * - serverPublicKey: 建行公钥（SM2，用于加密对称密钥和验签）
 */
public class CcbCmpRequestUtil {

    /**
     * Shared by the request/response logging and by the warning in extractMesgNo; it is the only
     * static state in the class.
     */
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(CcbCmpRequestUtil.class);

    /**
     * Throwing here also blocks reflective instantiation, not just ordinary construction.
     */
    private CcbCmpRequestUtil() {
        throw new IllegalStateException("Utility class");
    }

    // ==================== 明文报文构建 ====================

    /**
     * 构建公共报文头（Head字段）
     */
    public static JSONObject buildHead(String mesgNo) {
        JSONObject head = new JSONObject();
        head.put("TenantId", RequestContextUtils.getBankParameterValue("tenantId"));
        // Epoch milliseconds as a string, so two heads built at different moments differ.
        head.put("Timestamp", String.valueOf(System.currentTimeMillis()));
        head.put("SystemNo", RequestContextUtils.getBankParameterValue("systemNo"));
        head.put("SystemName", RequestContextUtils.getBankParameterValue("systemName"));
        // A new 18-digit sequence per head, so building the head twice for one business call
        // yields two different request numbers.
        head.put("RequestNo", generateRequestNo());
        head.put("MesgNo", mesgNo);
        return head;
    }

    /**
     * 构建交易报文体（Data字段包含ParamSet）
     */
    public static JSONObject buildBody(JSONObject paramSet) {
        JSONObject data = new JSONObject();
        data.put("ParamSet", paramSet);
        JSONObject body = new JSONObject();
        body.put("Data", data);
        return body;
    }

    /**
     * Same layout as the JSONObject overload, but ParamSet holds an array for multi-record
     * transactions.
     */
    public static JSONObject buildBody(JSONArray paramSetArray) {
        JSONObject data = new JSONObject();
        data.put("ParamSet", paramSetArray);
        JSONObject body = new JSONObject();
        body.put("Data", data);
        return body;
    }

    /**
     * 构建完整明文请求报文
     *
     * @param mesgNo   交易编号
     * @param paramSet 业务参数（Data.ParamSet）
     * @return 明文JSON字符串
     */
    public static String buildPlainRequest(String mesgNo, JSONObject paramSet) {
        JSONObject cmscloud = new JSONObject();
        cmscloud.put("Head", buildHead(mesgNo));
        cmscloud.put("Body", buildBody(paramSet));
        JSONObject root = new JSONObject();
        root.put("Cmscloud", cmscloud);
        // Produces {"Cmscloud":{"Head":{...},"Body":{"Data":{"ParamSet":...}}}}; extractMesgNo
        // later reads Cmscloud.Head.MesgNo from exactly this shape.
        return root.toJSONString();
    }

    /**
     * 构建完整明文请求报文（多个参数集版本）
     *
     * @param mesgNo        交易编号
     * @param paramSetArray 多个参数集
     * @return 明文JSON字符串
     */
    public static String buildPlainRequest(String mesgNo, JSONArray paramSetArray) {
        JSONObject cmscloud = new JSONObject();
        cmscloud.put("Head", buildHead(mesgNo));
        cmscloud.put("Body", buildBody(paramSetArray));
        JSONObject root = new JSONObject();
        root.put("Cmscloud", cmscloud);
        return root.toJSONString();
    }

    // ==================== CryptoUtil 请求构建（标准格式，自动加密）====================

    /**
     * 自动获取租约编号和密钥，构建加密请求报文
     */
    public static String buildEncryptedRequest(String plainRequest) {
        // Both keys are loaded from the login certificates on every call, and a missing
        // certificate ends here with a service exception; the plaintext is logged before it is
        // encrypted.
        String tenantId = CcbCmpCryptoUtil.getTenantId();
        byte[] serverPublicKey = CcbCmpCryptoUtil.getServerPublicKey();
        byte[] signPrivateKey = CcbCmpCryptoUtil.getSignPrivateKey();
        logger.infoBankRequest(plainRequest);
        return buildEncryptedRequest(plainRequest, tenantId, serverPublicKey, signPrivateKey);
    }

    /**
     * 解密响应报文（自动检测是否为加密/普通响应）
     * 普通响应不含 BsnData 时，直接返回原文
     */
    public static String decryptResponse(String responseStr) {
        // Null or empty input is returned unchanged and not logged.
        if (responseStr == null || responseStr.isEmpty()) {
            return responseStr;
        }

        JSONObject outerResp = JSONObject.parseObject(responseStr);
        // 检查可能的错误响应标志
        String cResponseBody = outerResp.getString("C-Response-Body");
        // C-Response-Body marks a gateway wrapper; only C-API-Status "00" lets processing
        // continue, any other value, null included, raises an error carrying code and description.
        if (cResponseBody != null) {
            // 存在 C-Response-Body 时，C-API-Status 非 00 表示请求错误
            String apiStatus = outerResp.getString("C-API-Status");
            if (!"00".equals(apiStatus)) {
                String responseCode = outerResp.getString("C-Response-Code");
                String responseDesc = outerResp.getString("C-Response-Desc");
                throw EBExceiptionUtil.serviceException(
                        String.format("Bank API error: C-API-Status=%s, C-Response-Code=%s, C-Response-Desc=%s",
                                apiStatus, responseCode, responseDesc));
            }
        }

        // 使用 C-Response-Body 字段（如果存在）作为响应体
        String encryptedBody = (cResponseBody != null) ? cResponseBody : responseStr;

        // Detection is a plain substring test for the quoted key "BsnData", so a plaintext reply
        // containing that text anywhere would be sent down the decryption path.
        if (!encryptedBody.contains("\"BsnData\"")) {
            logger.infoBankResponse(encryptedBody);
            return encryptedBody;
        }

        // The same signPrivateKey certificate serves both for signing requests and for unwrapping
        // the SM4 key in replies.
        byte[] encryptPrivateKey = CcbCmpCryptoUtil.getSignPrivateKey();  // 签名私钥 = 加密私钥
        byte[] serverPublicKey = CcbCmpCryptoUtil.getServerPublicKey();  // 建行公钥
        String result = decryptResponse(encryptedBody, encryptPrivateKey, serverPublicKey);
        logger.infoBankResponse(result);
        return result;
    }

    /**
     * 使用 CryptoUtil 加密格式构建请求报文
     *
     * 加密流程：
     * 1. 生成SM4对称密钥
     * 2. SM4加密明文 → base64编码
     * 3. 签名（对加密后的原始字节数据）
     * 4. SM2加密对称密钥 → base64编码
     *
     * @param plainRequest 明文请求报文（JSON字符串）
     * @param tenantId     租约编号
     * @param serverPublicKey  建行公钥（SM2）
     * @param signPrivateKey       企业私钥（SM2）
     * @return CryptoUtil加密请求报文（JSON字符串）
     */
    public static String buildEncryptedRequest(String plainRequest, String tenantId,
                                               byte[] serverPublicKey, byte[] signPrivateKey) {
        // 提取MesgNo放入加密报文
        String mesgNo = extractMesgNo(plainRequest);

        // A fresh random SM4 key per request; it leaves only as SecretKey, wrapped with the bank's
        // public key.
        byte[] sm4Key = CcbCmpCryptoUtil.generateKey();

        // 1. SM4加密明文（ECB）
        byte[] bsnDataBytes = CcbCmpCryptoUtil.encrypt(plainRequest.getBytes(StandardCharsets.UTF_8), sm4Key);
        String bsnData = CcbCmpCryptoUtil.base64Encode(bsnDataBytes);

        // 2. 签名（对加密后的原始字节数据，SM2摘要-签名）
        byte[] signBytes = CcbCmpCryptoUtil.sign(bsnDataBytes, signPrivateKey);
        String signInf = CcbCmpCryptoUtil.base64Encode(signBytes);

        // 3. SM2加密对称密钥（用建行公钥）
        byte[] secretKeyBytes = CcbCmpCryptoUtil.encryptKey(sm4Key, serverPublicKey);
        String secretKey = CcbCmpCryptoUtil.base64Encode(secretKeyBytes);

        // 4. 构建CryptoUtil加密请求报文
        JSONObject encrypted = new JSONObject();
        encrypted.put("BsnData", bsnData);
        encrypted.put("TenantId", tenantId);
        encrypted.put("SecretKey", secretKey);
        encrypted.put("SignInf", signInf);
        // When MesgNo could not be extracted the field is left out entirely rather than written as
        // null.
        if (mesgNo != null) {
            encrypted.put("MesgNo", mesgNo);
        }

        return encrypted.toJSONString();
    }

    /**
     * 解密CryptoUtil响应报文
     *
     * 解密流程：
     * 1. 验签（对加密后的原始字节数据）
     * 2. SM2解密SecretKey → 对称密钥
     * 3. SM4解密BsnData → 明文
     *
     * @param responseStr      CryptoUtil响应报文（JSON字符串）
     * @param encryptPrivateKey    企业私钥（SM2，用于解密对称密钥）
     * @param serverPublicKey  建行公钥（SM2，用于验签）
     * @return 明文响应报文（JSON字符串）
     */
    public static String decryptResponse(String responseStr, byte[] encryptPrivateKey, byte[] serverPublicKey) {
        JSONObject resp = JSONObject.parseObject(responseStr);
        String bsnData = resp.getString("BsnData");
        String secretKey = resp.getString("SecretKey");
        String signInf = resp.getString("SignInf");

        // All three envelope fields are required; any one missing fails before Base64 decoding
        // starts.
        if (bsnData == null || secretKey == null || signInf == null) {
            throw EBExceiptionUtil.serviceException("Response missing required encrypted fields: BsnData/SecretKey/SignInf");
        }

        // 1. Base64解码
        byte[] bsnDataBytes = CcbCmpCryptoUtil.base64Decode(bsnData);
        byte[] secretKeyBytes = CcbCmpCryptoUtil.base64Decode(secretKey);
        byte[] signBytes = CcbCmpCryptoUtil.base64Decode(signInf);

        // 2. 验签（对原始字节数据，SM2摘要-签名）
        boolean verifyResult = CcbCmpCryptoUtil.verify(bsnDataBytes, signBytes, serverPublicKey);
        if (!verifyResult) {
            throw EBExceiptionUtil.serviceException("Response signature verification failed");
        }

        // 3. SM2解密对称密钥（用企业私钥）
        byte[] sm4Key = CcbCmpCryptoUtil.decryptKey(secretKeyBytes, encryptPrivateKey);

        // 4. SM4解密BsnData（ECB）
        byte[] plainBytes = CcbCmpCryptoUtil.decrypt(bsnDataBytes, sm4Key);

        // UTF-8 here mirrors the UTF-8 encoding used when the request plaintext was encrypted.
        return new String(plainBytes, StandardCharsets.UTF_8);
    }

    // ==================== 解析响应 ====================

    /**
     * 从明文响应报文提取Data字段中的业务数据
     */
    public static JSONObject getResponseData(JSONObject respObj) {
        // Returns null at the first missing level (root, Cmscloud, Body) instead of throwing, so
        // callers must null-check.
        if (respObj == null) return null;
        JSONObject cmscloud = respObj.getJSONObject("Cmscloud");
        if (cmscloud == null) return null;
        JSONObject body = cmscloud.getJSONObject("Body");
        if (body == null) return null;
        return body.getJSONObject("Data");
    }

    /**
     * 从明文响应报文JSON字符串提取ResultCode（无Cmscloud时取顶层ResultCode）
     */
    public static String checkResultCode(String plainResponse) {
        // Without Cmscloud the top-level field is used, e.g. {"ResultCode":"X"} gives "X"; with
        // Cmscloud it reads Body.Data.ResultCode and gives null if Body or Data is absent.
        JSONObject resp = JSONObject.parseObject(plainResponse);
        JSONObject cmscloud = resp.getJSONObject("Cmscloud");
        if (cmscloud == null) return resp.getString("ResultCode");
        JSONObject body = cmscloud.getJSONObject("Body");
        if (body == null) return null;
        JSONObject data = body.getJSONObject("Data");
        if (data == null) return null;
        return data.getString("ResultCode");
    }

    // ==================== 工具方法 ====================

    private static String generateRequestNo() {
        return Sequence.gen18Sequence();
    }

    /**
     * 从明文请求报文提取MesgNo
     */
    private static String extractMesgNo(String plainRequest) {
        try {
            JSONObject root = JSONObject.parseObject(plainRequest);
            // If Cmscloud is absent the chained call throws, and the catch below turns that, like
            // unparseable JSON, into a null MesgNo instead of failing the request.
            JSONObject head = root.getJSONObject("Cmscloud").getJSONObject("Head");
            return head != null ? head.getString("MesgNo") : null;
        } catch (Exception e) {
            logger.warn("Failed to extract MesgNo from plainRequest", e);
            return null;
        }
    }
}
