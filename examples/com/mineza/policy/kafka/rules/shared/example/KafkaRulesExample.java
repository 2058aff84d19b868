/*
 * Runs one IncrementalAlterConfigs request through the library. It configures three rules, builds
 * four topic changes, filters topics by scope, validates the changes, and then enforces the
 * results. ExamplePolicy gets its scope from the inherited topicScopeFilter. Its enforce method
 * rewrites overridden values in the request and returns the throttle each topic asks for. main
 * keeps one ValidationResult for all topics and takes the largest throttle across them. It then
 * applies that throttle once, through the context that StandInKafkaExecutionContext built. If any
 * FORBID was recorded, it builds an error response from the same request.
 */
package com.mineza.policy.kafka.rules.shared.example;

import com.mineza.policy.kafka.rules.shared.altertopic.AlterableTopicResource;
import com.mineza.policy.kafka.rules.shared.altertopic.AlterableTopicResources;
import com.mineza.policy.kafka.rules.shared.altertopic.ConfigChange;
import com.mineza.policy.kafka.rules.shared.enforcement.PolicyViolationResponses;
import com.mineza.policy.kafka.rules.shared.enforcement.ThrottleActions;
import com.mineza.policy.kafka.rules.shared.policy.AbstractKafkaRulesPolicy;
import com.mineza.policy.kafka.rules.shared.policy.KafkaRulesPolicyConfiguration;
import com.mineza.policy.kafka.rules.shared.rule.NumberRule;
import com.mineza.policy.kafka.rules.shared.rule.NumericOperator;
import com.mineza.policy.kafka.rules.shared.rule.topic.CleanupPolicyRule;
import com.mineza.policy.kafka.rules.shared.rule.topic.CleanupPolicyValue;
import com.mineza.policy.kafka.rules.shared.stubs.StandInKafkaExecutionContext;
import com.mineza.policy.kafka.rules.shared.validation.RuleAction;
import com.mineza.policy.kafka.rules.shared.validation.ValidationResult;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;
import io.gravitee.gateway.reactive.api.context.kafka.topicidentity.TopicIdentity;

import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

import org.apache.kafka.clients.admin.AlterConfigOp;
import org.apache.kafka.common.Uuid;
import org.apache.kafka.common.config.ConfigResource;
import org.apache.kafka.common.message.IncrementalAlterConfigsRequestData;
import org.apache.kafka.common.message.IncrementalAlterConfigsResponseData;
import org.apache.kafka.common.requests.AbstractRequest;
import org.apache.kafka.common.requests.IncrementalAlterConfigsRequest;
import org.apache.kafka.common.requests.IncrementalAlterConfigsResponse;

/**
 * A policy author's use of the library, on an IncrementalAlterConfigs request: scope, validate,
 * then override, throttle and reject. The gateway's context is the stand-in from stubs/.
 */
public final class KafkaRulesExample {

    /** The policy's configuration, as the gateway binds it from the policy's JSON. */
    @Getter
    @Setter
    public static class ExampleConfiguration extends KafkaRulesPolicyConfiguration {
        /**
         * Long and Integer here set which parser enforce passes with each rule: Long::valueOf for
         * retention.ms and Integer::valueOf for min.insync.replicas.
         */
        private NumberRule<Long> retentionMs;
        private NumberRule<Integer> minInsyncReplicas;
        private CleanupPolicyRule cleanupPolicy;
    }

    /**
     * Pairs the configured rules with the topic names they hold for. The base class owns the scope
     * filter, and this class owns the rule set.
     */
    static final class ExamplePolicy extends AbstractKafkaRulesPolicy {
        private final ExampleConfiguration configuration;

        ExamplePolicy(ExampleConfiguration configuration) {
            // The patterns become the inherited topicScopeFilter. Per
            // KafkaRulesPolicyConfigurationTest, null patterns end up as an empty scope that
            // matches nothing.
            super(configuration.getTopicPatterns());
            this.configuration = configuration;
        }

