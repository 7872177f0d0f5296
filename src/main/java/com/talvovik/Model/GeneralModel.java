/*
 * A serializable bean holding seven string fields: id, name, date, count and three payment values
 * (amount, type, old amount). Every field starts as null. The setters store whatever text they
 * get, with no parsing or checking.
 */
package com.talvovik.Model;

import java.io.Serializable;

public class GeneralModel implements Serializable {

    String Id;
    String Name;
    String Date;
    String Count;
    /**
     * The amounts are kept as text, so any sum or comparison has to parse them first. A null or
     * non-numeric value would make that parse fail.
     */
    String Payment_amount;
    String Payment_type;
    String Old_amount;

    public GeneralModel() {
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getCount() {
        return Count;
    }

    public void setCount(String count) {
        Count = count;
    }

    public String getPayment_amount() {
        return Payment_amount;
    }

    public void setPayment_amount(String payment_amount) {
        Payment_amount = payment_amount;
    }

    public String getPayment_type() {
        return Payment_type;
    }

    public void setPayment_type(String payment_type) {
        Payment_type = payment_type;
    }

    public String getOld_amount() {
        return Old_amount;
    }

    public void setOld_amount(String old_amount) {
        Old_amount = old_amount;
    }
}
