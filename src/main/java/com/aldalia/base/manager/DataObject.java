/*
 * Plain holder for the five values DataManager.getData reads from preferences; its public fields
 * are set once by the constructor with no checks.
 */
package com.aldalia.base.manager;

import java.util.Date;

public class DataObject {
    public String cardnumber;
    public String plz;
    public String birthday;
    public String guthaben;
    public Date date;

    public DataObject(String cardnumber, String plz, String birthday, String guthaben, Date date) {
        this.cardnumber = cardnumber;
        this.plz = plz;
        this.birthday = birthday;
        this.guthaben = guthaben;
        this.date = date;
    }
}
