/*
 * Holds the regex topic patterns shared by policy settings. The setter turns null into an empty
 * list, so the getter never yields null.
 */
package com.mineza.policy.kafka.rules.shared.policy;

import io.gravitee.policy.api.PolicyConfiguration;

import java.util.List;

import lombok.Getter;

public abstract class KafkaRulesPolicyConfiguration implements PolicyConfiguration {

    @Getter
    private List<String> topicPatterns = List.of();

    public void setTopicPatterns(List<String> topicPatterns) {
        this.topicPatterns = topicPatterns != null ? topicPatterns : List.of();
    }
}
