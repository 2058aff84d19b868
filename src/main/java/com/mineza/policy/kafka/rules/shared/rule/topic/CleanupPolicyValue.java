package com.mineza.policy.kafka.rules.shared.rule.topic;

import java.util.HashMap;
import java.util.Map;

public enum CleanupPolicyValue {

    DELETE,
    COMPACT,
    /**
     * Wire value on the Kafka topic config is {@code compact,delete}.
     * The Java enum constant is {@code COMPACT_DELETE} following the Java naming convention.
     */
    COMPACT_DELETE;

    /** Wire value written into topic configs. */
    private static final String COMPACT_DELETE_VALUE = "compact,delete";
    /** Non-wire alias {@code delete,compact}; maps to the same policy. */
    private static final String DELETE_COMPACT_VALUE = "delete,compact";

    /**
     * Keys are uppercase; fromString uppercases its input, so lookup is case-insensitive.
     */
    private static final Map<String, CleanupPolicyValue> LOOKUP =
        new HashMap<>();

    static {
        for (CleanupPolicyValue v : values()) {
            LOOKUP.put(v.name(), v);
        }
        // Both orderings map to COMPACT_DELETE; no whitespace after the comma is accepted.
        LOOKUP.put(COMPACT_DELETE_VALUE.toUpperCase(), COMPACT_DELETE);
        LOOKUP.put(DELETE_COMPACT_VALUE.toUpperCase(), COMPACT_DELETE);
    }

    /**
     * Returns the raw string value as expected by the Kafka broker.
     */
    public String toKafkaConfigValue() {
        // Always emits compact,delete for the combined policy, even if parsed from delete,compact.
        return this == COMPACT_DELETE ? COMPACT_DELETE_VALUE : name().toLowerCase();
    }

    /**
     * Parses a string into a CleanupPolicyValue.
     *
     * @return matching enum constant, or {@code null} if the string is not recognised.
     */
    public static CleanupPolicyValue fromString(String value) {
        if (value == null) {
            return null;
        }
        // Only outer whitespace is trimmed; spaces around the comma still give null.
        return LOOKUP.get(value.toUpperCase().trim());
    }
}
