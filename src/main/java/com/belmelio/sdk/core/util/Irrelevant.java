/*
 * Enum with exactly one constant, INSTANCE, so it has a single possible value.
 */
package com.belmelio.sdk.core.util;

public enum Irrelevant {
    INSTANCE
}
