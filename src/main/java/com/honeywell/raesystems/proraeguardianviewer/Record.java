/*
 * Holds one settings row as fourteen strings, each with a getter and setter, filled by
 * DatabaseHandler.getAllSettings. Tests read values back through it, such as the alarm flag that
 * MainTest checks after toggling the sound.
 */
package com.honeywell.raesystems.proraeguardianviewer;

/**
 * One row of the settings table, as DatabaseHandler.getAllSettings reads it.
 */
public class Record {

    /**
     * Every value is kept as the text from the table, so flags are compared as strings. MainTest
     * sees alarm switch between "0" and "1". A field that was never set stays null.
     */
    private String alarm, spanel, nroute, zone, records, language, date_format, time_format,
            gmt_local, gps_format, radiation, wind, temperature, dev_default;

    /**
     * MainTest.storedAlarm reads this value from a fresh handler after each press of the disable
     * icon.
     */
    public String getAlarm() { return alarm; }
    public void setAlarm(String alarm) { this.alarm = alarm; }

    /**
     * Accessors use their own capitalisation (SPanel, NRoute, GMTLocal, GPSFormat, DevDefault),
     * not the field names, so callers must use these spellings.
     */
    public String getSPanel() { return spanel; }
    public void setSPanel(String spanel) { this.spanel = spanel; }

    public String getNRoute() { return nroute; }
    public void setNRoute(String nroute) { this.nroute = nroute; }

    public String getZone() { return zone; }
    public void setZone(String zone) { this.zone = zone; }

    public String getRecords() { return records; }
    public void setRecords(String records) { this.records = records; }

    public String getLanguage() { return language; }
    public void setLanguage(String language) { this.language = language; }

    public String getDateFormat() { return date_format; }
    public void setDateFormat(String date_format) { this.date_format = date_format; }

    public String getTimeFormat() { return time_format; }
    public void setTimeFormat(String time_format) { this.time_format = time_format; }

    public String getGMTLocal() { return gmt_local; }
    public void setGMTLocal(String gmt_local) { this.gmt_local = gmt_local; }

    public String getGPSFormat() { return gps_format; }
    public void setGPSFormat(String gps_format) { this.gps_format = gps_format; }

    public String getRadiation() { return radiation; }
    public void setRadiation(String radiation) { this.radiation = radiation; }

    public String getWind() { return wind; }
    public void setWind(String wind) { this.wind = wind; }

    public String getTemperature() { return temperature; }
    public void setTemperature(String temperature) { this.temperature = temperature; }

    public String getDevDefault() { return dev_default; }
    public void setDevDefault(String dev_default) { this.dev_default = dev_default; }
}
