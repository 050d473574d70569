/*
 * Provides SM2 signing, signature verification, encryption and decryption through Bouncy Castle on
 * the sm2p256v1 curve. The static initializer registers the Bouncy Castle provider and builds the
 * curve parameters that the hex key builders share. The byte-array overloads parse DER keys with
 * the "BC" KeyFactory, which only resolves after that registration. They then rebuild Bouncy
 * Castle key objects and delegate to the mode-taking encrypt or decrypt with C1C3C2 order. Checked
 * JCA failures are rethrown as service exceptions with localized messages looked up under
 * MODULE_NAME.
 */
package kd.ebg.aqap.banks.ccb.cmp.util;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPrivateKey;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECParameterSpec;
import org.bouncycastle.jce.spec.ECPrivateKeySpec;
import org.bouncycastle.jce.spec.ECPublicKeySpec;
import org.bouncycastle.util.encoders.Hex;

public class SM2Utils {

    /**
     * Resource scope passed to every ResManager.loadKDString call, so the message keys SM2Utils_0
     * to SM2Utils_13 resolve within this module.
     */
    private static final String MODULE_NAME = "ebg-aqap-banks-ccb-cmp";

    /**
     * sm2p256v1 curve parameters, set once in the static block and read by
     * getECPublicKeyByPublicKeyHex.
     */
    private static X9ECParameters x9ECParameters;

    /**
     * The sm2p256v1 parameters as a JCE ECParameterSpec, used to build keys from hex; the encrypt
     * and decrypt methods read parameters from the key instead.
     */
    private static ECParameterSpec sm2ParameterSpec;

    static
    {
        // Must run before any KeyFactory.getInstance("EC", "BC") call; without it those calls
        // throw NoSuchProviderException.
        Security.addProvider(new BouncyCastleProvider());
        x9ECParameters = GMNamedCurves.getByName("sm2p256v1");
        // Only curve, generator and order are passed, so the spec carries no cofactor or seed.
        sm2ParameterSpec = new ECParameterSpec(x9ECParameters.getCurve(),
                x9ECParameters.getG(), x9ECParameters.getN());
    }

