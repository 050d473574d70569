package kd.ebg.aqap.banks.ccb.cmp.util;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Base64;

import kd.ebg.aqap.common.model.CertInfo;
import kd.ebg.aqap.common.model.repository.UserCertRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.security.manage.CipherInfo;
import kd.ebg.egf.common.utils.CipherInfoUtil;
import kd.ebg.egf.common.utils.DesUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * CMP CryptoUtil SM2/SM4 加解密工具类
 *
 * 租约编号通过 RequestContextUtils.getBankParameterValue 从银行参数获取，密钥从银行登录证书中获取：
 * - 签名私钥参数属性标识signPrivateKey，参数值为文件，从银行登录证书中获取，
 * - 密钥公钥参数属性标识serverPublicKey，参数值为文件，从银行登录证书中获取
 * - 租约编号参数属性标识tenantId，参数值为字符串
 */
public class CcbCmpCryptoUtil {

    private CcbCmpCryptoUtil() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * 获取证书文件内容（原始BASE64编码字符串）
     *
     * @param bankConfigId 银行配置ID
     * @param errorMsg     未找到证书时的异常提示
     * @return 证书文件内容（BASE64编码字符串）
     */
    private static String getCertFileContent(String bankConfigId, String errorMsg) {
        UserCertRepository userCertRepository = SpringContextUtil.getBean(UserCertRepository.class);
        CertInfo certInfo = userCertRepository.findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID(bankConfigId,
                RequestContextUtils.getRequestContext().getBankLoginID(),
                RequestContextUtils.getRequestContext().getCustomID());
        if (certInfo == null) {
            throw EBExceiptionUtil.serviceException(errorMsg);
        }
        // 解析 CipherInfo（包含版本信息和加密的证书内容）
        CipherInfo cipherInfo = getCipherInfo(certInfo.getFileContent());
        // 使用 DesUtil.decryptProxyCert 解密证书内容
        byte[] fileContent = DesUtil.decryptProxyCert(cipherInfo.getFileBytes(), certInfo.getCustomID(), cipherInfo.getCipherVersion(), certInfo.getCertID());
        return getKey(fileContent);
    }

    /**
     * 从CipherInfo字符串解析出加密数据
     */
    private static CipherInfo getCipherInfo(String data) {
        return CipherInfoUtil.getCipherInfo(data);
    }

    /**
     * 字节数组转字符串
     */
    private static String getKey(byte[] fileContent) {
        return StringUtils.byteToString(fileContent);
    }

    /**
     * 获取建行公钥（用于加密对称密钥 和 验签）
     * 参数属性标识：serverPublicKey
     *
     * @return SM2公钥字节数组
     */
    public static byte[] getServerPublicKey() {
        String keyStr = getCertFileContent("serverPublicKey", "Server public key not found");
        return base64Decode(keyStr);
    }

    /**
     * 获取企业私钥（用于解密对称密钥 和 签名）
     * 参数属性标识：signPrivateKey
     *
     * @return SM2私钥字节数组
     */
    public static byte[] getSignPrivateKey() {
        String keyStr = getCertFileContent("signPrivateKey", "Sign private key not found");
        return base64Decode(keyStr);
    }

    /**
     * 获取租约编号
     * 参数属性标识：tenantId
     */
    public static String getTenantId() {
        return RequestContextUtils.getBankParameterValue("tenantId");
    }

    // ==================== SM4 对称加密 ====================

    /**
     * 生成随机对称密钥（SM4）
     */
    public static byte[] generateKey() {
        try {
            return SM4Utils.generateKey();
        } catch (NoSuchProviderException | NoSuchAlgorithmException e) {
            throw EBExceiptionUtil.serviceException("SM4 key generation failed", e);
        }
    }

    /**
     * SM4 ECB 加密
     *
     * @param plainText 明文
     * @param key       密钥
     * @return 密文
     */
    public static byte[] encrypt(byte[] plainText, byte[] key) {
        return SM4Utils.encryptByEcb0(plainText, key);
    }

    /**
     * SM4 ECB 解密
     *
     * @param cipherText 密文
     * @param key        密钥
     * @return 明文
     */
    public static byte[] decrypt(byte[] cipherText, byte[] key) {
        return SM4Utils.decryptByEcb0(cipherText, key);
    }

    // ==================== SM2 非对称加密（加密/解密对称密钥）====================

    /**
     * SM2 加密（用SM2公钥加密数据，用于加密对称密钥SecretKey）
     *
     * @param plainText 待加密的对称密钥
     * @param publicKey SM2公钥
     * @return 密文
     */
    public static byte[] encryptKey(byte[] plainText, byte[] publicKey) {
        return SM2Utils.encrypt(publicKey, plainText);
    }

    /**
     * SM2 解密（用SM2私钥解密数据，用于解密SecretKey获取对称密钥）
     *
     * @param cipherText 密文
     * @param privateKey SM2私钥
     * @return 明文
     */
    public static byte[] decryptKey(byte[] cipherText, byte[] privateKey) {
        return SM2Utils.decrypt(privateKey, cipherText);
    }

    // ==================== SM2 摘要-签名（用于 SignInf）====================

    /**
     * SM2 签名（摘要-签名，使用企业私钥签名）
     *
     * @param data       待签名数据
     * @param privateKey SM2私钥
     * @return 签名字节
     */
    public static byte[] sign(byte[] data, byte[] privateKey) {
        return SM2Utils.sign(privateKey, data);
    }

    /**
     * SM2 验签（摘要-签名，使用建行公钥验签）
     *
     * @param data      原始数据
     * @param sign      签名字节
     * @param publicKey SM2公钥
     * @return true=验签通过，false=验签失败
     */
    public static boolean verify(byte[] data, byte[] sign, byte[] publicKey) {
        return SM2Utils.verify(publicKey, data, sign);
    }

    // ==================== Base64 工具 ====================

    /**
     * Base64 编码
     */
    public static String base64Encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    /**
     * Base64 解码
     */
    public static byte[] base64Decode(String data) {
        // 标准Base64解码
        return Base64.getDecoder().decode(data);
    }
}
