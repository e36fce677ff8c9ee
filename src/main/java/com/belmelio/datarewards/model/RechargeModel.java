/*
 * Adds a long balance to BaseModel. The setter takes an int and widens it.
 */
package com.belmelio.datarewards.model;

public class RechargeModel extends BaseModel {

    long balance;

    public long getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }
}
