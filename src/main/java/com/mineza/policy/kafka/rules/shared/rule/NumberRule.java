/*
 * Flags a number satisfying the operator's comparison with the threshold, and holds the action,
 * override value and throttle delay.
 */
package com.mineza.policy.kafka.rules.shared.rule;

import com.mineza.policy.kafka.rules.shared.validation.RuleAction;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class NumberRule<T extends Number & Comparable<T>> {
    private NumericOperator operator;
    private T threshold;
    private RuleAction action;
    private T overrideValue;
    private Integer throttleMs;

    public boolean isValid(T actual) {
        // Without operator or threshold every value passes.
        if (operator == null || threshold == null) return true;

        int cmp = actual.compareTo(threshold);

        // Example, GT with threshold 100: 150 meets it and is invalid, while 100 passes.
        boolean conditionMet = switch (operator) {
            case GT -> cmp > 0;
            case GTE -> cmp >= 0;
            case LT -> cmp < 0;
            case LTE -> cmp <= 0;
            case EQ -> cmp == 0;
        };

        // Valid if condition not met
        return !conditionMet;
    }
}
