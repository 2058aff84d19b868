package com.mineza.policy.kafka.rules.shared.validation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds all violations found during validation.
 *
 * <p>{@link #hasForbid()} tells whether at least one violation has the
 * {@link RuleAction#FORBID} action.</p>
 */
public class ValidationResult {

    private final List<RuleViolation> violations = new ArrayList<>();
    /**
     * Set when any FORBID violation is added and never cleared, so hasForbid stays O(1).
     */
    private boolean hasForbidViolation = false;

    public void add(RuleViolation violation) {
        violations.add(violation);
        if (violation.action() == RuleAction.FORBID) {
            hasForbidViolation = true;
        }
    }

    /** True if there is at least one violation of any action. */
    public boolean hasViolations() {
        return !violations.isEmpty();
    }

    public boolean hasForbid() {
        return hasForbidViolation;
    }

    /**
     * Read-only view backed by the live list; later add calls remain visible through it.
     */
    public List<RuleViolation> violations() {
        return Collections.unmodifiableList(violations);
    }
}
