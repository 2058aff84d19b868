/*
 * Builds the reply for a request that broke policy rules. It logs the violations at warn level,
 * then asks the request for its own error response carrying POLICY_VIOLATION, so the reply shape
 * matches the request type. The violation list reaches only the log, not the client.
 */
package com.mineza.policy.kafka.rules.shared.enforcement;

import com.mineza.policy.kafka.rules.shared.validation.RuleViolation;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.common.protocol.Errors;
import org.apache.kafka.common.requests.AbstractRequest;
import org.apache.kafka.common.requests.AbstractResponse;

@Slf4j
public final class PolicyViolationResponses {

    private PolicyViolationResponses() {
    }

    public static AbstractResponse fromRequest(AbstractRequest request, List<RuleViolation> violations) {
        log.warn("Request rejected — violations={}", violations);
        return request.getErrorResponse(Errors.POLICY_VIOLATION.exception());
    }
}
