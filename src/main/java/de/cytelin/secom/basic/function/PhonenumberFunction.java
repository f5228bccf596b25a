package de.cytelin.secom.basic.function;

import java.io.InvalidClassException;
import java.security.InvalidParameterException;
import java.util.ArrayList;

/**
 * Normalizes phone numbers to a digit string starting with "00" and compares numbers by their
 * digits. Rejected input surfaces as InvalidParameterException.
 */
public class PhonenumberFunction {
    /**
     * static list of all digits that can be part of a phonenumber
     */
    private static ArrayList<Character> searchList = null;

    /**
     * Returns the number as exactly 16 characters, left-padded with zeros. For example,
     * "0049151123" becomes "0000000049151123".
     */
    public static String fillPhonenumber(String phonenumber) {
        String filledPhonenumber = fillWithLeadingZeros(phonenumber, 16);
        if (phonenumber.length() > 16) {
            String leadingNumbers = phonenumber.substring(0, phonenumber.length() - 16);
            if (Integer.parseInt(leadingNumbers) != 0)
                throw new InvalidParameterException("phonenumber too long");
        }
        filledPhonenumber = filledPhonenumber.substring(filledPhonenumber.length() - 16, filledPhonenumber.length());
        return filledPhonenumber;
    }

    /**
     * The result always has exactly finalLength characters. Shorter input is left-padded with
     * zeros, and longer input keeps only its last finalLength characters.
     */
    private static String fillWithLeadingZeros(String number, int finalLength) {
        String fueller = "";
        for (int i = 0; i < finalLength - number.length(); i++) {
            fueller += "0";
        }
        fueller += number;
        fueller = fueller.substring(fueller.length() - finalLength, fueller.length());
        return fueller;
    }

    public static String parsePhonenumber(String unparsedNumber, String countryCode) throws InvalidParameterException {
        return fillPhonenumber(parsePhonenumberWithoutFilling(unparsedNumber, countryCode));
    }

    public static String parsePhonenumber(String unparsedNumber) throws InvalidParameterException {
        return fillPhonenumber(parsePhonenumberWithoutFilling(unparsedNumber, null));
    }

    /**
     * An unsupported country code is reported as InvalidClassException instead of being returned.
     * The message names the parsed number.
     */
    public static String parsePhonenumberWithoutFillingAndCheckCountry(String unparsedNumber, String countryCode, String[] acceptedCountryCodes) throws InvalidParameterException, InvalidClassException {
        unparsedNumber = removePhonenumberSigns(unparsedNumber);
        String parsedNumber = parsePhonenumberWithoutFilling(unparsedNumber, countryCode);

        if (checkCountryCode(parsedNumber, acceptedCountryCodes))
            return parsedNumber;
        throw new InvalidClassException("Die Laenderkennung von " + parsedNumber + " wird derzeit nicht unterstuetzt!");
    }

    /**
     * Check if the countrycode of the given "unparsedNumber" is part of the given countryCodes
     *
     * @param unparsedNumber     The phonenumber that needs to be parsed
     * @param acceptedCountryCodes the accepted country codes, without leading "+" or "00"
     * @return returns a boolean true if countrycode of phonenumber is part of the given countrycodes
     */
    public static boolean checkCountryCode(String unparsedNumber, String[] acceptedCountryCodes) {
        // Matches by prefix after leading zeros and '+' are dropped, so "0049151" matches "49". An
        // empty array gives false, and an unparsable number throws InvalidParameterException.
        boolean acceptedCC = false;
        String phonenumberWithoutLeadingAnything = getPhonenumberWithoutLeadingAnything(unparsedNumber);
        for (String acceptedCode : acceptedCountryCodes) {
            if (phonenumberWithoutLeadingAnything.startsWith(acceptedCode))
                acceptedCC = true;
        }
        return acceptedCC;
    }

