/*
 * Holds one notification: an id, a display type string, the places it may appear and the actions
 * it offers, plus a dismissed flag that can change. Identity rests on the id alone, so equals and
 * hashCode make collections treat two notifications with the same id as one even when their other
 * fields differ. The display type checks compare against fixed strings, and
 * isNotificationForProduct scans the positions of the locations to decide whether a given product
 * should show it.
 */
package com.rensatec.netcashar.model;

import android.graphics.drawable.Drawable;

import com.rensatec.netcashar.util.Tools;

import java.util.Iterator;
import java.util.List;

public class Notification {

    public static final String POSITION_TOP = "top";
    public static final String POSITION_BOTTOM = "bottom";

    private String id;
    private String displayType;
    private List<NotificationLocation> locations;
    private List<NotificationAction> actions;
    /**
     * Starts false on every new instance; only setDismissed changes it, and it plays no part in
     * equals or hashCode.
     */
    private boolean dismissed = false;

    public Notification(String id, String displayType, List<NotificationLocation> locations, List<NotificationAction> actions) {
        this.id = id;
        this.displayType = displayType;
        this.locations = locations;
        this.actions = actions;
    }

    /**
     * Two notifications are equal when both ids are null or the ids are equal strings; display
     * type, locations, actions and the dismissed flag are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof Notification)) {
            return false;
        } else {
            Notification that = (Notification) o;
            if (this.id != null) {
                if (!this.id.equals(that.id)) {
                    return false;
                }
            } else if (that.id != null) {
                return false;
            }

            return true;
        }
    }

    public List<NotificationAction> getActions() {
        return this.actions;
    }

    public String getDisplayType() {
        return this.displayType;
    }

    public String getId() {
        return this.id;
    }

    public List<NotificationLocation> getLocations() {
        return this.locations;
    }

    /**
     * Matches equals: a null id hashes to 0, so all notifications without an id share one hash and
     * also compare equal.
     */
    @Override
    public int hashCode() {
        return this.id != null ? this.id.hashCode() : 0;
    }

    public boolean isBubble() {
        // The match is exact and case-sensitive, so "Bubble" or a null display type gives false;
        // isDropDown and isModalScreen work the same way.
        return "bubble".equals(this.displayType);
    }

    public boolean isDismissed() {
        return this.dismissed;
    }

    public boolean isDropDown() {
        return "dropDown".equals(this.displayType);
    }

    public boolean isModalScreen() {
        return "modalScreen".equals(this.displayType);
    }

    /**
     * Returns true as soon as any position ends with product, so a position "home/loans" matches
     * product "loans". The test is a plain suffix, so "myloans" matches too. A null list, null
     * entries and null positions are skipped, and no match gives false.
     */
    public boolean isNotificationForProduct(String product) {
        if(locations != null){
            for (NotificationLocation nLoc : locations) {
                String position = null;
                if (nLoc != null) {
                    position = nLoc.getPosition();
                }

                if (position != null && position.endsWith(product)) {
                    return true;
                }
            }
            return false;
        }else{
            return false;
        }
    }

    public void setDismissed(boolean dismissed) {
        this.dismissed = dismissed;
    }

    /**
     * One place a notification may appear. drawable is not a constructor argument, so it stays
     * null until setDrawable is called.
     */
    public static class NotificationLocation {

        private String location;
        private String position;
        private String imageUrl;
        private String description;
        private Drawable drawable;

        public NotificationLocation(String location, String position, String imageUrl, String description) {
            this.location = location;
            this.position = position;
            this.imageUrl = imageUrl;
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public void setDrawable(Drawable drawable) {
            this.drawable = drawable;
        }

        public String getFullLocation() {
            return Tools.joinNonEmpty(this.location, "/", this.position);
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getLocation() {
            return location;
        }

        public String getPosition() {
            return position;
        }
    }

}
