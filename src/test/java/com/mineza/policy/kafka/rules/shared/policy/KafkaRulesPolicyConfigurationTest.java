/*
 * Binds JSON to a subclass of KafkaRulesPolicyConfiguration with Jackson, then builds a policy
 * from it. It checks that topicPatterns decide the policy's topicScopeFilter, that a nested
 * NumberRule is bound from its fields, and that null patterns become an empty scope.
 */
package com.mineza.policy.kafka.rules.shared.policy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.mineza.policy.kafka.rules.shared.rule.NumberRule;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.junit.jupiter.api.Test;

class KafkaRulesPolicyConfigurationTest {

    @Getter
    @Setter
    static class TestConfiguration extends KafkaRulesPolicyConfiguration {
        /**
         * An extra rule field, to show that subclass fields bind alongside the inherited
         * topicPatterns.
         */
        private NumberRule<Integer> partitions;
    }

    private static final class TestPolicy extends AbstractKafkaRulesPolicy {
        TestPolicy(TestConfiguration configuration) {
            super(configuration.getTopicPatterns());
        }
    }

    private static TestConfiguration read(String json) throws Exception {
        return new ObjectMapper().readValue(json, TestConfiguration.class);
    }

    @Test
    void configurationFromJsonDecidesThePolicyScope() throws Exception {
        TestConfiguration configuration = read("""
                {"topicPatterns": ["orders\\\\..*"],
                 "partitions": {"operator": "GT", "threshold": 10, "action": "FORBID"}}""");
        TestPolicy policy = new TestPolicy(configuration);

        // A null context works here because a null id means only the name is matched.
        assertTrue(policy.topicScopeFilter.matches(null, "orders.eu", null));
        assertFalse(policy.topicScopeFilter.matches(null, "payments", null));
        // The bound rule is GT 10, so 11 is rejected.
        assertFalse(configuration.getPartitions().isValid(11));
    }

    @Test
    void nullTopicPatternsBecomeAnEmptyScope() throws Exception {
        // An explicit null is turned into an empty list, which gives a filter that matches
        // nothing.
        TestConfiguration configuration = read("{\"topicPatterns\": null}");

        assertEquals(List.of(), configuration.getTopicPatterns());
        assertTrue(new TestPolicy(configuration).topicScopeFilter.isEmpty());
    }
}
