/*
 * Adds a float balance to BaseModel, with a plain getter and setter.
 */
package com.belmelio.datarewards.model;

public class BalanceModel extends BaseModel {
    float balance;

    public float getBalance() {
        return balance;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }
}
