/*
 * Parses Base64 text into X.509 certificates and exposes the first certificate's validity dates
 * and SHA-256 fingerprint. The constructor keeps the text, its decoded bytes and the first
 * certificate. Equality and the hash use the decoded bytes of the whole chain, not the text.
 */
package de.cytelin.secom.wrapper.crypto;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

/**
 * A Base64 encoded X.509 certificate chain; the first certificate is the owner's.
 * Construction fails on a null, empty or unreadable chain.
 */
public class SyvolioCertificate {
    private final String base64EncodedString;
    private final byte[] encoded;
    private final X509Certificate certificate;

    public SyvolioCertificate(String base64EncodedString) throws CertificateException {
        this.base64EncodedString = base64EncodedString;
        // Malformed Base64 throws IllegalArgumentException here, before any certificate parsing.
        this.encoded = Base64.decode(base64EncodedString, Base64.DEFAULT);
        Collection<? extends java.security.cert.Certificate> chain =
                CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(encoded));
        if (chain.isEmpty()) {
            throw new CertificateException("empty certificate chain");
        }
        // Only the first certificate is kept for the getters; the rest of the chain survives only
        // inside encoded.
        this.certificate = (X509Certificate) chain.iterator().next();
    }

    public String getBase64EncodedString() {
        return base64EncodedString;
    }

    public Date getValidStart() {
        return certificate.getNotBefore();
    }

    public Date getValidEnd() {
        return certificate.getNotAfter();
    }

    /**
     * SHA-256 over the owner's certificate.
     */
    public byte[] getFootPrint() throws CertificateEncodingException, NoSuchAlgorithmException {
        // The digest covers only the first certificate, whereas equals compares the whole chain.
        return MessageDigest.getInstance("SHA-256").digest(certificate.getEncoded());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SyvolioCertificate && Arrays.equals(encoded, ((SyvolioCertificate) o).encoded);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(encoded);
    }
}
