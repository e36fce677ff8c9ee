package com.belmelio.datarewards;

/**
 * Carries no state; only its type matters.
 */
public class RewardsData implements Data {
    // just a marker
}