        boolean inScope(Uuid topicId, String topicName, KafkaExecutionContext ctx) {
            // Either argument can be null. main calls this once with only an id, which the
            // registry in ctx resolves to a name, and once per topic with only a name.
            return topicScopeFilter.matches(topicId, topicName, ctx);
        }

        /** Validates one topic's changes, overrides in place, and returns the throttle time asked for. */
        int enforce(AlterableTopicResource topic, ValidationResult result) {
            Map<String, ConfigChange> changes = topic.configs();
            // The returned rule is ignored because cleanup.policy has no override or throttle
            // here. A failure only adds its violation, and a FORBID action then leads main to
            // reject the request.
            validateCleanupPolicyChange(configuration.getCleanupPolicy(), changes, result);
            // Both act calls run before max picks one, so a retention override is applied even
            // when min.insync.replicas asks for a throttle. For example, max(0 from an override,
            // 250 from a throttle) gives 250.
            return Math.max(
                    act(topic, "retention.ms", validateNumberChange("retention.ms",
                            configuration.getRetentionMs(), Long::valueOf, changes, result)),
                    act(topic, "min.insync.replicas", validateNumberChange("min.insync.replicas",
                            configuration.getMinInsyncReplicas(), Integer::valueOf, changes, result)));
        }

        /**
         * failed is whatever the validate method returned. Null means the rule held or the key was
         * not changed, so nothing is asked for.
         */
        private static int act(AlterableTopicResource topic, String key, NumberRule<?> failed) {
            if (failed == null) {
                return 0;
            }
            if (failed.getAction() == RuleAction.OVERRIDE) {
                // Writes into the request itself via setConfig. For example, an override value of
                // 604800000L is written as "604800000" under the same key.
                topic.setConfig(key, String.valueOf(failed.getOverrideValue()));
            }
            // Only THROTTLE yields a delay. OVERRIDE, LOG and FORBID give 0 here, so they never
            // raise the max taken in enforce.
            return failed.getAction() == RuleAction.THROTTLE ? failed.getThrottleMs() : 0;
        }
    }

    private KafkaRulesExample() {
    }

