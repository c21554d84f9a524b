// Stand-in for the device's Android Keystore (the "AndroidKeyStore" JCA provider that Android registers and
// Robolectric lacks): RSA key pairs made on request and kept in memory under their alias for the life of the JVM.
// As on the device, a private key stays inside the keystore: it is handed out as an opaque key that only the keystore's
// own RSA/OAEP cipher takes, whose MGF1 digest is SHA-1 unless the caller names another (Android's keystore default).
package device;

import java.math.BigInteger;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

public class AndroidKeyStoreProvider extends Provider {
    private static final Map<String, KeyPair> KEYS = new ConcurrentHashMap<>();

    public static synchronized void install() {
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new AndroidKeyStoreProvider());
        }
    }

    public AndroidKeyStoreProvider() {
        super("AndroidKeyStore", "1.0", "stand-in for the device keystore");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyPairGenerator.RSA", Generator.class.getName());
        put("Cipher.RSA/ECB/OAEPWithSHA-256AndMGF1Padding", OaepCipher.class.getName());
        put("Cipher.RSA/ECB/OAEPWithSHA-256AndMGF1Padding SupportedKeyClasses", KeystorePrivateKey.class.getName());
    }

    /** a private key held by the keystore: its material never leaves it */
    static class KeystorePrivateKey implements PrivateKey {
        private final PrivateKey key;

        KeystorePrivateKey(PrivateKey key) {
            this.key = key;
        }

        @Override public String getAlgorithm() { return key.getAlgorithm(); }
        @Override public String getFormat() { return null; }
        @Override public byte[] getEncoded() { return null; }
    }

    /** the keystore's RSA/OAEP cipher for its private keys */
    public static class OaepCipher extends CipherSpi {
        private Cipher cipher;

        private void init(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random) throws java.security.GeneralSecurityException {
            if (!(key instanceof KeystorePrivateKey)) {
                throw new java.security.InvalidKeyException("not a keystore key");
            }
            cipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
            cipher.init(opmode, ((KeystorePrivateKey) key).key, params != null ? params
                    : new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT), random);
        }

        @Override protected void engineInit(int opmode, Key key, SecureRandom random) throws java.security.InvalidKeyException {
            try { init(opmode, key, null, random); } catch (java.security.InvalidKeyException e) { throw e; } catch (java.security.GeneralSecurityException e) { throw new java.security.InvalidKeyException(e); }
        }
        @Override protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random) throws java.security.InvalidKeyException, java.security.InvalidAlgorithmParameterException {
            try { init(opmode, key, params, random); } catch (java.security.InvalidKeyException | java.security.InvalidAlgorithmParameterException e) { throw e; } catch (java.security.GeneralSecurityException e) { throw new java.security.InvalidKeyException(e); }
        }
        @Override protected void engineInit(int opmode, Key key, java.security.AlgorithmParameters params, SecureRandom random) throws java.security.InvalidKeyException, java.security.InvalidAlgorithmParameterException {
            try { engineInit(opmode, key, params == null ? null : params.getParameterSpec(OAEPParameterSpec.class), random); } catch (java.security.spec.InvalidParameterSpecException e) { throw new java.security.InvalidAlgorithmParameterException(e); }
        }
        @Override protected void engineSetMode(String mode) { }
        @Override protected void engineSetPadding(String padding) { }
        @Override protected int engineGetBlockSize() { return 0; }
        @Override protected int engineGetOutputSize(int inputLen) { return cipher.getOutputSize(inputLen); }
        @Override protected byte[] engineGetIV() { return null; }
        @Override protected java.security.AlgorithmParameters engineGetParameters() { return cipher.getParameters(); }
        @Override protected byte[] engineUpdate(byte[] input, int offset, int len) { return cipher.update(input, offset, len); }
        @Override protected int engineUpdate(byte[] input, int offset, int len, byte[] output, int outOffset) throws javax.crypto.ShortBufferException { return cipher.update(input, offset, len, output, outOffset); }
        @Override protected byte[] engineDoFinal(byte[] input, int offset, int len) throws javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException { return input == null ? cipher.doFinal() : cipher.doFinal(input, offset, len); }
        @Override protected int engineDoFinal(byte[] input, int offset, int len, byte[] output, int outOffset) throws javax.crypto.ShortBufferException, javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException { return input == null ? cipher.doFinal(output, outOffset) : cipher.doFinal(input, offset, len, output, outOffset); }
    }

    /** the certificate that carries a key pair's public key */
    static class KeyCertificate extends Certificate {
        private final PublicKey publicKey;

        KeyCertificate(PublicKey publicKey) {
            super("X.509");
            this.publicKey = publicKey;
        }

        /**
         * Returns the public key's own encoding, not the DER encoding of an X.509 certificate as
         * the device keystore's self-signed certificate gives.
         */
        @Override public byte[] getEncoded() { return publicKey.getEncoded(); }
        /**
         * Both verify methods accept any key without checking anything, unlike a real certificate,
         * which checks its signature.
         */
        @Override public void verify(PublicKey key) { }
        @Override public void verify(PublicKey key, String sigProvider) { }
        @Override public String toString() { return "KeyCertificate " + new BigInteger(1, getEncoded()).toString(16); }
        @Override public PublicKey getPublicKey() { return publicKey; }
    }

    public static class Generator extends KeyPairGeneratorSpi {
        private String alias;

        @Override
        public void initialize(int keysize, SecureRandom random) {
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) {
            try {
                // KeyGenParameterSpec and KeyPairGeneratorSpec both name the alias
                alias = (String) params.getClass().getMethod("getKeystoreAlias").invoke(params);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(e);
            }
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                // Every pair here is 2048-bit RSA whatever size the spec or initialize(int) asks
                // for, while the device keystore makes the size the spec names.
                generator.initialize(2048);
                KeyPair keyPair = generator.generateKeyPair();
                KEYS.put(alias, keyPair);
                return keyPair;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static class Store extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) { KeyPair pair = KEYS.get(alias); return pair == null ? null : new KeystorePrivateKey(pair.getPrivate()); }
        @Override public Certificate[] engineGetCertificateChain(String alias) { Certificate cert = engineGetCertificate(alias); return cert == null ? null : new Certificate[]{cert}; }
        @Override public Certificate engineGetCertificate(String alias) { KeyPair pair = KEYS.get(alias); return pair == null ? null : new KeyCertificate(pair.getPublic()); }
        /**
         * Gives the time of this call, not the time the entry was made as the device keystore
         * does.
         */
        @Override public Date engineGetCreationDate(String alias) { return KEYS.containsKey(alias) ? new Date() : null; }
        /**
         * Storing or importing keys fails in this stub, while the device keystore accepts imported
         * key entries.
         */
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        // Android's keystore hands out its entries without a password (getEntry(alias, null))
        @Override public java.security.KeyStore.Entry engineGetEntry(String alias, java.security.KeyStore.ProtectionParameter protParam) {
            KeyPair pair = KEYS.get(alias);
            return pair == null ? null : new java.security.KeyStore.PrivateKeyEntry(new KeystorePrivateKey(pair.getPrivate()), engineGetCertificateChain(alias));
        }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        @Override public int engineSize() { return KEYS.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        @Override public void engineStore(java.io.OutputStream stream, char[] password) { }
        @Override public void engineLoad(java.io.InputStream stream, char[] password) { }
    }
}
