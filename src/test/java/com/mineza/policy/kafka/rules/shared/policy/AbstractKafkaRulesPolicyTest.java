/*
 * Exercises the validate methods inherited from AbstractKafkaRulesPolicy. These cover number rules
 * on fields and on string configs, the enum rules for compression.type and cleanup.policy, and the
 * Change variants that read each ConfigChange's operation. Each method returns the failed rule or
 * null, and records a violation under the rule's action. The exception is that a DELETE records
 * FORBID whatever the action. Each test shares one ValidationResult, so the closing assertions
 * check the full ordered list of violations.
 */
package com.mineza.policy.kafka.rules.shared.policy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mineza.policy.kafka.rules.shared.altertopic.ConfigChange;
import com.mineza.policy.kafka.rules.shared.altertopic.ConfigChangeOp;
import com.mineza.policy.kafka.rules.shared.rule.NumberRule;
import com.mineza.policy.kafka.rules.shared.rule.NumericOperator;
import com.mineza.policy.kafka.rules.shared.rule.topic.CleanupPolicyRule;
import com.mineza.policy.kafka.rules.shared.rule.topic.CleanupPolicyValue;
import com.mineza.policy.kafka.rules.shared.rule.topic.CompressionTypeRule;
import com.mineza.policy.kafka.rules.shared.rule.topic.CompressionTypeValue;
import com.mineza.policy.kafka.rules.shared.validation.RuleAction;
import com.mineza.policy.kafka.rules.shared.validation.RuleViolation;
import com.mineza.policy.kafka.rules.shared.validation.ValidationResult;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class AbstractKafkaRulesPolicyTest {

    private static final class TestPolicy extends AbstractKafkaRulesPolicy {
        TestPolicy() {
            // An empty scope is enough because these tests call the validate methods directly.
            super(List.of());
        }
    }

    private final TestPolicy policy = new TestPolicy();
    private final ValidationResult result = new ValidationResult();

    /**
     * GT 10 rejects 11 and above and accepts 10, which the first test relies on.
     */
    private static NumberRule<Long> numberRule(RuleAction action) {
        NumberRule<Long> rule = new NumberRule<>();
        rule.setOperator(NumericOperator.GT);
        rule.setThreshold(10L);
        rule.setAction(action);
        return rule;
    }

    private static CompressionTypeRule compressionRule(CompressionTypeValue expected) {
        CompressionTypeRule rule = new CompressionTypeRule();
        rule.setExpected(expected);
        rule.setAction(RuleAction.OVERRIDE);
        return rule;
    }

    private static CleanupPolicyRule cleanupRule() {
        CleanupPolicyRule rule = new CleanupPolicyRule();
        rule.setExpected(CleanupPolicyValue.COMPACT);
        rule.setAction(RuleAction.LOG);
        return rule;
    }

    private static Map<String, ConfigChange> change(String key, ConfigChangeOp op, String value) {
        return Map.of(key, new ConfigChange(op, value));
    }

    private static List<RuleAction> actions(ValidationResult result) {
        return result.violations().stream().map(RuleViolation::action).toList();
    }

    @Test
    void numberRulesReturnTheFailedRuleAndRecordItsAction() {
        NumberRule<Long> forbid = numberRule(RuleAction.FORBID);
        // 12 is greater than 10, so it fails and the same rule instance is returned. 10 passes
        // under GT, returns null and records nothing.
        assertSame(forbid, policy.validateNumberField("partitions", forbid, 12L, result));
        assertNull(policy.validateNumberField("partitions", forbid, 10L, result));
        assertEquals(List.of(RuleAction.FORBID), actions(result));
        assertTrue(result.hasForbid());

        ValidationResult logged = new ValidationResult();
        NumberRule<Long> log = numberRule(RuleAction.LOG);
        // "ten" cannot be parsed by Long::valueOf and counts as a failure under LOG. A missing key
        // returns null with nothing recorded.
        assertSame(log, policy.validateNumberConfig("retention.ms", log, Long::valueOf, Map.of("retention.ms", "ten"), logged));
        assertNull(policy.validateNumberConfig("retention.ms", log, Long::valueOf, Map.of(), logged));
        assertEquals(List.of(RuleAction.LOG), actions(logged));
        assertFalse(logged.hasForbid());
    }

    @Test
    void enumRulesRejectTheExpectedValueAndUnrecognisedOnes() {
        CompressionTypeRule compression = compressionRule(CompressionTypeValue.GZIP);
        // "gzip" is matched against the expected GZIP regardless of case and is rejected. "brotli"
        // is rejected as unrecognised, "lz4" passes, and a rule with no expected value accepts
        // anything.
        assertSame(compression, policy.validateCompressionType(compression, Map.of("compression.type", "gzip"), result));
        assertSame(compression, policy.validateCompressionType(compression, Map.of("compression.type", "brotli"), result));
        assertNull(policy.validateCompressionType(compression, Map.of("compression.type", "lz4"), result));
        assertNull(policy.validateCompressionType(compressionRule(null), Map.of("compression.type", "gzip"), result));

        CleanupPolicyRule cleanup = cleanupRule();
        assertSame(cleanup, policy.validateCleanupPolicy(cleanup, Map.of("cleanup.policy", "compact"), result));
        // A space after the comma makes the value unrecognised, unlike the trimmed "
        // Delete,Compact " that RulesTest parses.
        assertSame(cleanup, policy.validateCleanupPolicy(cleanup, Map.of("cleanup.policy", "compact, delete"), result));
        assertNull(policy.validateCleanupPolicy(cleanup, Map.of("cleanup.policy", "delete"), result));

        // Failures on the expected value name the enum constant. Unrecognised values quote the raw
        // string as given.
        assertEquals(List.of(
                new RuleViolation(RuleAction.OVERRIDE, "compression_type=GZIP"),
                new RuleViolation(RuleAction.OVERRIDE, "compression_type=brotli is not a recognised value"),
                new RuleViolation(RuleAction.LOG, "cleanup_policy=COMPACT"),
                new RuleViolation(RuleAction.LOG, "cleanup_policy=compact, delete is not a recognised value")),
                result.violations());
    }

    @Test
    void deleteIsForbiddenWhateverTheRuleAction() {
        NumberRule<Long> log = numberRule(RuleAction.LOG);
        // A LOG rule still returns itself on DELETE and records FORBID. The same happens for the
        // compression rule, whose action is OVERRIDE.
        assertSame(log, policy.validateNumberChange("retention.ms", log, Long::valueOf,
                change("retention.ms", ConfigChangeOp.DELETE, null), result));
        CompressionTypeRule compression = compressionRule(CompressionTypeValue.GZIP);
        assertSame(compression, policy.validateCompressionTypeChange(compression,
                change("compression.type", ConfigChangeOp.DELETE, null), result));

        assertEquals(List.of(RuleAction.FORBID, RuleAction.FORBID), actions(result));
    }

    @Test
    void appendAndSubtractAreForbiddenOnlyOnCleanupPolicy() {
        CleanupPolicyRule cleanup = cleanupRule();
        // APPEND on cleanup.policy is forbidden. SUBTRACT "99" on retention.ms returns null and
        // records nothing, even though the rule is FORBID and 99 is greater than 10.
        assertSame(cleanup, policy.validateCleanupPolicyChange(cleanup,
                change("cleanup.policy", ConfigChangeOp.APPEND, "delete"), result));
        assertNull(policy.validateNumberChange("retention.ms", numberRule(RuleAction.FORBID), Long::valueOf,
                change("retention.ms", ConfigChangeOp.SUBTRACT, "99"), result));

        assertEquals(List.of(RuleAction.FORBID), actions(result));
    }

    @Test
    void setChangesAreValidatedAsValues() {
        NumberRule<Long> log = numberRule(RuleAction.LOG);
        // A SET is parsed and checked like a plain value: 12 is greater than 10, so it records LOG
        // and no forbid.
        assertSame(log, policy.validateNumberChange("retention.ms", log, Long::valueOf,
                change("retention.ms", ConfigChangeOp.SET, "12"), result));

        assertEquals(List.of(RuleAction.LOG), actions(result));
        assertFalse(result.hasForbid());
    }
}
