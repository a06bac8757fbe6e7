/*
 * Holds the current parsed SAML token in static state and exposes its fields. It starts as an
 * empty parser, so the getters return null and the session is invalid until setCurrent receives a
 * token.
 */
package com.bradarex.mobile.shared.g;

public class SamlSession {
    private static SamlTokenParser current = new SamlTokenParser();

    public SamlSession() {

    }

    public static String getAccessToken() {
        return current.accessToken;
    }

    public static String getSubDomain() {
        return current.subDomain;
    }

    public static String getNameId() {
        return current.nameId;
    }

    public static long getValidUntil() {
        Long validUntil = current.validUntil;
        return validUntil != null ? validUntil : 0L;
    }

    public static void setCurrent(SamlTokenParser newCurrent) {
        // A null argument is ignored and the previous session is kept.
        if(newCurrent != null) {
            current = newCurrent;
        }
    }

    public static boolean isSessionValid() {
        return current.isValid();
    }
}
