package com.mineza.policy.kafka.rules.shared.enforcement;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;
import io.gravitee.gateway.reactive.api.context.kafka.topicidentity.TopicIdentity;

import java.util.List;
import java.util.regex.Pattern;

import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.common.Uuid;

@Slf4j
public class TopicScopeFilter {

    private final List<Pattern> compiledPatterns;

    /**
     * Patterns use full-match semantics (matches()), so "orders" does not match "orders-v2" unless
     * written as "orders.*". An invalid regex fails here, at construction.
     */
    public TopicScopeFilter(List<String> patterns) {
        this.compiledPatterns = patterns != null
                ? patterns.stream().map(Pattern::compile).toList()
                : List.of();
    }

    /**
     * True when no patterns are configured; matches() then always returns false, so callers decide
     * what an empty scope means.
     */
    public boolean isEmpty() {
        return compiledPatterns.isEmpty();
    }

    /**
     * Returns {@code true} if the topic should be covered by this policy:
     * resolve the topic name (via the topic-identity registry when an id is
     * available, else the supplied name) and match it against the configured
     * patterns. Returns {@code false} for a request carrying only a topic id
     * that the registry cannot resolve — there is nothing for the patterns to
     * match, so the request is outside this policy's scope (apply no
     * additional policy behaviour).
     */
    public boolean matches(Uuid topicId, String topicName, KafkaExecutionContext ctx) {
        String resolved = resolve(topicId, topicName, ctx);
        if (resolved == null) {
            log.debug("No topic name could be resolved for topicId={} — excluding from scope", topicId);
            return false;
        }
        for (Pattern p : compiledPatterns) {
            if (p.matcher(resolved).matches()) {
                return true;
            }
        }
        return false;
    }

    private String resolve(Uuid topicId, String topicName, KafkaExecutionContext ctx) {
        // A null or all-zero id, or a missing connection context, falls back to the name from the
        // request.
        if (topicId == null || topicId.equals(Uuid.ZERO_UUID) || ctx.connectionContext() == null) {
            return topicName;
        }
        // An id the registry does not know also falls back to the supplied name, which may itself
        // be null.
        return ctx.connectionContext()
                .topicIdentityRegistry()
                .findById(topicId)
                .map(TopicIdentity::name)
                .orElse(topicName);
    }
}
