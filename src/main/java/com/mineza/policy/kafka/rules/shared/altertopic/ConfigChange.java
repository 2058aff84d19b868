/*
 * Pairs a normalised operation with its raw value; value may be null.
 */
package com.mineza.policy.kafka.rules.shared.altertopic;

public record ConfigChange(ConfigChangeOp op, String value) {
}
