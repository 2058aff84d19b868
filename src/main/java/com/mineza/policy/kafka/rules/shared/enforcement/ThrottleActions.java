package com.mineza.policy.kafka.rules.shared.enforcement;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;
import io.reactivex.rxjava3.core.Completable;

import java.time.Duration;

public final class ThrottleActions {

    private ThrottleActions() {
    }

    /**
     * Nothing happens until the returned Completable is subscribed; the pause and the response
     * hook are both set up then.
     */
    public static Completable apply(KafkaExecutionContext ctx, int throttleMs) {
        return Completable.fromRunnable(() -> {
            // Pause the connection for throttleMs and report the throttle
            // time to the client in the response.
            ctx.networkController().pause(Duration.ofMillis(throttleMs));
            // The throttle time is written when the response passes through, and notifyChange
            // makes the modified response take effect.
            ctx.addActionOnResponse(responseCtx -> Completable.fromRunnable(() -> {
                responseCtx.response().delegate().maybeSetThrottleTimeMs(throttleMs);
                responseCtx.response().notifyChange();
            }));
        });
    }
}
