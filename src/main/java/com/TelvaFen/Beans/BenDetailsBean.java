/*
 * Holds nine String fields of one record, each stored and returned as given with no checks or
 * conversion. Every field is null until its setter runs. The account number, bank name and IFSC
 * code sit beside a mobile number and a verification status.
 */
package com.TelvaFen.Beans;

public class BenDetailsBean {
    private String id;
    private String name;
    private String mobile;
    private String accnt_nmber;
    private String bankname;
    private String ifsc_code;
    /**
     * Kept as the text received; nothing here interprets it.
     */
    private String verification_status;
    private String remitid;
    private String remit_nmbr;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAccnt_nmber() {
        return accnt_nmber;
    }

    public void setAccnt_nmber(String accnt_nmber) {
        this.accnt_nmber = accnt_nmber;
    }

    public String getBankname() {
        return bankname;
    }

    public void setBankname(String bankname) {
        this.bankname = bankname;
    }

    public String getIfsc_code() {
        return ifsc_code;
    }

    public void setIfsc_code(String ifsc_code) {
        this.ifsc_code = ifsc_code;
    }

    public String getVerification_status() {
        return verification_status;
    }

    public void setVerification_status(String verification_status) {
        this.verification_status = verification_status;
    }

    public String getRemitid() {
        return remitid;
    }

    public void setRemitid(String remitid) {
        this.remitid = remitid;
    }

    public void setRemit_nmbr(String remit_nmbr) {
        this.remit_nmbr = remit_nmbr;
    }
}
