package de.syvolio.codec;

public class CodecException extends RuntimeException {
    /**
     * The constructor is package-private, so only code in de.syvolio.codec can create this
     * unchecked exception.
     */
    CodecException(String message) {
        super(message);
    }
}
