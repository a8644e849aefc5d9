/*
 * Turns one news JSON object into a record whose type comes from the numeric "Typ" through
 * NewsType.fromInt, and getTitle supplies the German section heading for each type. Required keys
 * throw a JSONException when missing, while the store reference falls back to -1.
 */
package com.aldalia.base.manager.model;

import com.aldalia.base.manager.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

public class News {
    public enum NewsType {
        News, Event, Promotion, JobOffer;

        /**
         * Any value outside 2 to 4 falls through the default label into case 1, so 0, 7 or a
         * negative number all yield News rather than an error.
         */
        public static NewsType fromInt(int value) {
            switch (value) {
                default:
                case 1:
                    return News;
                case 2:
                    return Event;
                case 3:
                    return Promotion;
                case 4:
                    return JobOffer;
            }
        }

        /**
         * Returns the display heading for the constant, for example Promotion gives
         * "Händler-Aktionen" and Event gives "Veranstaltungen".
         */
        public String getTitle() {
            switch (this) {
                case News:
                    return "News";

                case Event:
                    return "Veranstaltungen";

                case Promotion:
                    return "Händler-Aktionen";

                case JobOffer:
                    return "Job-Angebote";

                default:
                    return "";
            }
        }
    }

    public NewsType type;
    public String titel, teaser, text, dateString, anbieter;
    public int storeRef;

    // Konstruktor
    public News(JSONObject newsObject) throws JSONException {
        type = NewsType.fromInt(newsObject.getInt("Typ"));
        titel = newsObject.getString("Titel");
        teaser = newsObject.getString("Teaser");
        text = newsObject.getString("Text");
        dateString = Utilities.dateString(newsObject);
        anbieter = newsObject.getString("AnbieterName");
        // storeRef is -1 when "AkzeptanzstelleRef" is absent or not a number.
        storeRef = newsObject.optInt("AkzeptanzstelleRef", -1);
     }
}
