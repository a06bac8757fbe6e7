package com.bradarex.mobile.tablet;

/**
 * Thrown at start-up when the stored data comes from a version too old to upgrade from.
 */
public class UnsupportedUpgradeException extends RuntimeException {
}
