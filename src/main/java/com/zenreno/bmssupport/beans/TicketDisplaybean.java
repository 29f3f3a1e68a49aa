/*
 * Plain holder for one ticket's text fields, with public fields and six constructors that each
 * fill a different subset and leave the others null. The 4-argument form sets id, category, issue
 * and message, while the 5-argument form adds userid in second place, so callers must pick by
 * argument count and order. Only status has a setter.
 */
package com.zenreno.bmssupport.beans;

public class TicketDisplaybean {
    /**
     * Fields are public, so callers can read or change any of them directly, not only through the
     * getters.
     */
    public String id,userid,category,issue,message,status,remark;
    public TicketDisplaybean(String id,String category,String issue,String message) {
        this.id=id;
        this.category=category;
        this.issue=issue;
        this.message=message;
    }
    /**
     * Sets only userid; every other field, including id, is null.
     */
    public TicketDisplaybean(String userid) {
        this.userid=userid;
    }
    public TicketDisplaybean(String id,String status) {
        this.id=id;
        this.status=status;
    }
    public TicketDisplaybean(String id,String userid,String category,String issue,String message,String status,String remark) {
        this.id=id;
        this.userid=userid;
        this.category=category;
        this.issue=issue;
        this.message=message;
        this.status=status;
        this.remark=remark;
    }


    public TicketDisplaybean(String id,String userid,String category,String issue,String message,String status) {
        this.id=id;
        this.userid=userid;
        this.category=category;
        this.issue=issue;
        this.message=message;
        this.status=status;
    }

    public TicketDisplaybean(String id, String userid, String category, String issue, String message) {
        this.id=id;
        this.userid=userid;
        this.category=category;
        this.issue=issue;
        this.message=message;
    }

    public String getId() {
        return id;
    }

    public String getUserid() {
        return userid;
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

    public String getStatus() {
        return status;
    }

    public String getRemark() {
        return remark;
    }
    public void setStatus(String status) {
        this.status = status;
    }


}
