/*
 * Part of the core stand-in (see Core): the accounts the server knows, and the own account of
 * the install, stored as the app stores it at the end of its own registration.
 */
package standin.core;

import java.lang.reflect.Method;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import android.content.Context;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

import de.cytelin.secom.basic.function.PhonenumberFunction;

public final class Accounts {

    /** Numbers with an account on the server, in the 16-digit form the core uses. */
    private static final Set<String> known = ConcurrentHashMap.newKeySet();
    private static final Map<String, String> certificates = new HashMap<>();

    private Accounts() {}

    /** The 16-digit form of a number written as "+49 170 ..." or "0049170...". */
    public static String normalize(String number) {
        return PhonenumberFunction.parsePhonenumber(number.replace(" ", ""));
    }

    /**
     * Stands for a finished registration of the number: the app's registration ends by saving
     * the user this way (LoginActivity: SeComPrefs.saveRegisteredUser); the server knows it then.
     */
    public static void register(Context context, String number) {
        String username = normalize(number);
        try {
            Method save = Class.forName("de.cytelin.secom.SeComPrefs")
                    .getDeclaredMethod("saveRegisteredUser", Context.class, String.class);
            save.setAccessible(true);
            save.invoke(null, context, username);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        known.add(username);
    }

    /** Makes the number one the server knows as an account. */
    public static void addServerUser(String number) {
        known.add(normalize(number));
    }

    /** The server forgets the number's account. */
    static void drop(String number) {
        known.remove(normalize(number));
    }

    static boolean isKnown(String number) {
        try {
            return known.contains(normalize(number));
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** The account's certificate as the server hands it out: self-signed, made once per number. */
    static synchronized String certificate(String number) {
        return certificates.computeIfAbsent(normalize(number), n -> {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
                generator.initialize(256);
                KeyPair pair = generator.generateKeyPair();
                long now = System.currentTimeMillis();
                V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
                tbs.setSerialNumber(new ASN1Integer(now));
                tbs.setIssuer(new X500Name("CN=" + n));
                tbs.setSubject(new X500Name("CN=" + n));
                tbs.setStartDate(new Time(new Date(now - 86400000L)));
                tbs.setEndDate(new Time(new Date(now + 365 * 86400000L)));
                tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(pair.getPublic().getEncoded()));
                AlgorithmIdentifier algorithm = new AlgorithmIdentifier(X9ObjectIdentifiers.ecdsa_with_SHA256);
                tbs.setSignature(algorithm);
                TBSCertificate body = tbs.generateTBSCertificate();
                Signature signature = Signature.getInstance("SHA256withECDSA");
                signature.initSign(pair.getPrivate());
                signature.update(body.getEncoded(ASN1Encoding.DER));
                byte[] cert = new DERSequence(new ASN1Encodable[]{body, algorithm, new DERBitString(signature.sign())})
                        .getEncoded(ASN1Encoding.DER);
                return Base64.getEncoder().encodeToString(cert);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    static void reset() {
        known.clear();
        certificates.clear();
    }
}
