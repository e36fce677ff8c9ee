/*
 * Marker type returned by the data initializer; it declares no members.
 */
package com.belmelio.datarewards;

public interface Data {
}
