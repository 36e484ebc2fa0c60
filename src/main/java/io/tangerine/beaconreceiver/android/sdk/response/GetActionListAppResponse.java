/*
 * Holds the result of an action-list request: lists of actions, beacons, services, sites and
 * floors, plus a last-check date string and an update time, with Response's status fields
 * inherited. Each entry type is a nested static holder with getters and setters. Entries refer to
 * one another only through numeric ids such as floorID, siteID, serviceID and actionID, and
 * nothing here resolves or checks those ids. Beacon declares its own nested Action that carries
 * just an actionID and is distinct from the top-level Action. toString chains Response's lines
 * with each list printed through List.toString.
 */
package io.tangerine.beaconreceiver.android.sdk.response;

import java.util.List;

/**
 * Any list may be null when unset, and each getter returns the stored reference without copying.
 */
public class GetActionListAppResponse extends Response {

    private List<Action> actions;
    private List<Beacon> beacons;
    private List<Service> services;
    private List<Site> sites;
    private List<Floor> floors;
    /**
     * lastCheckDate is kept as text with no date parsing, while initParamsUpdateTime is a long
     * that reads 0 when unset.
     */
    private String lastCheckDate;
    /**
     * initParamsUpdateTime is not part of the toString output.
     */
    private long initParamsUpdateTime;

    public List<Action> getActions() {
        return this.actions;
    }

    public List<Beacon> getBeacons() {
        return this.beacons;
    }

    public List<Floor> getFloors() {
        return this.floors;
    }

    public long getInitParamsUpdateTime() {
        return this.initParamsUpdateTime;
    }

    public String getLastCheckDate() {
        return this.lastCheckDate;
    }

    public List<Service> getServices() {
        return this.services;
    }

    public List<Site> getSites() {
        return this.sites;
    }

    /**
     * Stores the caller's list itself, so later changes to it are seen through getActions; the
     * other list setters behave the same way.
     */
    public void setActions(List<Action> actions) {
        this.actions = actions;
    }

    public void setBeacons(List<Beacon> beacons) {
        this.beacons = beacons;
    }

    public void setFloors(List<Floor> floors) {
        this.floors = floors;
    }

    public void setInitParamsUpdateTime(long initParamsUpdateTime) {
        this.initParamsUpdateTime = initParamsUpdateTime;
    }

    public void setLastCheckDate(String lastCheckDate) {
        this.lastCheckDate = lastCheckDate;
    }

    public void setServices(List<Service> services) {
        this.services = services;
    }

    public void setSites(List<Site> sites) {
        this.sites = sites;
    }

    @Override
    public String toString() {
        // Begins with status and statusMessage from Response, then one line per list.
        // List.toString wraps the elements in brackets separated by a comma and a space, and a
        // null list prints as null.
        StringBuilder stringBuilder = new StringBuilder(super.toString());
        stringBuilder.append("actions=").append(this.actions).append("\n");
        stringBuilder.append("beacons=").append(this.beacons).append("\n");
        stringBuilder.append("services=").append(this.services).append("\n");
        // Site and Floor do not override toString, so the sites and floors lines show Object's
        // default text for each element (class name, @, hash code) rather than its field values.
        stringBuilder.append("sites=").append(this.sites).append("\n");
        stringBuilder.append("floors=").append(this.floors).append("\n");
        stringBuilder.append("lastCheckDate=").append(this.lastCheckDate).append("\n");
        return stringBuilder.toString();
    }

    /**
     * One action summary: id, type, name, trigger settings, a detail hash and an rssi value. Its
     * actionID is an int, narrower than the long used by the details response.
     */
    public static class Action {
        private String actionDetailHash;
        private int actionID;
        private String actionType;
        private String gwSet;
        private String name;
        /**
         * rssi is a long that reads 0 when never set; no range is enforced.
         */
        private long rssi;
        private String triggerCondition;
        private String triggerDistance;
        private String triggerTiming;

        public String getActionDetailHash() {
            return this.actionDetailHash;
        }

        public int getActionID() {
            return this.actionID;
        }

        public String getActionType() {
            return this.actionType;
        }

        /**
         * Substitutes "off" when gwSet was never set or was set to null, so this getter never
         * returns null; an empty string is returned unchanged.
         */
        public String getGwSet() {
            return this.gwSet == null ? "off" : this.gwSet;
        }

        public String getName() {
            return this.name;
        }

        public long getRssi() {
            return this.rssi;
        }

        public String getTriggerCondition() {
            return this.triggerCondition;
        }

        public String getTriggerDistance() {
            return this.triggerDistance;
        }

        public String getTriggerTiming() {
            return this.triggerTiming;
        }

        public void setActionDetailHash(String actionDetailHash) {
            this.actionDetailHash = actionDetailHash;
        }

        public void setActionID(int actionID) {
            this.actionID = actionID;
        }

        public void setActionType(String actionType) {
            this.actionType = actionType;
        }

