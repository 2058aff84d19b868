/*
 * Checks topic settings against optional rules, adding each failure as a RuleViolation to a
 * caller-supplied ValidationResult. Plain values go through validateNumberField or the
 * validate*Config methods. Alter requests go through the validate*Change methods, which first
 * route the ConfigChange through validateConfigOp by operation and reach the same value checkers
 * only for SET. Every method returns the rule that failed, or null when no rule is set, the key is
 * absent or the value passes. Subclasses use the TopicScopeFilter built from the patterns.
 */
package com.mineza.policy.kafka.rules.shared.policy;

import com.mineza.policy.kafka.rules.shared.altertopic.ConfigChange;
import com.mineza.policy.kafka.rules.shared.enforcement.TopicScopeFilter;
import com.mineza.policy.kafka.rules.shared.rule.NumberRule;
import com.mineza.policy.kafka.rules.shared.rule.topic.CleanupPolicyRule;
import com.mineza.policy.kafka.rules.shared.rule.topic.CleanupPolicyValue;
import com.mineza.policy.kafka.rules.shared.rule.topic.CompressionTypeRule;
import com.mineza.policy.kafka.rules.shared.rule.topic.CompressionTypeValue;
import com.mineza.policy.kafka.rules.shared.validation.RuleAction;
import com.mineza.policy.kafka.rules.shared.validation.RuleViolation;
import com.mineza.policy.kafka.rules.shared.validation.ValidationResult;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

public abstract class AbstractKafkaRulesPolicy {

    protected final TopicScopeFilter topicScopeFilter;

    /**
     * Null patterns give a filter with no patterns.
     */
    protected AbstractKafkaRulesPolicy(List<String> topicPatterns) {
        this.topicScopeFilter = new TopicScopeFilter(topicPatterns);
    }

    protected <T extends Number & Comparable<T>> NumberRule<T> validateNumberField(
            String fieldName, NumberRule<T> rule, T actual, ValidationResult result) {
        // A null rule means the field is not checked; the message is field=actual followed by the
        // rule's operator and threshold.
        if (rule != null && !rule.isValid(actual)) {
            result.add(new RuleViolation(rule.getAction(), fieldName + "=" + actual + " " + rule.getOperator() + " " + rule.getThreshold()));
            return rule;
        }
        return null;
    }

    protected <T extends Number & Comparable<T>> NumberRule<T> validateNumberConfig(
            String key, NumberRule<T> rule,
            Function<String, T> parser,
            Map<String, String> configs, ValidationResult result) {
        if (rule == null) {
            return null;
        }
        // A missing key gives a null raw value, which passes; this path has no operation dispatch.
        return validateNumberValue(key, rule, configs.get(key), parser, result);
    }

    protected CompressionTypeRule validateCompressionType(
            CompressionTypeRule rule, Map<String, String> configs, ValidationResult result) {
        // A rule with no expected value counts as unset.
        if (rule == null || rule.getExpected() == null) {
            return null;
        }
        return validateCompressionTypeValue(rule, configs.get("compression.type"), result);
    }

    protected CleanupPolicyRule validateCleanupPolicy(
            CleanupPolicyRule rule, Map<String, String> configs, ValidationResult result) {
        if (rule == null || rule.getExpected() == null) {
            return null;
        }
        return validateCleanupPolicyValue(rule, configs.get("cleanup.policy"), result);
    }

    protected <T extends Number & Comparable<T>> NumberRule<T> validateNumberChange(
            String key, NumberRule<T> rule,
            Function<String, T> parser,
            Map<String, ConfigChange> changes, ValidationResult result) {
        if (rule == null) {
            return null;
        }
        ConfigChange change = changes.get(key);
        if (change == null) {
            return null;
        }
        // Number configs are scalar, so APPEND or SUBTRACT on them passes without a value check.
        return validateConfigOp(key, rule, change, /*isListTyped=*/false, result,
                () -> validateNumberValue(key, rule, change.value(), parser, result));
    }

    protected CompressionTypeRule validateCompressionTypeChange(
            CompressionTypeRule rule, Map<String, ConfigChange> changes, ValidationResult result) {
        if (rule == null || rule.getExpected() == null) {
            return null;
        }
        ConfigChange change = changes.get("compression.type");
        if (change == null) {
            return null;
        }
        return validateConfigOp("compression.type", rule, change, /*isListTyped=*/false, result,
                () -> validateCompressionTypeValue(rule, change.value(), result));
    }

