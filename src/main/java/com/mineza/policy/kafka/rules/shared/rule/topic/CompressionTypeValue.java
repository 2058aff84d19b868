/*
 * Lists compression types and parses strings case-insensitively through a name-keyed map filled
 * once at class load.
 */
package com.mineza.policy.kafka.rules.shared.rule.topic;

import java.util.HashMap;
import java.util.Map;

public enum CompressionTypeValue {
    GZIP,
    SNAPPY,
    LZ4,
    ZSTD,
    UNCOMPRESSED,
    PRODUCER;

    private static final Map<String, CompressionTypeValue> LOOKUP = new HashMap<>();

    static {
        for (CompressionTypeValue v : values()) {
            LOOKUP.put(v.name(), v);
        }
    }

    public static CompressionTypeValue fromString(String value) {
        if (value == null) return null;
        // No trimming, so "gzip " yields null, like any unknown name.
        return LOOKUP.get(value.toUpperCase());
    }
}
