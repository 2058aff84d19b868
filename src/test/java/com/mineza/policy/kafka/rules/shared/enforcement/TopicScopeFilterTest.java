/*
 * Checks how TopicScopeFilter decides scope from regex patterns. A topic id is looked up by name
 * in the connection's registry, and a null or zero id falls back to the name passed in. Every test
 * shares one context whose registry starts empty.
 */
package com.mineza.policy.kafka.rules.shared.enforcement;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mineza.policy.kafka.rules.shared.stubs.StandInKafkaExecutionContext;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;
import io.gravitee.gateway.reactive.api.context.kafka.topicidentity.TopicIdentity;

import java.util.List;

import org.apache.kafka.common.Uuid;
import org.apache.kafka.common.message.IncrementalAlterConfigsResponseData;
import org.apache.kafka.common.requests.IncrementalAlterConfigsResponse;
import org.junit.jupiter.api.Test;

class TopicScopeFilterTest {

    /**
     * One context per test instance, so ids registered in one test are not seen by another.
     */
    private final KafkaExecutionContext ctx = new StandInKafkaExecutionContext(
            new IncrementalAlterConfigsResponse(new IncrementalAlterConfigsResponseData())).context();

    private void register(Uuid id, String name) {
        ctx.connectionContext().topicIdentityRegistry().put(new TopicIdentity(id, name, TopicIdentity.Source.BROKER));
    }

    @Test
    void patternsMatchWholeNames() {
        // Matching is on the whole name: "orders" rejects orders-v2, while "payments.*" accepts
        // payments-v2.
        TopicScopeFilter filter = new TopicScopeFilter(List.of("orders", "payments.*"));

        assertTrue(filter.matches(null, "orders", ctx));
        assertFalse(filter.matches(null, "orders-v2", ctx));
        assertTrue(filter.matches(null, "payments-v2", ctx));
    }

    @Test
    void noPatternsMatchNothing() {
        // A null list and an empty list both give an empty filter, and an empty filter matches
        // nothing.
        for (TopicScopeFilter filter : new TopicScopeFilter[] {new TopicScopeFilter(null), new TopicScopeFilter(List.of())}) {
            assertTrue(filter.isEmpty());
            assertFalse(filter.matches(null, "orders", ctx));
        }
    }

    @Test
    void zeroTopicIdFallsBackToTheName() {
        // The zero id is registered under a different name to show it is not looked up. The name
        // passed in decides the match.
        register(Uuid.ZERO_UUID, "orders");
        TopicScopeFilter filter = new TopicScopeFilter(List.of("payments"));

        assertTrue(filter.matches(Uuid.ZERO_UUID, "payments", ctx));
    }

    @Test
    void topicIdIsResolvedThroughTheRegistry() {
        Uuid known = Uuid.randomUuid();
        register(known, "payments");
        TopicScopeFilter filter = new TopicScopeFilter(List.of("payments"));

        // The known id resolves to payments even with a null name. An id that was never registered
        // does not match.
        assertTrue(filter.matches(known, null, ctx));
        assertFalse(filter.matches(Uuid.randomUuid(), null, ctx));
    }
}