    /**
     * @param privateKey 私钥
     * @param content    要签名内容
     * @return
     */
    public static byte[] sign(byte[] privateKey, byte[] content) {
        try {
            // privateKey must be PKCS#8 DER bytes; malformed bytes raise InvalidKeySpecException,
            // wrapped below with the same message as a missing provider.
            PKCS8EncodedKeySpec eks = new PKCS8EncodedKeySpec(privateKey);
            KeyFactory kf = KeyFactory.getInstance("EC", "BC");
            PrivateKey priKey = kf.generatePrivate(eks);
            // No SM2 user ID is set, so the provider's default ID is mixed into the SM3 digest;
            // verify uses the same default and must match.
            Signature signature = Signature.getInstance("SM3withSm2", new BouncyCastleProvider());
            signature.initSign(priKey);
            signature.update(content);
            return signature.sign();
        } catch (NoSuchProviderException e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("SM2签名时出现异常。", "SM2Utils_0", MODULE_NAME), e);
        } catch (InvalidKeySpecException e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("SM2签名时出现异常。", "SM2Utils_0", MODULE_NAME), e);
        } catch (NoSuchAlgorithmException e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("SM2签名时无此签名算法异常。", "SM2Utils_1", MODULE_NAME), e);
        } catch (SignatureException e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("SM2签名失败异常。", "SM2Utils_2", MODULE_NAME), e);
        } catch (InvalidKeyException e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("SM2签名失败异常。", "SM2Utils_2", MODULE_NAME), e);
        }
    }

    /**
     * @param publicKey 公钥
     * @param content   要验签内容
     * @param sign      签名
     * @return
     */
    public static boolean verify(byte[] publicKey, byte[] content, byte[] sign) {
        try {
            X509EncodedKeySpec eks = new X509EncodedKeySpec(publicKey);
            KeyFactory kf = KeyFactory.getInstance("EC", "BC");
            // The key bytes must be X.509 SubjectPublicKeyInfo DER.
            PublicKey ecpk = kf.generatePublic(eks);
            Signature signature = Signature.getInstance("SM3withSm2", new BouncyCastleProvider());
            signature.initVerify(ecpk);
            signature.update(content);
            // A signature that simply does not match returns false; a SignatureException, for
            // example from an unparsable signature, is wrapped and thrown instead.
            return signature.verify(sign);
        } catch (NoSuchAlgorithmException e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("SM2验签时无此算法异常。", "SM2Utils_3", MODULE_NAME), e);
        } catch (NoSuchProviderException e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("SM2验签时出现异常。", "SM2Utils_4", MODULE_NAME), e);
        } catch (InvalidKeySpecException e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("SM2验签时出现异常。", "SM2Utils_4", MODULE_NAME), e);
        } catch (SignatureException e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("SM2验签失败异常。", "SM2Utils_5", MODULE_NAME), e);
        } catch (InvalidKeyException e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("SM2验签时出现异常。", "SM2Utils_4", MODULE_NAME), e);
        }
    }

    /**
     * 将publicKey的16进制字符串转换为BCECPublicKey
     *
     * @param pubKeyHex
     * @return
     */
    public static BCECPublicKey getECPublicKeyByPublicKeyHex(String pubKeyHex) {

        // Keeps only the last 128 hex characters, so a 130-character uncompressed point "04" + X +
        // Y loses its two-character prefix and leaves X and Y.
        if (pubKeyHex.length() > 128) {
            pubKeyHex = pubKeyHex.substring(pubKeyHex.length() - 128);
        }
        // The first 64 hex characters (32 bytes) are X and the remainder is Y; input shorter than
        // 64 characters throws StringIndexOutOfBoundsException here.
        String stringX = pubKeyHex.substring(0, 64);
        String stringY = pubKeyHex.substring(stringX.length());
        BigInteger x = new BigInteger(stringX, 16);
        BigInteger y = new BigInteger(stringY, 16);
        // The point is placed on the fixed sm2p256v1 curve whatever curve the hex came from.
        ECPublicKeySpec ecPublicKeySpec = new ECPublicKeySpec(
                x9ECParameters.getCurve().createPoint(x, y),
                sm2ParameterSpec);
        return new BCECPublicKey("EC", ecPublicKeySpec, BouncyCastleProvider.CONFIGURATION);
    }


    /**
     * 加密
     *
     * @param publicKey 公钥
     * @param data      要加密的数据
     * @param modeType  1为C1C3C2,其他为C1C2C3
     * @return 加密后的密文
     */
    public static byte[] encrypt(BCECPublicKey publicKey, byte[] data, int modeType) {

        // modeType 1 selects C1C3C2 and every other value selects C1C2C3; decryption must use the
        // same order or the SM3 check fails.
        SM2Engine.Mode mode = SM2Engine.Mode.C1C3C2;
        if (modeType != 1) {
            mode = SM2Engine.Mode.C1C2C3;
        }
        // Domain parameters come from the key itself.
        ECParameterSpec ecParameterSpec = publicKey.getParameters();
        ECDomainParameters ecDomainParameters = new ECDomainParameters(ecParameterSpec.getCurve(),
                ecParameterSpec.getG(), ecParameterSpec.getN());
        ECPublicKeyParameters ecPublicKeyParameters = new ECPublicKeyParameters(publicKey.getQ(), ecDomainParameters);
        SM2Engine sm2Engine = new SM2Engine(mode);
        // A fresh SecureRandom supplies the ephemeral key, so encrypting the same data twice gives
        // different ciphertexts.
        sm2Engine.init(true, new ParametersWithRandom(ecPublicKeyParameters, new SecureRandom()));
        try {
            // Output is C1, a 65-byte uncompressed point, plus a 32-byte SM3 hash C3 and
            // ciphertext C2 as long as data; for example 16 bytes of data give 113 bytes.
            return sm2Engine.processBlock(data, 0, data.length);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("SM2加密时出现异常。", "SM2Utils_6", MODULE_NAME), e);
        }
    }

    /**
     * 加密
     *
     * @param publicKey 公钥
     * @param data      要加密的数据
     * @return 加密后的密文
     */
    public static byte[] encrypt(byte[] publicKey, byte[] data) {
        try {
            KeyFactory kf = KeyFactory.getInstance("EC", "BC");
            // Parses an X.509 DER public key, then re-encodes its point uncompressed as "04" + X +
            // Y, 65 bytes.
            PublicKey pk = kf.generatePublic(new X509EncodedKeySpec(publicKey));
            byte[] pkBytes = ((BCECPublicKey) pk).getQ().getEncoded(false);
            // The 130-character hex is trimmed to 128 by the helper and rebuilt on sm2p256v1; this
            // overload always uses C1C3C2.
            return SM2Utils.encrypt(SM2Utils.getECPublicKeyByPublicKeyHex(Hex.toHexString(pkBytes)),data, 1);
        } catch (NoSuchAlgorithmException e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("SM2公钥加密无此算法异常。", "SM2Utils_7", MODULE_NAME), e);
        } catch (NoSuchProviderException e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("SM2公钥加密时无提供者异常。", "SM2Utils_8", MODULE_NAME), e);
        } catch (InvalidKeySpecException e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("SM2公钥加密时无效key异常。", "SM2Utils_9", MODULE_NAME), e);
        }
    }


    public static BCECPrivateKey getBCECPrivateKeyByPrivateKeyHex(String privateKeyHex) {
        // The hex scalar is read as a positive number with no range check against the curve order;
        // leading zeros make no difference.
        BigInteger d = new BigInteger(privateKeyHex, 16);
        ECPrivateKeySpec ecPrivateKeySpec = new ECPrivateKeySpec(d, sm2ParameterSpec);
        // Built on the static sm2p256v1 parameters, so d must belong to that curve.
        return new BCECPrivateKey("EC", ecPrivateKeySpec, BouncyCastleProvider.CONFIGURATION);
    }

    /**
     * 解密
     *
     * @param privateKey 私钥
     * @param cipherData 密文数据
     * @param modeType   1为C1C3C2,其他为C1C2C3
     * @return
     */
    public static byte[] decrypt(BCECPrivateKey privateKey, byte[] cipherData, int modeType) {

        // Mirrors encrypt: 1 means C1C3C2 and any other value means C1C2C3.
        SM2Engine.Mode mode = SM2Engine.Mode.C1C3C2;
        if (modeType != 1) {
            mode = SM2Engine.Mode.C1C2C3;
        }
        ECParameterSpec ecParameterSpec = privateKey.getParameters();
        ECDomainParameters ecDomainParameters = new ECDomainParameters(ecParameterSpec.getCurve(),
                ecParameterSpec.getG(), ecParameterSpec.getN());
        ECPrivateKeyParameters ecPrivateKeyParameters = new ECPrivateKeyParameters(privateKey.getD(), ecDomainParameters);
        SM2Engine sm2Engine = new SM2Engine(mode);
        // Decryption needs no random source, so the private key parameters are passed directly.
        sm2Engine.init(false, ecPrivateKeyParameters);
        try {
            // If the recomputed SM3 hash does not match C3, or the mode or key is wrong, the
            // engine throws and the catch below wraps it.
            return sm2Engine.processBlock(cipherData, 0, cipherData.length);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("SM2解密时出现异常。", "SM2Utils_10", MODULE_NAME), e);
        }
    }

    /**
     * 解密
     *
     * @param privateKey 私钥
     * @param cipherData 密文数据
     * @return
     */
    public static byte[] decrypt(byte[] privateKey, byte[] cipherData) {
        try {
            KeyFactory kf = KeyFactory.getInstance("EC", "BC");
            // privateKey must be PKCS#8 DER bytes.
            PrivateKey pk = kf.generatePrivate(new PKCS8EncodedKeySpec(privateKey));
            // d is re-encoded as hex and parsed back onto sm2p256v1; toString(16) drops leading
            // zeros, which the parse tolerates. Always decrypts as C1C3C2, matching the byte-array
            // encrypt.
            return SM2Utils.decrypt(SM2Utils.getBCECPrivateKeyByPrivateKeyHex(((BCECPrivateKey) pk).getD().toString(16)),cipherData, 1);
        } catch (NoSuchAlgorithmException e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("SM2公钥解密无此算法异常。", "SM2Utils_11", MODULE_NAME), e);
        } catch (NoSuchProviderException e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("SM2公钥解密时无提供者异常。", "SM2Utils_12", MODULE_NAME), e);
        } catch (InvalidKeySpecException e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("SM2公钥解密时无效key异常。", "SM2Utils_13", MODULE_NAME), e);
        }
    }
}
