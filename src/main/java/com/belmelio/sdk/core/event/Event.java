/*
 * Holds one tracked event as immutable values. The constructor is private, so instances come only
 * from EventBuilder. Every field is a String or a boxed Long, so any of them may be null; a
 * builder field that is never set stays null. EventSenderImpl reads all of them, and the id is
 * what lets it mark stored rows as synced after a successful upload.
 */
package com.belmelio.sdk.core.event;

public class Event {
    /**
     * The database row id; EventSenderImpl collects these to mark a sent batch as synced.
     */
    private final Long innerId;
    private final String innerAppUuid;
    private final String innerName;
    private final String innerType;
    private final String innerExtra;
    /**
     * Sent to the server under the key extra_int.
     */
    private final Long innerExtraLong;
    private final String innerConn;
    private final String innerDate;
    /**
     * Latitude and longitude are kept as strings and sent unchanged.
     */
    private final String innerLat;
    private final String innerLon;

    private Event(Long id, String appUuid, String name, String type, String extra, Long extraLong, String conn, String date,
                 String lat, String lon) {
        this.innerId = id;
        this.innerAppUuid = appUuid;
        this.innerName = name;
        this.innerType = type;
        this.innerExtra = extra;
        this.innerExtraLong = extraLong;
        this.innerConn = conn;
        this.innerDate = date;
        this.innerLat = lat;
        this.innerLon = lon;
    }

    public Long getId() { return innerId; }

    public String getAppUuid() {
        return innerAppUuid;
    }

    public String getName() { return innerName; }

    public String getType() {
        return innerType;
    }

    public String getExtra() {
        return innerExtra;
    }

    public Long getExtraLong() {
        return innerExtraLong;
    }

    public String getConnectivity() {
        return innerConn;
    }

    public String getDate() {
        return innerDate;
    }

    public String getLat() { return innerLat; }

    public String getLon() { return innerLon; }

    /**
     * A mutable builder in which setters may be called in any order or repeated, with the last
     * value winning. Each createEvent call copies the current values, so one builder can produce
     * several events.
     */
    public static class EventBuilder {
        private Long id;
        private String appUuid;
        private String name;
        private String type;
        private String extra;
        private Long extraLong;
        private String conn;
        private String date;
        private String lat;
        private String lon;

        public EventBuilder id(Long id) {
            this.id = id;
            return this;
        }

        public EventBuilder appUuid(String appUuid) {
            this.appUuid = appUuid;
            return this;
        }

        public EventBuilder name(String name) {
            this.name = name;
            return this;
        }

        public EventBuilder type(String type) {
            this.type = type;
            return this;
        }

        public EventBuilder extra(String extra) {
            this.extra = extra;
            return this;
        }

        /**
         * The parameter is named extra but sets extraLong, not the string extra.
         */
        public EventBuilder extraLong(Long extra) {
            this.extraLong = extra;
            return this;
        }

        public EventBuilder conn(String conn) {
            this.conn = conn;
            return this;
        }

        public EventBuilder date(String date) {
            this.date = date;
            return this;
        }

        public EventBuilder lat(String lat) { this.lat = lat; return this; }

        public EventBuilder lon(String lon) { this.lon = lon; return this; }

        /**
         * Builds an event from whatever has been set; no field is checked or required.
         */
        public Event createEvent() {
            return new Event(id, appUuid, name, type, extra, extraLong, conn, date, lat, lon);
        }
    }
}
