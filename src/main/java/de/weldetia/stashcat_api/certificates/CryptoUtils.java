/*
 * Static helpers wrap JCA and the SpongyCastle provider for RSA and AES key generation, PEM import
 * and export of keys and certificates, hashing, AES-CBC and RSA-OAEP encryption, and RSA signature
 * checks. The string-level methods hex-decode their inputs and call the byte-level encryptAes,
 * encryptAesRandomIv or decryptAes with a 256-bit key size, then hex-encode the result. The
 * hashed-passphrase variants build a key by hashing the passphrase with sha512Hex and using the
 * ASCII bytes of the first 32 hex characters. Checked failures are logged and reported as null, an
 * empty string or false instead of being thrown, so callers must check return values.
 */
package de.weldetia.stashcat_api.certificates;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import de.jalvirio.stashcat.stashlog.StashLogger;

import org.spongycastle.asn1.pkcs.PrivateKeyInfo;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.crypto.DataLengthException;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.openssl.PEMKeyPair;
import org.spongycastle.openssl.PEMParser;
import org.spongycastle.openssl.PKCS8Generator;
import org.spongycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.spongycastle.openssl.jcajce.JcaPEMWriter;
import org.spongycastle.openssl.jcajce.JcaPKCS8Generator;
import org.spongycastle.operator.InputDecryptorProvider;
import org.spongycastle.operator.OperatorCreationException;
import org.spongycastle.operator.OutputEncryptor;
import org.spongycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.spongycastle.pkcs.PKCSException;
import org.spongycastle.pkcs.jcajce.JcePKCSPBEInputDecryptorProviderBuilder;
import org.spongycastle.pkcs.jcajce.JcePKCSPBEOutputEncryptorBuilder;
import org.spongycastle.util.encoders.DecoderException;
import org.spongycastle.util.encoders.Hex;
import org.spongycastle.util.io.pem.PemObject;

/**
 * Contains methods to handle cryptography
 *
 */
public abstract class CryptoUtils {
    private static String logTag = "CryptoUtils";

    /**
     * Passphrase used by both encryptWithDefaultPassphrase and decryptWithDefaultPassphrase; both
     * hash it the same way, so output of one decrypts with the other.
     */
    private static String defaultPassphrase = "12345678";

    static {
        // Registers the SpongyCastle provider once, when the class loads; the setProvider("SC")
        // lookups below fail without it.
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * Returns a fresh RSA key pair of keySize bits, or null when no provider offers RSA.
     */
    public static KeyPair generateRsaKeyPair(int keySize) {
        KeyPairGenerator kpg;
        try {
            kpg = KeyPairGenerator.getInstance("RSA");
            kpg.initialize(keySize);
            return kpg.generateKeyPair();

        } catch (NoSuchAlgorithmException e) {
            StashLogger.error(logTag, "generateKeyPair: ", e);
        }

        return null;
    }

    /**
     * Returns a random AES key of keySize bits, or null when AES is unavailable; with 256 its
     * encoding is the 32 raw bytes that encryptAes and decryptAes require for keySize 256.
     */
    public static SecretKey generateAesKey(int keySize) {
        KeyGenerator kpg;
        try {
            kpg = KeyGenerator.getInstance("AES");
            kpg.init(keySize);
            return kpg.generateKey();

        } catch (NoSuchAlgorithmException e) {
            StashLogger.error(logTag, "generateAESKey: ", e);
        }

        return null;
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns the 64-byte digest as
     * 128 lowercase hex characters, or an empty string if SHA-512 is unavailable.
     */
    public static String sha512Hex(String data) {
        String result = "";

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-512");
            md.update(data.getBytes());
            byte byteData[] = md.digest();

            result = Hex.toHexString(byteData);
        } catch (NoSuchAlgorithmException e) {
            StashLogger.error(logTag, "decryptKey: NoSuchAlgorithmException exception");
        }

        return result;
    }

    /**
     * Works like sha512Hex but with MD5, giving 32 hex characters.
     */
    public static String md5Hex(String data) {
        String result = "";

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(data.getBytes());
            byte byteData[] = md.digest();

            result = Hex.toHexString(byteData);
        } catch (NoSuchAlgorithmException e) {
            StashLogger.error(logTag, "decryptKey: NoSuchAlgorithmException exception");
        }

        return result;
    }

