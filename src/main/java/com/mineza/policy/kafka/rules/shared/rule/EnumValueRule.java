/*
 * Base rule that flags a value equal to the configured expected one, with an optional override
 * value.
 */
package com.mineza.policy.kafka.rules.shared.rule;

import com.mineza.policy.kafka.rules.shared.validation.RuleAction;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public abstract class EnumValueRule<T> {
    private T expected;          // null = ignored
    private T overrideValue;       // optional value used by OVERRIDE action
    private RuleAction action;

    public boolean isValid(T actual) {
        // Null expected makes every value valid.
        return expected == null || actual != expected;
    }
}
