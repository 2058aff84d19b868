package com.mineza.policy.kafka.rules.shared.rule;

/**
 * Operators name the condition that makes a value invalid, not the one it must satisfy.
 */
public enum NumericOperator {

    /**
     * Greater than
     */
    GT,
    /**
     * Greater than or equals
     */
    GTE,
    /**
     * Less than
     */
    LT,
    /**
     * Less than or equals
     */
    LTE,
    /**
     * Equals
     */
    EQ
}
