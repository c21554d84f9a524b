package net.caldetra.mea.network;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust manager for public key pinning (used by RequestHelper when Const.enablePinning is set):
 * the server certificate must pass the usual checks of the system trust managers and its public key
 * must be the pinned one.
 */
public final class PubKeyManager implements X509TrustManager {

	/**
	 * the pinned public key of the backend: hex of the DER encoded (X.509 SubjectPublicKeyInfo) key;
	 * it has to be set to the backend's key before pinning is enabled
	 */
	private static final String PUB_KEY = "";

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		if (chain == null || chain.length == 0) {
			throw new CertificateException("checkServerTrusted: no server certificate");
		}

		// the customary checks of the system trust managers
		TrustManagerFactory tmf;
		try {
			tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
		} catch (GeneralSecurityException e) {
			throw new CertificateException("checkServerTrusted: no system trust manager", e);
		}
		for (TrustManager trustManager : tmf.getTrustManagers()) {
			if (trustManager instanceof X509TrustManager) {
				((X509TrustManager) trustManager).checkServerTrusted(chain, authType);
			}
		}

		// the public key of the server must be the pinned one
		String encoded = new BigInteger(1, chain[0].getPublicKey().getEncoded()).toString(16);
		if (!PUB_KEY.equalsIgnoreCase(encoded)) {
			throw new CertificateException("checkServerTrusted: unexpected public key " + encoded);
		}
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		throw new CertificateException("checkClientTrusted: client certificates are not trusted");
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];
	}
}
