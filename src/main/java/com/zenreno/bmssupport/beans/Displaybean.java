/*
 * Plain holder for one display row, whose public fields callers may read or assign directly. One
 * constructor fills only the user id, the other fills the user id plus contact and lab details,
 * and every other field stays null until assigned.
 */
package com.zenreno.bmssupport.beans;

public class Displaybean {
    public String product;
    public String problem;
    public String userid, id, spinner, labname, category, issue, message, address, name, mobileno, email, status, radiobutton;
    public String date;
    /**
     * Only userid is set here; product, problem, date and the rest start null.
     */
    public Displaybean(String userid) {
        this.userid = userid;
    }

    public String getUserid() {
        return userid;
    }

    public String getId() {
        return id;
    }

    /**
     * The argument order differs from the field declaration order: email comes before name, and
     * radiobutton comes last.
     */
    public Displaybean(String userid, String email, String name, String labname, String address, String mobileno, String radiobutton) {
        this.userid = userid;
        this.email = email;
        this.name = name;
        this.labname = labname;
        this.address = address;
        this.mobileno = mobileno;
        this.radiobutton = radiobutton;
    }

    public String getSpinner() {
        return spinner;
    }

    public String getName() {
        return name;
    }

    public String getLabname() {
        return labname;
    }


    public String getCategory() {
        return category;
    }

    public String getIssue() {
        return issue;
    }

    public String getMessage() {
        return message;
    }

    public String getAddress() {
        return address;
    }

    public String getMobileno() {
        return mobileno;
    }

    public String getEmail() {
        return email;
    }

    public String getStatus() {
        return status;
    }

    public String getRadiobutton() {
        return radiobutton;
    }
}
