/*
 * Unit checks for the rule types. They cover each NumericOperator at its boundary, NumberRule with
 * parts missing, BooleanRule, and StringPatternRule matching whole strings with checks on blank
 * and bad patterns. They also cover CleanupPolicyValue parsing and formatting.
 */
package com.mineza.policy.kafka.rules.shared.rule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mineza.policy.kafka.rules.shared.rule.topic.CleanupPolicyValue;

import java.util.Map;

import org.junit.jupiter.api.Test;

class RulesTest {

    /**
     * The action is left unset because only isValid is tested here.
     */
    private static NumberRule<Integer> numberRule(NumericOperator operator, Integer threshold) {
        NumberRule<Integer> rule = new NumberRule<>();
        rule.setOperator(operator);
        rule.setThreshold(threshold);
        return rule;
    }

    @Test
    void eachOperatorNamesTheViolatingSideOfItsBoundary() {
        // operator -> {first rejected value, first accepted value} around threshold 10
        Map<NumericOperator, int[]> boundaries = Map.of(
                NumericOperator.GT, new int[] {11, 10},
                NumericOperator.GTE, new int[] {10, 9},
                NumericOperator.LT, new int[] {9, 10},
                NumericOperator.LTE, new int[] {10, 11},
                NumericOperator.EQ, new int[] {10, 11});
        // Tying the map size to the enum means that an operator added without a boundary pair
        // fails this test.
        assertEquals(NumericOperator.values().length, boundaries.size());
        boundaries.forEach((operator, values) -> {
            NumberRule<Integer> rule = numberRule(operator, 10);
            // Each operator names the values that violate. EQ with threshold 10 rejects 10 and
            // accepts 11.
            assertFalse(rule.isValid(values[0]), operator + " rejects " + values[0]);
            assertTrue(rule.isValid(values[1]), operator + " accepts " + values[1]);
        });
    }

    @Test
    void numberRuleWithoutOperatorOrThresholdAcceptsEverything() {
        // A missing operator or threshold accepts any value, here Integer.MAX_VALUE.
        assertTrue(numberRule(null, 10).isValid(Integer.MAX_VALUE));
        assertTrue(numberRule(NumericOperator.GT, null).isValid(Integer.MAX_VALUE));
    }

    @Test
    void booleanRuleRejectsOnlyTheExpectedValue() {
        // With no expected value every input passes. Once expected is true, only true is rejected.
        BooleanRule rule = new BooleanRule();
        assertTrue(rule.isValid(true));
        rule.setExpected(true);
        assertFalse(rule.isValid(true));
        assertTrue(rule.isValid(false));
    }

    @Test
    void stringPatternRuleMatchesWholeStrings() {
        StringPatternRule rule = new StringPatternRule();
        // The pattern must match the whole string, so orders-v2 fails against [a-z]+.
        rule.setPattern("[a-z]+");
        assertTrue(rule.isValid("orders"));
        assertFalse(rule.isValid("orders-v2"));

        // A blank pattern places no limit, so orders-v2 passes.
        rule.setPattern("  ");
        assertTrue(rule.isValid("orders-v2"));

        // A bad regex is refused when it is set, not later when it is used.
        assertThrows(IllegalArgumentException.class, () -> rule.setPattern("(orders"));
    }

    @Test
    void cleanupPolicyValuesParseBothOrdersInAnyCase() {
        // Parsing trims the ends, ignores case and accepts either order. toKafkaConfigValue gives
        // lower case, compact first and no spaces.
        assertEquals(CleanupPolicyValue.COMPACT_DELETE, CleanupPolicyValue.fromString("compact,delete"));
        assertEquals(CleanupPolicyValue.COMPACT_DELETE, CleanupPolicyValue.fromString(" Delete,Compact "));
        assertEquals(CleanupPolicyValue.COMPACT, CleanupPolicyValue.fromString("COMPACT"));

        assertEquals("compact,delete", CleanupPolicyValue.COMPACT_DELETE.toKafkaConfigValue());
        assertEquals("delete", CleanupPolicyValue.DELETE.toKafkaConfigValue());
    }
}
