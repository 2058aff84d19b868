/*
 * Pairs a failed rule's action with its message for collection in results.
 */
package com.mineza.policy.kafka.rules.shared.validation;

public record RuleViolation(
    RuleAction action,
    String message
) {}