    /**
     * returns true if both strings are equal phonenumbers
     *
     * @param phone1 any phonenumber
     * @param phone2 any phonenumber
     * @return returns true if phone1 is equal to phone2
     */
    public static boolean equalPhonenumbers(String phone1, String phone2) {
        boolean result;
        // Both sides are reduced to bare digits, so "+49 151" equals "0049151", while a national
        // "0151" equals neither. Null or unparsable input gives false.
        try {
            phone1 = PhonenumberFunction.getPhonenumberWithoutLeadingAnything(phone1);
            phone2 = PhonenumberFunction.getPhonenumberWithoutLeadingAnything(phone2);
            result = phone1.equals(phone2);
        } catch (Exception ex) {
            ex.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Numbers with five or fewer digits after cleaning are rejected. The result always starts with
     * "00".
     */
    private static String parsePhonenumberWithoutFilling(String unparsedNumber, String countryCode) throws InvalidParameterException {
        String parsedNumber = removePhonenumberSigns(unparsedNumber);
        if (parsedNumber.length() <= 5)
            throw new InvalidParameterException("unparsedNumber: " + parsedNumber);
        // A national number drops its first zero and gets countryCode inserted: "0151 123" with
        // "49" gives "0049151123", and with a null countryCode it gives "00151123". Input starting
        // with "+" or a digit other than 0 just gets "00" in front.
        if (!parsedNumber.startsWith("00")) {
            if (parsedNumber.startsWith("0"))
                parsedNumber = "00" + (countryCode == null ? "" : countryCode) + parsedNumber.substring(1);
            else if (parsedNumber.startsWith("+"))
                parsedNumber = "00" + parsedNumber.substring(1);
            else
                parsedNumber = "00" + parsedNumber;
        }
        return parsedNumber;
    }

    /**
     * Remove all garbage from string
     * @param phonenumber
     * @return string without garbage
     */
    public static String getPhonenumberWithoutLeadingAnything(String phonenumber) throws InvalidParameterException {
        // Long.parseLong drops leading zeros, so "+49 (151) 23" gives "4915123". Empty input or a
        // value above Long.MAX_VALUE fails and is rethrown as InvalidParameterException.
        try {
            return String.valueOf(Long.parseLong(removePhonenumberSignsAndPlus(phonenumber)));
        } catch (Exception e) {
            throw new InvalidParameterException();
        }
    }
    
    /**
     * Remove all garbage from string
     * @param phonenumber
     * @param countryCode need to be given for removing
     * @return cleaned phonenumber
     */
    public static String getPhonenumberWithoutLeadingAnythingAndWithoutCountrycode(String phonenumber, String countryCode) throws InvalidParameterException {
        try {
            // phonenumber must already be digits only, because it is parsed as a long before any
            // cleaning. The first countryCode.length() digits are then cut: "0049151" with "49"
            // gives "151".
            return getPhonenumberWithoutLeadingAnything(String.valueOf(Long.parseLong(phonenumber))).substring(countryCode.length());
        } catch (Exception e) {
            throw new InvalidParameterException();
        }
    }

    /**
     * Remove all garbage characters and add leading zeros from string
     * @param parsePhonenumber
     * @return string with 00
     */
    public static String getPhonenumberWithLeadingZeros(String parsePhonenumber) throws InvalidParameterException {
        try {
            // For example, "+49 151" gives "0049151".
            return "00" + getPhonenumberWithoutLeadingAnything(parsePhonenumber);
        } catch (Exception e) {
            throw new InvalidParameterException();
        }
    }

    /**
     * Remove all garbage characters and add leading '+' from string
     * @param parsePhonenumber
     * @return string with '+'
     */
    public static String getPhonenumberWithLeadingPlus(String parsePhonenumber) throws InvalidParameterException {
        try {
            return "+" + getPhonenumberWithoutLeadingAnything(parsePhonenumber);
        } catch (Exception e) {
            throw new InvalidParameterException();
        }
    }

    /**
     * Remove all characters except digits and a leading '+' from a String
     * @param incString
     * @return phonenumber containing only digits and an optional leading '+'
     */
    public static String removePhonenumberSigns(String incString) {
        String result;
        try {
            // The digit list is built on first use and then shared by all calls.
            synchronized (PhonenumberFunction.class) {
                if (searchList == null) {
                    searchList = new ArrayList<>();
                    searchList.add('0');
                    searchList.add('1');
                    searchList.add('2');
                    searchList.add('3');
                    searchList.add('4');
                    searchList.add('5');
                    searchList.add('6');
                    searchList.add('7');
                    searchList.add('8');
                    searchList.add('9');
                }
            }

            result = "";
            for (int i = 0; i < incString.length(); i++) {
                // A '+' is kept only while nothing has been kept yet, so "(+49) 151" keeps it but
                // "0+49" gives "049".
                if (searchList.contains(incString.charAt(i)) || ((result.length() == 0) && incString.charAt(i) == '+')) {
                    result += incString.charAt(i);
                }
            }
        } catch (Exception e) {
            // On any failure, including null input, the input is returned unchanged.
            result = incString;
        }
        return result;
    }

    /**
     * Removes all characters except digits, including a leading plus
     *
     * @param phonenumber Given phonenumber that should be cleaned of all garbage characters
     * @return phonenumber containing only digits
     */
    public static String removePhonenumberSignsAndPlus(String phonenumber) {
        // At most one '+' survives removePhonenumberSigns, and only in front.
        return removePhonenumberSigns(phonenumber).replace("+", "");
    }
    
}
