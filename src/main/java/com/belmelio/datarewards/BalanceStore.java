/*
 * Persists the reward balance under the "balanceAmount" preference and formats it with the stored
 * currency for display. getBalance reads it as a float, and falls back to reading a long that
 * widens to float when the stored value is not a float. getBalanceText drops the decimals for
 * whole numbers and keeps one otherwise: 12.0 gives "12 " plus currency, 12.5 gives "12.5 " plus
 * currency.
 */
package com.belmelio.datarewards;

import galbeza.framework.utility.Preferences;

public class BalanceStore {
    public static float getBalance() {
        float balance;
        try {
            balance = Preferences.getData("balanceAmount", 0F);
        } catch (ClassCastException e) {
            balance = Preferences.getData("balanceAmount", 0L);
        }
        return balance;
    }

    public static void saveBalance(float balance) {
        Preferences.saveData("balanceAmount", balance);
    }

    public static String getBalanceText() {
        float balance = getBalance();

        String balanceText;
        if (balance == (float) Math.floor(balance)) {
            balanceText = String.format("%.0f", balance);
        } else {
            balanceText = String.format("%.1f", balance);
        }

        return balanceText + " " + Preferences.getCurrency();
    }
}
