package com.mineza.policy.kafka.rules.shared.rule;

import com.mineza.policy.kafka.rules.shared.validation.RuleAction;

import lombok.Getter;
import lombok.Setter;

/**
 * Generic boolean rule: a value is invalid when it equals the configured boolean value.
 * A null {@code expected} field means the rule is configured but intentionally ignored.
 */
@Getter
@Setter
public class BooleanRule {
    /** When set: the value that violates the rule. When null: rule is ignored. */
    private Boolean expected;
    private RuleAction action;

    /**
     * Unboxes expected only after the null check, so a null expected never throws; a value equal
     * to expected is invalid.
     */
    public boolean isValid(boolean actual) {
        return expected == null || actual != expected;
    }
}