    /**
     * Plain substring test, so it also matches headers such as "RSA PRIVATE KEY" or "ENCRYPTED
     * PRIVATE KEY"; a null key throws NullPointerException.
     */
    public static boolean isPemKey(String key) {
        return key.contains("PRIVATE KEY") || key.contains("PUBLIC KEY");
    }

    /**
     * Rebuilds the public key from the modulus and public exponent stored in an RSA CRT private
     * key; any other PrivateKey type makes the cast throw ClassCastException, and a failing
     * KeyFactory yields null.
     */
    public static PublicKey derivePublicKey(PrivateKey privateKey) {
        RSAPrivateCrtKey rsaPrivateCrtKey = (RSAPrivateCrtKey) privateKey;
        RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(rsaPrivateCrtKey.getModulus(),
                rsaPrivateCrtKey.getPublicExponent());

        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(publicKeySpec);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            StashLogger.warn(logTag, "getPublicKeyFromPrivateKey: ", e);
        }

        return null;
    }

    /**
     * Unencrypted export: the empty secret selects the plain "PRIVATE KEY" branch for private
     * keys.
     */
    public static String exportKeyToPem(Key key, keyTypes type) {
        return exportKeyToPem(key, type, "");
    }

    /**
     * Without a secret, the key's own encoding is wrapped under a "PRIVATE KEY" or "PUBLIC KEY"
     * header; with a secret, a private key is written as encrypted PKCS#8 using password-based
     * AES-256-CBC. A null key, the aesKey type or a writer failure yields an empty string.
     */
    public static String exportKeyToPem(Key key, keyTypes type, String secret) {
        if (key == null)
            return "";

        StringWriter stringWriter = new StringWriter();
        JcaPEMWriter pemWriter = new JcaPEMWriter(stringWriter);
        try {
            PemObject pemObject = null;
            String name = "";

            switch (type) {
                case privateKey:
                    // An empty secret leaves pemObject null, so the plain wrapping below is used.
                    if (secret.isEmpty()) {
                        name = "PRIVATE KEY";
                        break;
                    }
                    JcePKCSPBEOutputEncryptorBuilder jceOpenSSLPKCS8EncryptorBuilder = new JcePKCSPBEOutputEncryptorBuilder(PKCS8Generator.AES_256_CBC).setProvider("SC");
                    OutputEncryptor oe = jceOpenSSLPKCS8EncryptorBuilder.build(secret.toCharArray());
                    // The generator builds the complete encrypted PEM object including its header,
                    // so the plain wrapping below is skipped.
                    PKCS8Generator gen = new JcaPKCS8Generator((PrivateKey) key, oe);
                    pemObject = gen.generate();
                    break;
                case publicKey:
                    name = "PUBLIC KEY";
                    break;
                default:
                    return "";
            }

            if (pemObject == null) {
                pemObject = new PemObject(name, key.getEncoded());
            }
            pemWriter.writeObject(pemObject);
            // Closing flushes the writer's buffer into stringWriter; reading it before this could
            // give partial or empty text.
            pemWriter.close();
        } catch (IOException | OperatorCreationException e) {
            StashLogger.error(logTag, "exportKeyToPem: ", e);
            return "";
        }

        return stringWriter.toString();
    }

    /**
     * Import without a passphrase, for unencrypted PEM keys.
     */
    public static Key importKeyFromPem(String pem, keyTypes type) {
        return importKeyFromPem(pem, type, "");
    }

    /**
     * Parses the first PEM object and converts it with the "SC" provider; returns null for null or
     * empty input, for the aesKey type, on read errors, and when an encrypted key cannot be
     * decrypted with secret.
     */
    public static Key importKeyFromPem(String pem, keyTypes type, String secret) {

        if (pem == null || pem.isEmpty()) {
            return null;
        }

        StringReader stringReader = new StringReader(pem);
        PEMParser pemParser = new PEMParser(stringReader);
        try {
            Object parseObject = pemParser.readObject();
            JcaPEMKeyConverter converter = new JcaPEMKeyConverter().setProvider("SC");

            switch (type) {
                case privateKey:
                    PrivateKeyInfo privateKeyInfo;
                    // Three private-key forms are accepted: encrypted PKCS#8, a key pair such as a
                    // traditional "RSA PRIVATE KEY" block of which only the private half is used,
                    // and unencrypted PKCS#8.
                    if (parseObject instanceof PKCS8EncryptedPrivateKeyInfo) {
                        PKCS8EncryptedPrivateKeyInfo pkcs8EncryptedPrivateKeyInfo = (PKCS8EncryptedPrivateKeyInfo) parseObject;
                        InputDecryptorProvider decryptorProvider = new JcePKCSPBEInputDecryptorProviderBuilder().setProvider("SC").build(secret.toCharArray());
                        privateKeyInfo = pkcs8EncryptedPrivateKeyInfo.decryptPrivateKeyInfo(decryptorProvider);
                    } else if (parseObject instanceof PEMKeyPair) {
                        privateKeyInfo = ((PEMKeyPair) parseObject).getPrivateKeyInfo();
                    } else {
                        // Any other parsed type makes this cast throw ClassCastException, which is
                        // not caught here.
                        privateKeyInfo = (PrivateKeyInfo) parseObject;
                    }
                    return converter.getPrivateKey(privateKeyInfo);
                case publicKey:
                    // A public key must parse as SubjectPublicKeyInfo, the "PUBLIC KEY" form;
                    // other types throw ClassCastException.
                    SubjectPublicKeyInfo subjectPublicKeyInfo = (SubjectPublicKeyInfo) parseObject;
                    return converter.getPublicKey(subjectPublicKeyInfo);
            }
        } catch (IOException e) {
            StashLogger.error(logTag, "importKeyFromPEM: ", e);
        } catch (PKCSException e) {
            StashLogger.warn(logTag, "importKeyFromPEM: PKCSException, maybe the wrong key?");
        }

        return null;
    }

    /**
     * Parses an X.509 certificate from its text in the platform default charset; returns null for
     * null input or when the factory rejects the data.
     */
    public static Certificate importCertificateFromPem(String x509Certificate) {
        if (x509Certificate == null) {
            return null;
        }

        InputStream is = null;
        try {
            is = new ByteArrayInputStream(x509Certificate.getBytes());
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            return cf.generateCertificate(is);
        } catch (CertificateException e) {
            StashLogger.error(logTag, "importKeyFromPEM: ", e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    StashLogger.error(logTag, "importCertificateFromPEM: failed To close the Stream", e);
                }
            }
        }

        return null;
    }

    /**
     * @param plainText  the plainText to encrypt
     * @param passPhrase the passphrase to encrypt this
     * @return String[2] with 0. the encrypted text and 1. the IV
     */
    private static String[] encryptWithHashedPassphrase(String plainText, String passPhrase)
    {
        // The full 128-character SHA-512 hex is passed on, but encryptAesRandomIv keeps only its
        // first 32 bytes as the AES-256 key, which matches the 32-character truncation in
        // decryptWithHashedPassphrase.
        return encryptWithPassphrase(plainText, sha512Hex(passPhrase));
    }

    /**
     * The passphrase's bytes serve directly as the AES-256 key and only the first 32 are used;
     * fewer than 32 bytes make the SecretKeySpec constructor throw IllegalArgumentException.
     * Returns {ciphertext hex, random IV hex}, or null for an empty passphrase or a failed
     * encryption.
     */
    public static String[] encryptWithPassphrase(String plainText, String passPhrase) {
        if (passPhrase.equals("")) {
            return null;
        }
        byte[][] encryptedString = encryptAesRandomIv(plainText.getBytes(), passPhrase.getBytes(), 256);
        if (encryptedString != null) {
            byte[] encrypted = encryptedString[0];
            byte[] iv = encryptedString[1];
            return new String[]{Hex.toHexString(encrypted), Hex.toHexString(iv)};
        }

        return null;
    }

    /**
     * The result can be reversed with decryptWithDefaultPassphrase(result[0], result[1]).
     */
    public static String[] encryptWithDefaultPassphrase(String plainText) {
        return encryptWithHashedPassphrase(plainText, defaultPassphrase);
    }

    /**
     * The key hex must decode to exactly 32 bytes (64 hex characters) and the IV to the 16-byte
     * AES block size; otherwise encryptAes yields null and an empty string is returned. Malformed
     * hex throws DecoderException from Hex.decode.
     */
    public static String encryptAesHex(String plainText, String keyHex, String ivHex) {

        byte[] encrypted = encryptAes(plainText.getBytes(), Hex.decode(keyHex), Hex.decode(ivHex),
                256);
        if (encrypted != null) {
            return Hex.toHexString(encrypted);
        }

        return "";
    }

    /**
     * Works like encryptWithPassphrase but takes the key as hex; the cipher picks the random IV
     * returned as the second element.
     */
    public static String[] encryptWithRandomIvHex(String plainText, String keyHex) {
        byte[][] encryptedString = encryptAesRandomIv(plainText.getBytes(), Hex.decode(keyHex), 256);
        if (encryptedString != null) {
            byte[] encrypted = encryptedString[0];
            byte[] iv = encryptedString[1];
            return new String[]{Hex.toHexString(encrypted), Hex.toHexString(iv)};
        }

        return null;
    }

    /**
     * Encrypts with AES-CBC and PKCS#7 padding under the given IV, so the output is the message
     * length rounded up to the next multiple of 16, always adding at least one byte: 20 bytes give
     * 32, and 16 bytes also give 32.
     */
    private static byte[] encryptAes(byte[] message, byte[] rawKey, byte[] iv, int keySize) {
        // A size not divisible by 8 is only logged; the integer division below rounds it down.
        if (keySize%8 > 0) {
            StashLogger.error(logTag, "encryptBytes: invalid key size");
        }

        int keySizeBytes = keySize /8;
        // Unlike encryptAesRandomIv, the key length must equal keySize/8 exactly: 256 requires 32
        // bytes.
        if (keySizeBytes != rawKey.length) {
            StashLogger.error(logTag, "invalidKeySize");
            return null;
        }

        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            SecretKey skeySpec = new SecretKeySpec(rawKey, 0, keySizeBytes, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv));

            return cipher.doFinal(message);
        } catch (NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | NoSuchAlgorithmException | InvalidAlgorithmParameterException e) {
            StashLogger.error(logTag, "encryptBytes: ", e);
        } catch (BadPaddingException e) {
            StashLogger.error(logTag, "encryptBytes: BadPaddingException");
        }

        return null;
    }

    /**
     * Initialising without an IV lets the cipher generate a random one; returns {ciphertext, iv},
     * or null on failure. The key may be longer than keySize/8 bytes, in which case only the first
     * keySize/8 bytes are used.
     */
    public static byte[][] encryptAesRandomIv(byte[] message, byte[] rawKey, int keySize) {
        if (keySize%8 > 0) {
            StashLogger.error(logTag, "encryptBytes: invalid key size");
        }

        int keySizeBytes = keySize /8;

        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            SecretKey skeySpec = new SecretKeySpec(rawKey, 0, keySizeBytes, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);


            // getIV is read from the same initialised cipher, so the returned IV is the one the
            // ciphertext was made with.
            return new byte[][]{cipher.doFinal(message), cipher.getIV()};
        } catch (NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | NoSuchAlgorithmException e) {
            StashLogger.error(logTag, "encryptBytes: ", e);
        } catch (BadPaddingException e) {
            StashLogger.error(logTag, "encryptBytes: BadPaddingException");
        }

        return null;
    }

    /**
     * Inverse of encryptAes with the same key-length rule; ciphertext whose length is not a
     * multiple of 16 or a wrong key usually ends in an exception that is logged and turned into
     * null.
     */
    public static byte[] decryptAes(byte[] encryptedData, byte[] rawKey, byte[] iv, int keySize) {
        if (keySize%8 > 0) {
            StashLogger.error(logTag, "decryptBytes: invalid key size");
        }

        int keySizeBytes = keySize /8;
        if (keySizeBytes != rawKey.length) {
            StashLogger.error(logTag, "invalidKeySize");
            return null;
        }

        try {
            IvParameterSpec iv_spec = new IvParameterSpec(iv);

            SecretKeySpec skeySpec = new SecretKeySpec(rawKey, 0, keySizeBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv_spec);

            return cipher.doFinal(encryptedData);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | InvalidAlgorithmParameterException e) {
            StashLogger.error(logTag, "decryptBytes: ", e);
        } catch (BadPaddingException e) {
            StashLogger.error(logTag, "decryptBytes: BadPaddingException");
        }

        return null;
    }

    /**
     * RSA-OAEP with SHA-1 limits the input to the key size in bytes minus 42, for example 214
     * bytes for a 2048-bit key; larger input fails and null is returned.
     */
    public static byte[] encryptRsa(byte[] dataToEncrypt, PublicKey publicKey) {

        try {
            Cipher cipher = Cipher.getInstance("RSA/NONE/OAEPWithSHA1AndMGF1Padding");
            // Cipher.PUBLIC_KEY has the same value, 1, as Cipher.ENCRYPT_MODE, so the cipher is
            // initialised for encryption.
            cipher.init(Cipher.PUBLIC_KEY, publicKey);

            return cipher.doFinal(dataToEncrypt);
        } catch (NoSuchPaddingException | InvalidKeyException | NoSuchAlgorithmException | IllegalBlockSizeException e) {
            StashLogger.error(logTag, "encryptBytesRSA: ", e);
        } catch (BadPaddingException e) {
            StashLogger.error(logTag, "encryptBytesRSA: BadPaddingException");
        } catch (Exception e) {
            StashLogger.error(logTag, "encryptBytesRSA: ", e);
            if ("release".equals("debug")) {
                StashLogger.error(logTag, "unencryptedDAta: " + new String(Hex.encode(dataToEncrypt)));
            }
        }
        return null;
    }

    /**
     * Reverses encryptRsa with the matching private key; every exception, including provider
     * runtime errors for input of the wrong length, is logged and turned into null.
     */
    public static byte[] decryptRsa(byte[] dataToDecrypt, PrivateKey privateKey) {

        try {
            Cipher cipher = Cipher.getInstance("RSA/NONE/OAEPWithSHA1AndMGF1Padding");
            // Cipher.PRIVATE_KEY has the same value, 2, as Cipher.DECRYPT_MODE, so this
            // initialises decryption.
            cipher.init(Cipher.PRIVATE_KEY, privateKey);

            return cipher.doFinal(dataToDecrypt);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | DataLengthException | ArrayIndexOutOfBoundsException e) {
            StashLogger.error(logTag, "decryptBytesRSA: ", e);
        } catch (BadPaddingException e) {
            StashLogger.error(logTag, "decryptBytesRSA: BadPaddingException");
        } catch (Exception e) {
            StashLogger.error(logTag, "decryptBytesRSA: ", e);
            if ("release".equals("debug")) {
                StashLogger.error(logTag, "encryptedDAta: " + new String(Hex.encode(dataToDecrypt)));
            }
        }

        return null;
    }

    /**
     * Returns null for an empty key or IV, for the IV text "null", and when decryption fails;
     * input that is not valid hex comes back unchanged, as if it were plaintext.
     */
    public static String decryptAesHex(String encryptedMessage, String keyHex, String ivHex) {
        if (ivHex.equals("") || keyHex.equals("") || ivHex.equals("null")) {
            return null;
        }

        String originalMessage = encryptedMessage;
        try {

            // Odd-length hex gets a trailing 0 so it decodes into whole bytes, e.g. "abc" becomes
            // "abc0", the bytes 0xab 0xc0.
            if (encryptedMessage.length() % 2 > 0) {
                encryptedMessage += "0";
            }

            // decode the hex input in chunks of at most 60000 characters
            int step = 60000;
            int stepDif;
            int last = 0;
            int messageLength = encryptedMessage.length();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The step is even, so every chunk ends on a byte boundary; a 130002-character message
            // decodes as 60000, 60000 and then 10002 characters, with step shrunk to the
            // remainder.
            while (last < messageLength) {
                stepDif = messageLength - last;
                if (stepDif < step) {
                    step = stepDif;
                }
                int cursor = last + step;
                String textPart = encryptedMessage.substring(last, cursor);

                bos.write(Hex.decode(textPart));
                last = cursor;
            }

            // A DecoderException from the key or IV hex also reaches the catch below and returns
            // the message unchanged.
            byte[] result = decryptAes(bos.toByteArray(), Hex.decode(keyHex), Hex.decode(ivHex), 256);
            if (result != null) {
                return new String(result);
            }
        } catch (DecoderException e) {
            StashLogger.warn(logTag, "decryptString - decoder Exception, is the string maybe not encrypted: ", e);
            // Returns the text as received, without the padding digit added above.
            return originalMessage;
        } catch (IOException e) {
            StashLogger.error(logTag, "decryptString: ", e);
        }

        return null;
    }

    /**
     * Counterpart of encryptWithDefaultPassphrase.
     */
    public static String decryptWithDefaultPassphrase(String encrypted, String iv) {
        return decryptWithHashedPassphrase(encrypted, defaultPassphrase, iv);
    }

    /**
     * Keeps the first 32 characters of the 128-character SHA-512 hex, whose ASCII bytes form the
     * 32-byte AES-256 key, the same key encryptWithHashedPassphrase uses. A shorter key only
     * occurs when sha512Hex returns an empty string, and decryptWithRawKey then returns an empty
     * string.
     */
    public static String decryptWithHashedPassphrase(String encrypted, String passphrase, String iv) {
        String key = sha512Hex(passphrase);
        return decryptWithRawKey(encrypted, key.length() > 32 ? key.substring(0, 32) : key, iv);
    }

    /**
     * The key string's bytes are used as the key, so they must be exactly 32; returns an empty
     * string, not null as decryptAesHex does, for a null or empty key, bad hex or failed
     * decryption.
     */
    public static String decryptWithRawKey(String encrypted, String rawKey, String iv) {
        if (rawKey != null && !rawKey.equals("")) {
            try {
                byte[] result =
                        decryptAes(Hex.decode(encrypted), rawKey.getBytes(), Hex.decode(iv), 256);
                if (result != null) {
                    return new String(result);
                }
            } catch (DecoderException e) {
                StashLogger.error(logTag, "decryptKeyWithSha: ", e);
            }
        }
        return "";
    }

    /**
     * Checks a PKCS#1 v1.5 RSA signature over the SHA-256 of the data's default-charset bytes,
     * given as hex; any failure, including malformed hex, yields false.
     */
    public static boolean verifySignature(String data, String signature, PublicKey publicKey) {
        try {
            Signature sig = Signature.getInstance("SHA256withRSA");
            sig.initVerify(publicKey);
            sig.update(data.getBytes());
            return sig.verify(Hex.decode(signature));
        } catch (DecoderException e) {
            StashLogger.error(logTag, "verifySignature", e);
        } catch (NoSuchAlgorithmException e) {
            StashLogger.error(logTag, "verifySignature", e);
        } catch (InvalidKeyException e) {
            StashLogger.error(logTag, "verifySignature", e);
        } catch (SignatureException e) {
            StashLogger.error(logTag, "verifySignature", e);
        }
        return false;
    }

    /**
     * Selects the key kind for PEM import and export; for aesKey, export returns an empty string
     * and import returns null.
     */
    public enum keyTypes {
        privateKey,
        publicKey,
        aesKey
    }
}