        public void setGwSet(String gwSet) {
            this.gwSet = gwSet;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setRssi(long rssi) {
            this.rssi = rssi;
        }

        public void setTriggerCondition(String triggerCondition) {
            this.triggerCondition = triggerCondition;
        }

        public void setTriggerDistance(String triggerDistance) {
            this.triggerDistance = triggerDistance;
        }

        public void setTriggerTiming(String triggerTiming) {
            this.triggerTiming = triggerTiming;
        }

        @Override
        public String toString() {
            // Unlike the outer toString, this one does not start with Response lines, because
            // Action is not a Response.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("name=").append(this.name).append("\n");
            stringBuilder.append("actionID=").append(this.actionID).append("\n");
            stringBuilder.append("triggerTiming=").append(this.triggerTiming).append("\n");
            stringBuilder.append("triggerDistance=").append(this.triggerDistance).append("\n");
            stringBuilder.append("actionDetailHash=").append(this.actionDetailHash).append("\n");
            stringBuilder.append("triggerCondition=").append(this.triggerCondition).append("\n");
            // Prints the raw field, so an unset gwSet shows gwSet=null even though getGwSet
            // reports off. rssi and actionType are not printed.
            stringBuilder.append("gwSet=").append(this.gwSet).append("\n");
            return stringBuilder.toString();
        }
    }

    /**
     * One beacon: uuid, major and minor kept as strings, an int beaconID, a long floorID and the
     * actions tied to it. Inside this class the name Action means Beacon.Action, so the actions
     * list holds id-only entries, not the top-level Action.
     */
    public static class Beacon {
        private List<Action> actions;
        private int beaconID;
        /**
         * floorID is a long while Floor.floorID is an int; the int widens automatically when the
         * two are compared.
         */
        private long floorID;
        /**
         * major and minor are strings, so no numeric range is enforced on them.
         */
        private String major;
        private String minor;
        private String uuid;

        /**
         * Shadows the outer Action inside Beacon and carries only the actionID.
         */
        public static class Action {
            private int actionID;

            public int getActionID() {
                return this.actionID;
            }

            public void setActionID(int actionID) {
                this.actionID = actionID;
            }

            @Override
            public String toString() {
                // With actionID 3 this yields actionID=3 followed by a newline. A beacon whose
                // list holds ids 3 and 4 therefore prints its actions as an opening bracket,
                // actionID=3, a newline, a comma and a space, actionID=4, a newline and a closing
                // bracket.
                return new StringBuilder().append("actionID=").append(this.actionID).append("\n").toString();
            }
        }

        public List<Action> getActions() {
            return this.actions;
        }

        public int getBeaconID() {
            return this.beaconID;
        }

        public long getFloorID() {
            return this.floorID;
        }

        public String getMajor() {
            return this.major;
        }

        public String getMinor() {
            return this.minor;
        }

        public String getUuid() {
            return this.uuid;
        }

        public void setActions(List<Action> actions) {
            this.actions = actions;
        }

        public void setBeaconID(int beaconID) {
            this.beaconID = beaconID;
        }

        public void setFloorID(long floorID) {
            this.floorID = floorID;
        }

        public void setMajor(String major) {
            this.major = major;
        }

        public void setMinor(String minor) {
            this.minor = minor;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        @Override
        public String toString() {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("beaconID=").append(this.beaconID).append("\n");
            stringBuilder.append("uuid=").append(this.uuid).append("\n");
            stringBuilder.append("major=").append(this.major).append("\n");
            stringBuilder.append("minor=").append(this.minor).append("\n");
            // The actions line uses List.toString over Beacon.Action entries; floorID is printed
            // last even though it is declared before major, minor and uuid.
            stringBuilder.append("actions=").append(this.actions).append("\n");
            stringBuilder.append("floorID=").append(this.floorID).append("\n");
            return stringBuilder.toString();
        }
    }

    /**
     * A service name and an int id, printed by toString as serviceID then name.
     */
    public static class Service {
        private String name;
        private int serviceID;

        public String getName() {
            return this.name;
        }

        public int getServiceID() {
            return this.serviceID;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setServiceID(int serviceID) {
            this.serviceID = serviceID;
        }

        @Override
        public String toString() {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("serviceID=").append(this.serviceID).append("\n");
            stringBuilder.append("name=").append(this.name).append("\n");
            return stringBuilder.toString();
        }
    }

    /**
     * Site data with latitude and longitude kept as strings rather than numbers, so they must be
     * parsed before any arithmetic. inStore is also text, and no toString override exists.
     */
    public static class Site {
        private String address;
        private int siteID;
        private String latitude;
        private String longitude;
        private String name;
        private String inStore;
        /**
         * serviceID is an int that reads 0 when unset, the same as an explicit 0.
         */
        private int serviceID;

        public String getAddress() {
            return this.address;
        }

        public String getInStore() {
            return this.inStore;
        }

        public String getLatitude() {
            return this.latitude;
        }

        public String getLongitude() {
            return this.longitude;
        }

        public String getName() {
            return this.name;
        }

        public int getServiceID() {
            return this.serviceID;
        }

        public int getSiteID() {
            return this.siteID;
        }

        public void setSiteID(int siteID) {
            this.siteID = siteID;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setInStore(String inStore) {
            this.inStore = inStore;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setServiceID(int serviceID) {
            this.serviceID = serviceID;
        }
    }

    /**
     * A floor with an int floorID and an int siteID, both 0 when unset, and a name; no toString
     * override exists.
     */
    public static class Floor {
        private int floorID;
        private String name;
        private int siteID;

        public int getFloorID() {
            return this.floorID;
        }

        public String getName() {
            return this.name;
        }

        public int getSiteID() {
            return this.siteID;
        }

        public void setFloorID(int floorID) {
            this.floorID = floorID;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSiteID(int siteID) {
            this.siteID = siteID;
        }
    }
}
