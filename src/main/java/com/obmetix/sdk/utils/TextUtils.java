/*
 * Static string checks for allowed characters, integer parsing and emptiness, plus a lookup of the
 * first device account whose name looks like a Gmail address.
 */
package com.obmetix.sdk.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Log;
import android.util.Patterns;

import java.util.regex.Pattern;

public class TextUtils {
    static public boolean isAccountPasswordOk(String input) {
        // matches requires the whole string to fit, and * accepts zero characters, so "" passes
        // while "Abc" fails on the capital.
        if (input.matches("[a-z0-9]*")) {
            return true;
        } else {
            return false;
        }
    }

    static public boolean isAz(String input) {
        // Letters of either case, digits, underscore and space pass, so "abc_1 2" passes but "a-b"
        // fails.
        if (input.matches("^[a-zA-Z0-9_ ]*$")) {
            return true;
        } else {
            return false;
        }
    }

    static public boolean isInt(String i) {
        boolean isValidInteger = false;

        try {
            // Out-of-range input such as "3000000000" and null both throw NumberFormatException,
            // leaving the result false.
            int num = Integer.parseInt(i);

            // i is a valid integer
            Log.i("TextUtils", "is int: " + Integer.toString(num));
            isValidInteger = true;
        } catch (NumberFormatException ex) {

        }
        return isValidInteger;
    }

    static public boolean isStringNull(String input) {
        // Whitespace such as " " counts as not empty.
        if (input == null || input.equals("")) {
            return true;
        } else {
            return false;
        }
    }

    static public String getEmail(Context cContext) {
        final Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        Account[] accounts = AccountManager.get(cContext).getAccounts();
        for (Account iAccount : accounts) {
            String possibleEmail = iAccount.name;
            // All three tests must hold, and the first qualifying account in the returned order
            // wins.
            if (emailPattern.matcher(possibleEmail).matches() && iAccount.name.contains("@gmail.com") && iAccount.type.contains("com.google")) {
                return possibleEmail;
            }
        }

        // An empty string rather than null signals that no account qualified.
        return "";
    }
}
