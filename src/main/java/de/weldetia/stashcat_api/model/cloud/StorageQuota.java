/*
 * Parses a storage quota JSON object into three Space readings: total, free and used. Each reading
 * holds kilobytes, a percentage, a unit and a numeric value. toString stacks the three in that
 * order for display.
 */
package de.weldetia.stashcat_api.model.cloud;

import de.weldetia.stashcat_api.model.enums.StorageUnit;

public class StorageQuota {
    private Space absolute, free, used;

    public StorageQuota(org.json.JSONObject data) {
        // optJSONObject gives null for a missing section, and Space reads from it directly, so
        // each of absolute, free and used is expected to be present as an object.
        absolute = new Space(data.optJSONObject("absolute"));
        free = new Space(data.optJSONObject("free"));
        used = new Space(data.optJSONObject("used"));
    }

    public Space getAbsolute() {
        return absolute;
    }

    public Space getFree() {
        return free;
    }

    public Space getUsed() {
        return used;
    }

    /**
     * Not static, so each Space belongs to its enclosing StorageQuota instance.
     */
    public class Space {
        private long kilobytes;
        private int percent;
        private StorageUnit unit;
        private double value;

        Space(org.json.JSONObject data) {
            kilobytes = data.optLong("kb");
            percent = data.optInt("percent");
            unit = StorageUnit.findByKey(data.optString("unit"));
            value = data.optDouble("value");
        }

        public long getKilobytes() {
            return kilobytes;
        }

        public int getPercent() {
            return percent;
        }

        public StorageUnit getUnit() {
            return unit;
        }

        public double getValue() {
            return value;
        }

        @Override
        public String toString() {
            // For example, it prints "2048kb", "10%", the unit's text and the value on separate
            // lines, so unit must not be null here.
            return "" + kilobytes + "kb\n" + percent + "%\nunit: " + unit.getText() + "\nvalue: " + value;
        }
    }

    @Override
    public String toString() {
        return "Absolute\n" + absolute.toString() + "\nFree\n" + free.toString() + "\nUsed\n" + used.toString();
    }
}
