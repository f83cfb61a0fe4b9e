/*
 * Holds one ledger entry. The amount and balance are doubles that start at 0.0, and the date,
 * factor and narration are strings that start null. The setters store values as given, and
 * WalletTransactionAdapter reads them back for display.
 */
package com.TelvaFen.Beans;

public class WalletTransactionBean {
    private double amount;
    private double balance;
    private String date;
    private String factor;
    private String narration;

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getFactor() {
        return factor;
    }

    public void setFactor(String factor) {
        this.factor = factor;
    }

    public String getNarration() {
        return narration;
    }

    public void setNarration(String narration) {
        this.narration = narration;
    }
}
