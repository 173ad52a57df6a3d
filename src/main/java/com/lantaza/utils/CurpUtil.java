package com.lantaza.utils;

import java.util.regex.Pattern;

/**
 * Format checks of the Mexican CURP and RFC (upper case, as typed in the forms).
 */
public class CurpUtil {

    private static final String FECHA = "\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])";

    /** 18 characters: initials, birth date, sex, state of birth, inner consonants, differentiator, check digit. */
    private static final Pattern CURP = Pattern.compile("[A-Z][AEIOUX][A-Z]{2}" + FECHA + "[HM]"
            + "(AS|BC|BS|CC|CL|CM|CS|CH|DF|DG|GT|GR|HG|JC|MC|MN|MS|NT|NL|OC|PL|QT|QR|SP|SL|SR|TC|TS|TL|VZ|YN|ZS|NE)"
            + "[B-DF-HJ-NP-TV-Z]{3}[A-Z\\d]\\d");

    /** 12 characters for a company (3 letters) or 13 for a person (4 letters), date and homoclave. */
    private static final Pattern RFC = Pattern.compile("[A-ZÑ&]{3,4}" + FECHA + "[A-Z\\d]{2}[A\\d]");

    public static boolean validarCURP(String curp) {
        return CURP.matcher(curp).matches();
    }

    public static boolean validarRFC(String rfc) {
        return RFC.matcher(rfc).matches();
    }
}
