/*
 * Holds one bank transfer request as WithdrawRequestAdapter shows it. The amount is a double that
 * starts at 0.0, and the id, bank, account, date and status are strings that start null. Setters
 * store values unchanged, and getter and setter names follow the field names exactly, e.g.
 * getStattus for stattus.
 */
package com.TelvaFen.Beans;

public class WithdrawRequestBean {
    private String txnid;
    private double amount;
    private String bank;
    private String ac;
    private String adate;
    private String stattus;

    public String getTxnid() {
        return txnid;
    }

    public void setTxnid(String txnid) {
        this.txnid = txnid;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getAc() {
        return ac;
    }

    public void setAc(String ac) {
        this.ac = ac;
    }

    public String getAdate() {
        return adate;
    }

    public void setAdate(String adate) {
        this.adate = adate;
    }

    public String getStattus() {
        return stattus;
    }

    public void setStattus(String stattus) {
        this.stattus = stattus;
    }
}
