/*
 * SM4 symmetric encryption through Bouncy Castle: generateKey makes a fresh 128-bit key, and the
 * ECB methods encrypt and decrypt with PKCS#5/7 padding. The static initializer registers the
 * Bouncy Castle provider, as SM2Utils does. Checked JCA failures are rethrown as service
 * exceptions with localized messages looked up under MODULE_NAME.
 */
package kd.ebg.aqap.banks.ccb.cmp.util;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class SM4Utils {

    private static final String MODULE_NAME = "ebg-aqap-banks-ccb-cmp";

    private static final String ALGORITHM_NAME = "SM4";

    private static final String ALGORITHM_ECB_PADDING = "SM4/ECB/PKCS5Padding";

    static {
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * 生成128位SM4密钥
     */
    public static byte[] generateKey() throws NoSuchProviderException, NoSuchAlgorithmException {
        KeyGenerator kg = KeyGenerator.getInstance(ALGORITHM_NAME, BouncyCastleProvider.PROVIDER_NAME);
        kg.init(128);
        return kg.generateKey().getEncoded();
    }

    /**
     * SM4 ECB 加密（PKCS5/PKCS7填充）
     */
    public static byte[] encryptByEcb0(byte[] data, byte[] key) {
        try {
            return ecbCipher(Cipher.ENCRYPT_MODE, key).doFinal(data);
        } catch (GeneralSecurityException e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("SM4加密时出现异常。", "SM4Utils_0", MODULE_NAME), e);
        }
    }

    /**
     * SM4 ECB 解密（PKCS5/PKCS7填充）
     */
    public static byte[] decryptByEcb0(byte[] data, byte[] key) {
        try {
            return ecbCipher(Cipher.DECRYPT_MODE, key).doFinal(data);
        } catch (GeneralSecurityException e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("SM4解密时出现异常。", "SM4Utils_1", MODULE_NAME), e);
        }
    }

    private static Cipher ecbCipher(int mode, byte[] key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(ALGORITHM_ECB_PADDING, BouncyCastleProvider.PROVIDER_NAME);
        cipher.init(mode, new SecretKeySpec(key, ALGORITHM_NAME));
        return cipher;
    }
}