    protected CleanupPolicyRule validateCleanupPolicyChange(
            CleanupPolicyRule rule, Map<String, ConfigChange> changes, ValidationResult result) {
        if (rule == null || rule.getExpected() == null) {
            return null;
        }
        ConfigChange change = changes.get("cleanup.policy");
        if (change == null) {
            return null;
        }
        // cleanup.policy is the only key here flagged as list-typed, so APPEND or SUBTRACT on it
        // is forbidden; for example APPEND "compact" gives a FORBID violation whatever the rule's
        // own action.
        return validateConfigOp("cleanup.policy", rule, change, /*isListTyped=*/true, result,
                () -> validateCleanupPolicyValue(rule, change.value(), result));
    }

    /**
     * Shared dispatch over the four {@code ConfigChangeOp} values.
     *
     * <ul>
     *   <li>{@code SET} → run {@code onSet.get()} (typically a delegate to the
     *       NumberRule / specialized rule's value-validator)</li>
     *   <li>{@code DELETE} → always violation (broker default cannot be evaluated
     *       by the gateway)</li>
     *   <li>{@code APPEND}/{@code SUBTRACT} on a list-typed config → violation
     *       (post-mutation value cannot be computed)</li>
     *   <li>{@code APPEND}/{@code SUBTRACT} on a scalar config → no-op</li>
     * </ul>
     */
    private <R> R validateConfigOp(
            String key, R rule, ConfigChange change, boolean isListTyped,
            ValidationResult result, Supplier<R> onSet) {
        // DELETE and list-typed APPEND/SUBTRACT record FORBID, not rule.getAction(), and return
        // the rule so callers see it fired.
        return switch (change.op()) {
            case DELETE -> {
                result.add(new RuleViolation(RuleAction.FORBID,
                        key + " DELETE is not allowed when a rule is configured "
                                + "(reverts to broker default which cannot be validated)"));
                yield rule;
            }
            case APPEND, SUBTRACT -> {
                if (isListTyped) {
                    result.add(new RuleViolation(RuleAction.FORBID,
                            key + " " + change.op() + " is not allowed when a rule is configured "
                                    + "(post-mutation state cannot be validated)"));
                    yield rule;
                }
                // Scalar APPEND/SUBTRACT returns null and records nothing.
                yield null;
            }
            case SET -> onSet.get();
        };
    }

    private <T extends Number & Comparable<T>> NumberRule<T> validateNumberValue(
            String key, NumberRule<T> rule, String rawValue,
            Function<String, T> parser, ValidationResult result) {
        // A null raw value, such as a SET without a value, passes.
        if (rawValue == null) {
            return null;
        }
        try {
            return validateNumberField(key, rule, parser.apply(rawValue), result);
        } catch (NumberFormatException e) {
            result.add(new RuleViolation(rule.getAction(), key + "=" + rawValue + " is not a valid number"));
            return rule;
        }
    }

    private CompressionTypeRule validateCompressionTypeValue(
            CompressionTypeRule rule, String rawValue, ValidationResult result) {
        if (rawValue == null) {
            return null;
        }
        // fromString returning null marks an unrecognised value, which is a violation in its own
        // right.
        CompressionTypeValue actual = CompressionTypeValue.fromString(rawValue);
        if (actual == null) {
            result.add(new RuleViolation(rule.getAction(), "compression_type=" + rawValue + " is not a recognised value"));
            return rule;
        }
        if (rule.isValid(actual)) {
            return null;
        }
        // The message uses the parsed value and the name compression_type with an underscore, not
        // the config key.
        result.add(new RuleViolation(rule.getAction(), "compression_type=" + actual));
        return rule;
    }

    private CleanupPolicyRule validateCleanupPolicyValue(
            CleanupPolicyRule rule, String rawValue, ValidationResult result) {
        if (rawValue == null) {
            return null;
        }
        // Same steps as for compression type: an unrecognised value is a violation, then the rule
        // decides on the parsed value.
        CleanupPolicyValue actual = CleanupPolicyValue.fromString(rawValue);
        if (actual == null) {
            result.add(new RuleViolation(rule.getAction(), "cleanup_policy=" + rawValue + " is not a recognised value"));
            return rule;
        }
        if (rule.isValid(actual)) {
            return null;
        }
        result.add(new RuleViolation(rule.getAction(), "cleanup_policy=" + actual));
        return rule;
    }
}
