package de.weldetia.stashcat_api.model.cloud;

import de.weldetia.stashcat_api.model.enums.StorageUnit;

public class StorageQuota {
    private Space absolute, free, used;

    /**
     * Expects "absolute", "free" and "used" objects in the data, each parsed into its own Space.
     */
    public StorageQuota(i.c.d_2 data) {
        absolute = new Space(data.r("absolute"));
        free = new Space(data.r("free"));
        used = new Space(data.r("used"));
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

    public class Space {
        private long kilobytes;
        private int percent;
        private StorageUnit unit;
        private double value;

        Space(i.c.d_2 data) {
            kilobytes = data.s("kb");
            percent = data.p("percent");
            // The unit key is resolved through StorageUnit, so toString fails if findByKey returns
            // null for an unknown key.
            unit = StorageUnit.findByKey(data.t("unit"));
            value = data.o("value");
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
            // One field per line, for example "2048kb", "50%", the unit text, then the raw value.
            return "" + kilobytes + "kb\n" + percent + "%\nunit: " + unit.getText() + "\nvalue: " + value;
        }
    }

    @Override
    public String toString() {
        return "Absolute\n" + absolute.toString() + "\nFree\n" + free.toString() + "\nUsed\n" + used.toString();
    }
}
