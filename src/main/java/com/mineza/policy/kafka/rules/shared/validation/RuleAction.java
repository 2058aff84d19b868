package com.mineza.policy.kafka.rules.shared.validation;

/**
 * Defines what the policy should do when a specific validation rule fails.
 */
public enum RuleAction {

    /** The request must not proceed. */
    FORBID,

    /** Replace the offending value with the configured one. */
    OVERRIDE,

    /**
     * THROTTLE pairs with NumberRule throttleMs; LOG records a violation without blocking.
     */
    THROTTLE,
    LOG
}