    public static void main(String[] args) {
        ExampleConfiguration configuration = new ExampleConfiguration();
        // Patterns must match the whole name, per TopicScopeFilterTest. So orders.eu and orders.us
        // are in scope, payments matches exactly, and audit is out of scope.
        configuration.setTopicPatterns(List.of("orders\\..*", "payments"));
        // GT marks values above the threshold as violations. A requested 2592000000 is greater
        // than 604800000, so it fails and is replaced by the override value.
        NumberRule<Long> retention = numberRule(NumericOperator.GT, 604_800_000L, RuleAction.OVERRIDE);
        retention.setOverrideValue(604_800_000L);
        configuration.setRetentionMs(retention);
        // LT 2 rejects 1, so orders.us setting min.insync.replicas to 1 asks for a 250 ms
        // throttle.
        NumberRule<Integer> replicas = numberRule(NumericOperator.LT, 2, RuleAction.THROTTLE);
        replicas.setThrottleMs(250);
        configuration.setMinInsyncReplicas(replicas);
        CleanupPolicyRule cleanup = new CleanupPolicyRule();
        // Enum rules reject their expected value, as AbstractKafkaRulesPolicyTest shows. So
        // setting cleanup.policy to compact on payments is a FORBID violation.
        cleanup.setExpected(CleanupPolicyValue.COMPACT);
        cleanup.setAction(RuleAction.FORBID);
        configuration.setCleanupPolicy(cleanup);
        ExamplePolicy policy = new ExamplePolicy(configuration);

        IncrementalAlterConfigsRequestData data = new IncrementalAlterConfigsRequestData();
        // Traced through the loop: orders.eu is overridden, orders.us is throttled, payments is
        // forbidden, and audit is skipped as out of scope.
        data.resources().add(topic("orders.eu", "retention.ms", "2592000000"));
        data.resources().add(topic("orders.us", "min.insync.replicas", "1"));
        data.resources().add(topic("payments", "cleanup.policy", "compact"));
        data.resources().add(topic("audit", "retention.ms", "2592000000"));
        AbstractRequest request = new IncrementalAlterConfigsRequest.Builder(data).build();

        // The response given here is the one playResponsePhase acts on, and the one
        // ctx.response().delegate() returns when the throttle time is printed.
        StandInKafkaExecutionContext gateway = new StandInKafkaExecutionContext(
                new IncrementalAlterConfigsResponse(new IncrementalAlterConfigsResponseData()));
        KafkaExecutionContext ctx = gateway.context();
        Uuid paymentsId = Uuid.randomUuid();
        // Registering the id is what lets inScope resolve paymentsId with a null name. An id
        // missing from the registry does not match.
        ctx.connectionContext().topicIdentityRegistry()
                .put(new TopicIdentity(paymentsId, "payments", TopicIdentity.Source.BROKER));
        System.out.println("topic id " + paymentsId + " in scope: " + policy.inScope(paymentsId, null, ctx));

        // One result gathers violations from every topic, so hasForbid at the end covers the whole
        // request.
        ValidationResult result = new ValidationResult();
        int throttleMs = 0;
        for (AlterableTopicResource topic : AlterableTopicResources.of(request)) {
            if (!policy.inScope(null, topic.name(), ctx)) {
                System.out.println(topic.name() + ": out of scope");
                continue;
            }
            // Records where this topic's violations start, so the subList below prints only this
            // topic's violations and not earlier ones.
            int before = result.violations().size();
            // One throttle covers the whole request, so the largest value asked for by any topic
            // wins. Here that is 250, from orders.us.
            throttleMs = Math.max(throttleMs, policy.enforce(topic, result));
            System.out.println(topic.name() + ": " + result.violations().subList(before, result.violations().size())
                    + " -> configs " + topic.configs());
        }
        if (throttleMs > 0) {
            // apply does nothing until it is subscribed, per ThrottleActionsTest. Awaiting it
            // pauses the connection and registers a response action. The response phase must run
            // after that, otherwise the response throttle time stays 0.
            ThrottleActions.apply(ctx, throttleMs).blockingAwait();
            gateway.playResponsePhase().blockingAwait();
            System.out.println("throttled: paused " + gateway.pauses()
                    + ", response throttle time " + ctx.response().delegate().throttleTimeMs() + " ms");
        }
        if (result.hasForbid()) {
            // Builds the error response that matches the request's own API, with POLICY_VIOLATION.
            // errorCounts maps each error to how many times it appears.
            System.out.println("rejected: " + PolicyViolationResponses.fromRequest(request, result.violations()).errorCounts());
        }
    }

    /**
     * Sets operator, threshold and action only. Callers add an override value or throttle time as
     * the action needs.
     */
    private static <T extends Number & Comparable<T>> NumberRule<T> numberRule(
            NumericOperator operator, T threshold, RuleAction action) {
        NumberRule<T> rule = new NumberRule<>();
        rule.setOperator(operator);
        rule.setThreshold(threshold);
        rule.setAction(action);
        return rule;
    }

    /**
     * Builds one TOPIC resource carrying a single SET operation, which AlterableTopicResources
     * maps to ConfigChangeOp.SET.
     */
    private static IncrementalAlterConfigsRequestData.AlterConfigsResource topic(String name, String key, String value) {
        IncrementalAlterConfigsRequestData.AlterConfigsResource resource = new IncrementalAlterConfigsRequestData.AlterConfigsResource()
                .setResourceType(ConfigResource.Type.TOPIC.id())
                .setResourceName(name);
        resource.configs().add(new IncrementalAlterConfigsRequestData.AlterableConfig()
                .setName(key)
                .setConfigOperation(AlterConfigOp.OpType.SET.id())
                .setValue(value));
        return resource;
    }
}
