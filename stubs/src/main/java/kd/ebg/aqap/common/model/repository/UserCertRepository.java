/* Stand-in for the host framework's certificate store: uploads are kept in memory, unencrypted. */
package kd.ebg.aqap.common.model.repository;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.ebg.aqap.common.model.CertInfo;

public class UserCertRepository {
    private final Map<String, CertInfo> certs = new ConcurrentHashMap<>();

    public void upload(String bankConfigID, String bankLoginID, String customID, String fileContent) {
        String key = bankConfigID + '|' + bankLoginID + '|' + customID;
        certs.put(key, new CertInfo(key, customID, fileContent));
    }

    public CertInfo findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID(String bankConfigID, String bankLoginID,
            String customID) {
        return certs.get(bankConfigID + '|' + bankLoginID + '|' + customID);
    }
}
