/*
 * Checks that PolicyViolationResponses.fromRequest answers a rejected IncrementalAlterConfigs
 * request with the response type of the same API, carrying POLICY_VIOLATION. The request holds a
 * single topic resource and one FORBID violation.
 */
package com.mineza.policy.kafka.rules.shared.enforcement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.mineza.policy.kafka.rules.shared.validation.RuleAction;
import com.mineza.policy.kafka.rules.shared.validation.RuleViolation;

import java.util.List;
import java.util.Map;

import org.apache.kafka.common.config.ConfigResource;
import org.apache.kafka.common.message.IncrementalAlterConfigsRequestData;
import org.apache.kafka.common.protocol.Errors;
import org.apache.kafka.common.requests.AbstractResponse;
import org.apache.kafka.common.requests.IncrementalAlterConfigsRequest;
import org.apache.kafka.common.requests.IncrementalAlterConfigsResponse;
import org.junit.jupiter.api.Test;

class PolicyViolationResponsesTest {

    @Test
    void rejectionIsTheRequestsOwnErrorResponseWithPolicyViolation() {
        IncrementalAlterConfigsRequestData data = new IncrementalAlterConfigsRequestData();
        data.resources().add(new IncrementalAlterConfigsRequestData.AlterConfigsResource()
                .setResourceType(ConfigResource.Type.TOPIC.id()).setResourceName("orders"));

        AbstractResponse response = PolicyViolationResponses.fromRequest(
                new IncrementalAlterConfigsRequest.Builder(data).build(),
                List.of(new RuleViolation(RuleAction.FORBID, "cleanup_policy=COMPACT")));

        assertInstanceOf(IncrementalAlterConfigsResponse.class, response);
        // The count of one matches the request's single resource named orders.
        assertEquals(Map.of(Errors.POLICY_VIOLATION, 1), response.errorCounts());
    }
}
