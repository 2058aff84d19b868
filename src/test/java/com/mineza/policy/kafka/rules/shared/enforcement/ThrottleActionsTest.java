/*
 * Follows ThrottleActions.apply through its two effects: a connection pause when it is subscribed,
 * and a response throttle time set later in the response phase.
 */
package com.mineza.policy.kafka.rules.shared.enforcement;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mineza.policy.kafka.rules.shared.stubs.StandInKafkaExecutionContext;

import io.reactivex.rxjava3.core.Completable;

import java.time.Duration;
import java.util.List;

import org.apache.kafka.common.message.IncrementalAlterConfigsResponseData;
import org.apache.kafka.common.requests.IncrementalAlterConfigsResponse;
import org.junit.jupiter.api.Test;

class ThrottleActionsTest {

    @Test
    void throttlePausesTheConnectionAndSetsTheResponseThrottleTime() {
        IncrementalAlterConfigsResponse response = new IncrementalAlterConfigsResponse(new IncrementalAlterConfigsResponseData());
        StandInKafkaExecutionContext gateway = new StandInKafkaExecutionContext(response);

        // Creating the Completable does nothing yet. The first response phase finds no kept action
        // and no pause has been recorded.
        Completable throttle = ThrottleActions.apply(gateway.context(), 250);
        gateway.playResponsePhase().blockingAwait();
        assertEquals(List.of(), gateway.pauses());

        // Subscribing pauses the connection for 250 ms and registers a response action, but leaves
        // the response untouched until the phase runs.
        throttle.blockingAwait();
        assertEquals(List.of(Duration.ofMillis(250)), gateway.pauses());
        assertEquals(0, response.throttleTimeMs());

        // The response phase now sets the throttle time to 250 and notifies the gateway of the
        // change exactly once.
        gateway.playResponsePhase().blockingAwait();
        assertEquals(250, response.throttleTimeMs());
        assertEquals(1, gateway.responseChanges());
    }
}
