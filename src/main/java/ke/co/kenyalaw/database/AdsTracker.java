/*
 * Holds one ADS_TRACKER row: an id, the date and time of the last ad, a day string and an active
 * flag. AdsTrackerDAO_Impl reads these getters when binding and calls the setters when reading
 * rows back.
 */
package ke.co.kenyalaw.database;

import java.util.Date;

public class AdsTracker {

    /**
     * The id is 0 until the row is saved; the insert turns 0 into NULL so SQLite assigns the next
     * id.
     */
    long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    Date lastAdDate;

    long lastAdTime;


    String adDay;

    public Date getLastAdDate() {
        return lastAdDate;
    }

    public void setLastAdDate(Date lastAdDate) {
        this.lastAdDate = lastAdDate;
    }

    public long getLastAdTime() {
        return lastAdTime;
    }

    public void setLastAdTime(long lastAdTime) {
        this.lastAdTime = lastAdTime;
    }

    public String getAdDay() {
        return adDay;
    }

    public void setAdDay(String adDay) {
        this.adDay = adDay;
    }


    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    boolean active;

    public AdsTracker() {
    }

    public AdsTracker(Date lastAdDate,
                      long lastAdTime,
                      String adDay,
                      boolean active) {
        this.lastAdDate = lastAdDate;
        this.lastAdTime = lastAdTime;
        this.adDay = adDay;
        this.active = active;
    }
}
