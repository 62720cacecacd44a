/*
 * Stand-in for the PayTPV card payment gateway SDK (com.paytpv.androidsdk), which no registry
 * serves: it checks a card the way the gateway does and registers it as a user in memory.
 */
package com.paytpv.androidsdk;

import android.content.Context;

import com.paytpv.androidsdk.Interfaces.PTPVCallbacks;
import com.paytpv.androidsdk.Model.Basic.PTPVCard;
import com.paytpv.androidsdk.Model.Basic.PTPVConfiguration;
import com.paytpv.androidsdk.Model.Basic.PTPVError;
import com.paytpv.androidsdk.Model.PTPVRequests.User.PTPVAddUser;
import com.paytpv.androidsdk.Model.PTPVRequests.User.PTPVInfoUser;
import com.paytpv.androidsdk.Model.PTPVRequests.User.PTPVUser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * addUser needs a configuration with merchant code, terminal and password, and a card whose
 * number is 13-19 digits with a valid Luhn checksum and a known brand, whose expiry is MMYY and
 * not past, and whose CVV is 3-4 digits. The user id and token are derived from the card (and the
 * merchant, for the token) and kept in memory, so infoUser can answer the masked number, brand and
 * expiry. Callbacks run on the caller's thread before the call returns. Error codes:
 * 12000 no or incomplete configuration / unknown user, 90001 card rejected, 100 card expired.
 */
public class PTPVApiClient {
    private static final int ERROR_CONFIGURATION = 12000;
    private static final int ERROR_UNKNOWN_USER = 12000;
    private static final int ERROR_CARD = 90001;
    private static final int ERROR_CARD_EXPIRED = 100;

    private static PTPVApiClient instance;

    private final Map<String, Registered> users = new HashMap<>();
    private PTPVConfiguration configuration;

    private PTPVApiClient() {
    }

    public static synchronized PTPVApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new PTPVApiClient();
        }
        return instance;
    }

    public PTPVConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(PTPVConfiguration configuration) {
        this.configuration = configuration;
    }

    public void addUser(PTPVCard card, PTPVCallbacks.AddUserResponse callback) {
        if (!isConfigured()) {
            callback.returnAddUserError(new PTPVError(ERROR_CONFIGURATION));
            return;
        }
        String brand = card == null ? null : brandOf(card.getNumber());
        if (brand == null || !isValidNumber(card.getNumber()) || !isValidCvv(card.getCvv())) {
            callback.returnAddUserError(new PTPVError(ERROR_CARD));
            return;
        }
        int[] expiry = parseExpiry(card.getExpiryDate());
        if (expiry == null) {
            callback.returnAddUserError(new PTPVError(ERROR_CARD));
            return;
        }
        if (isPast(expiry[0], expiry[1])) {
            callback.returnAddUserError(new PTPVError(ERROR_CARD_EXPIRED));
            return;
        }
        String number = card.getNumber();
        String userId = String.valueOf(Long.parseLong(sha256(number + card.getExpiryDate()).substring(0, 12), 16));
        String token = sha256(configuration.getMerchantCode() + ":" + configuration.getTerminal() + ":"
                + number + ":" + card.getExpiryDate()).substring(0, 32);
        users.put(userId, new Registered(token, mask(number), card.getExpiryDate(), brand));
        callback.returnAddUserResponse(new PTPVAddUser(userId, token));
    }

    public void infoUser(PTPVUser user, PTPVCallbacks.InfoUserResponse callback) {
        if (!isConfigured()) {
            callback.returnInfoUserError(new PTPVError(ERROR_CONFIGURATION));
            return;
        }
        Registered registered = user == null ? null : users.get(user.getUserId());
        if (registered == null || !registered.token.equals(user.getUserToken())) {
            callback.returnInfoUserError(new PTPVError(ERROR_UNKNOWN_USER));
            return;
        }
        callback.returnInfoUserResponse(
                new PTPVInfoUser(registered.maskedNumber, registered.expiryDate, registered.brand, null));
    }

    private boolean isConfigured() {
        return configuration != null
                && notEmpty(configuration.getMerchantCode())
                && notEmpty(configuration.getTerminal())
                && notEmpty(configuration.getPassword());
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.isEmpty();
    }

    private static boolean isDigits(String s) {
        if (s == null || s.isEmpty()) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) < '0' || s.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }

    private static boolean isValidNumber(String number) {
        if (!isDigits(number) || number.length() < 13 || number.length() > 19) {
            return false;
        }
        int sum = 0;
        boolean doubleIt = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int digit = number.charAt(i) - '0';
            if (doubleIt) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubleIt = !doubleIt;
        }
        return sum % 10 == 0;
    }

    private static boolean isValidCvv(String cvv) {
        return isDigits(cvv) && cvv.length() >= 3 && cvv.length() <= 4;
    }

    /** MMYY to {month, full year}, or null when not a valid MMYY. */
    private static int[] parseExpiry(String expiry) {
        if (!isDigits(expiry) || expiry.length() != 4) {
            return null;
        }
        int month = Integer.parseInt(expiry.substring(0, 2));
        int year = 2000 + Integer.parseInt(expiry.substring(2));
        return month >= 1 && month <= 12 ? new int[]{month, year} : null;
    }

    /** A card is valid through the last day of its expiry month. */
    private static boolean isPast(int month, int year) {
        Calendar now = Calendar.getInstance();
        int nowYear = now.get(Calendar.YEAR);
        int nowMonth = now.get(Calendar.MONTH) + 1;
        return year < nowYear || (year == nowYear && month < nowMonth);
    }

    /** The brand by number prefix, spelt as the app's card brands; null for other brands. */
    private static String brandOf(String number) {
        if (!isDigits(number) || number.length() < 4) {
            return null;
        }
        int two = Integer.parseInt(number.substring(0, 2));
        int four = Integer.parseInt(number.substring(0, 4));
        if (number.charAt(0) == '4') {
            return "VISA";
        }
        if ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720)) {
            return "MASTERCARD";
        }
        if (two == 34 || two == 37) {
            return "AMERICANEXPRESS";
        }
        if (four == 6011 || two == 65) {
            return "DISCOVER";
        }
        if (two == 35) {
            return "JCB";
        }
        return null;
    }

    /** First six and last four digits kept, the rest shown as '*'. */
    private static String mask(String number) {
        StringBuilder masked = new StringBuilder(number.substring(0, 6));
        for (int i = 6; i < number.length() - 4; i++) {
            masked.append('*');
        }
        return masked.append(number.substring(number.length() - 4)).toString();
    }

    private static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final class Registered {
        final String token;
        final String maskedNumber;
        final String expiryDate;
        final String brand;

        Registered(String token, String maskedNumber, String expiryDate, String brand) {
            this.token = token;
            this.maskedNumber = maskedNumber;
            this.expiryDate = expiryDate;
            this.brand = brand;
        }
    }
}
