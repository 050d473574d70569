/*
 * Checks the message crypto in both directions with the key files kept in the shared temporary
 * folder. A request built from the host settings must open with the bank's private key and the
 * enterprise's public key. A reply built with the reverse pair must open through the default path.
 * The test also expects three more outcomes: a swapped SignInf is refused, a C-API-Status other
 * than 00 raises its code and text, and a reply without an encrypted body comes back unchanged.
 */
package kd.ebg.aqap.banks.ccb.cmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import kd.ebg.aqap.banks.ccb.cmp.util.CcbCmpCryptoUtil;
import kd.ebg.aqap.banks.ccb.cmp.util.CcbCmpRequestUtil;
import kd.ebg.egf.common.exception.EBServiceException;

/** The message crypto every job rests on; the host context holds the enterprise's uploaded keys. */
class CcbCmpRequestUtilTest extends GatewayTestBase {
    /**
     * A T0303 request with an empty body, so each test can compare the decrypted text with plain
     * string equality.
     */
    static final String PLAIN = CcbCmpRequestUtil.buildPlainRequest("T0303", new JSONObject());

    /**
     * Each key file holds Base64 text, read with the platform default charset and decoded whole.
     */
    static byte[] key(String file) throws Exception {
        return CcbCmpCryptoUtil.base64Decode(new String(Files.readAllBytes(keys.resolve(file))));
    }

    @Test
    void requestDecryptsAndVerifiesWithTheBanksKeys() throws Exception {
        String request = CcbCmpRequestUtil.buildEncryptedRequest(PLAIN);
        assertEquals(PLAIN, CcbCmpRequestUtil.decryptResponse(request, key("bank-private.key"), key("enterprise-public.key")));
    }

    @Test
    void responseSignedByTheBankDecryptsAndAForeignSignInfIsRefused() throws Exception {
        // Here the enterprise's public key and the bank's private key are passed, so the message
        // takes the bank's side. The keyless decryptResponse must then open it with the keys named
        // in the host settings.
        String response = CcbCmpRequestUtil.buildEncryptedRequest(PLAIN, "T1", key("enterprise-public.key"), key("bank-private.key"));
        assertEquals(PLAIN, CcbCmpRequestUtil.decryptResponse(response));

        JSONObject forged = JSONObject.parseObject(response);
        // This SignInf comes from a second encryption of the same text under the same keys. It is
        // expected not to verify against the first message, so a signature is bound to its own
        // message, not just to the bank's key.
        forged.put("SignInf", JSONObject.parseObject(CcbCmpRequestUtil.buildEncryptedRequest(PLAIN, "T1",
                key("enterprise-public.key"), key("bank-private.key"))).getString("SignInf"));
        EBServiceException e = assertThrows(EBServiceException.class, () -> CcbCmpRequestUtil.decryptResponse(forged.toJSONString()));
        assertTrue(e.getMessage().contains("signature"));
    }

    @Test
    void apiStatusOtherThan00RaisesItsCodeAndDescription() {
        // Status 01 with an empty body: the failure is expected to come from the status fields
        // alone.
        EBServiceException e = assertThrows(EBServiceException.class, () -> CcbCmpRequestUtil.decryptResponse(
                "{\"C-API-Status\":\"01\",\"C-Response-Code\":\"SEC001\",\"C-Response-Desc\":\"bad sign\",\"C-Response-Body\":\"\"}"));
        assertTrue(e.getMessage().contains("SEC001") && e.getMessage().contains("bad sign"));
    }

    @Test
    void replyWithoutBsnDataPassesThrough() {
        // A reply with no encrypted fields is expected back character for character, not
        // re-serialized.
        assertEquals("{\"ResultCode\":\"0000\"}", CcbCmpRequestUtil.decryptResponse("{\"ResultCode\":\"0000\"}"));
    }
}
