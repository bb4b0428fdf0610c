/*
 * Maps result status strings to constants by scanning every value in declaration order, without a
 * lookup table.
 */
package de.weldetia.stashcat_api.model.enums;

public enum  ResultStatus {
    OK("ok"),
    ERROR("error"),
    LOCKED("locked"),
    DELETED("deleted"),
    CREATED("created"),
    UNKNOWN("unknown");

    private String text;

    private ResultStatus(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /**
     * Null or unmatched input, such as "OK", returns UNKNOWN.
     */
    public static ResultStatus findByKey(String type) {
        for (ResultStatus f : ResultStatus.values()) {
            if (f.getText().equals(type)) return f;
        }
        return UNKNOWN;
    }
}
