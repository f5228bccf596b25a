package de.syvolio.phone;

import de.cytelin.secom.basic.function.PhonenumberFunction;

import java.security.InvalidParameterException;

/**
 * Phone number forms used by the app. The stored form is 16 characters, zero-filled on the
 * left: "+49 151 23" parsed with any country code gives "0000000049151123".
 */
public class PhoneNumberFormatter {

    /**
     * The number zero-filled to 16 characters, e.g. "0049151123" gives "0000000049151123".
     */
    public static String normalize(String number) throws InvalidParameterException {
        return PhonenumberFunction.fillPhonenumber(number);
    }

    /**
     * Parses any written form into the 16-character form; a national number (one leading zero)
     * gets the country code: "0151 123" with "49" gives "0000000049151123".
     */
    public static String normalize(String number, String countryCode) throws InvalidParameterException {
        return PhonenumberFunction.parsePhonenumber(number, countryCode);
    }

    public static String formatWithCountryCode(String number, String countryCode) throws InvalidParameterException {
        return normalize(number, countryCode);
    }

    /**
     * The digits with a leading '+', e.g. "0000000049151123" gives "+49151123".
     */
    public static String formatName(String number) throws InvalidParameterException {
        return PhonenumberFunction.getPhonenumberWithLeadingPlus(number);
    }

    public static String format(String number) throws InvalidParameterException {
        return formatName(number);
    }

    public static String formatNumber(String number) throws InvalidParameterException {
        return formatName(number);
    }

    public static String formatInternational(String number) throws InvalidParameterException {
        return formatName(number);
    }

    /**
     * The digits without leading zeros, so the number starts with its country code:
     * "0000000049151123" gives "49151123".
     */
    public static String usernameToNumber(String username) throws InvalidParameterException {
        return PhonenumberFunction.getPhonenumberWithoutLeadingAnything(username);
    }

    /**
     * The number without leading zeros and without its first countryCode.length() digits:
     * "0000000049151123" with "49" gives "151123".
     */
    public static String formatLocal(String number, String countryCode) throws InvalidParameterException {
        return PhonenumberFunction.getPhonenumberWithoutLeadingAnythingAndWithoutCountrycode(number, countryCode);
    }

    /**
     * Only the digits; a '+' is dropped too.
     */
    public static String stripNonDigits(String number) {
        return PhonenumberFunction.removePhonenumberSignsAndPlus(number);
    }
}
