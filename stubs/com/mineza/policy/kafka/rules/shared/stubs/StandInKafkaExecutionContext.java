package com.mineza.policy.kafka.rules.shared.stubs;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaConnectionContext;
import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;
import io.gravitee.gateway.reactive.api.context.kafka.KafkaResponse;
import io.gravitee.gateway.reactive.api.context.kafka.NetworkController;
import io.gravitee.gateway.reactive.api.context.kafka.topicidentity.TopicIdentity;
import io.gravitee.gateway.reactive.api.context.kafka.topicidentity.TopicIdentityRegistry;
import io.reactivex.rxjava3.core.Completable;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import org.apache.kafka.common.Uuid;
import org.apache.kafka.common.requests.AbstractResponse;

/**
 * Stand-in for the Gravitee gateway's {@link KafkaExecutionContext} (gravitee-gateway-api 4.0.0),
 * which only the gateway provides at run time. It is not the gateway: proxies over the gateway's
 * interfaces answer only the members this library calls, and any other member throws
 * UnsupportedOperationException.
 */
public final class StandInKafkaExecutionContext {

    private final AbstractResponse response;
    private final List<Duration> pauses = new ArrayList<>();
    private final List<Function<KafkaExecutionContext, Completable>> responseActions = new ArrayList<>();
    private final Map<Uuid, TopicIdentity> topics = new HashMap<>();
    private int responseChanges;

    private final KafkaExecutionContext context;

    /** The response is the one the response phase runs the kept actions against. */
    public StandInKafkaExecutionContext(AbstractResponse response) {
        this.response = response;
        NetworkController network = proxy(NetworkController.class, Map.of(
                "pause", args -> pauses.add((Duration) args[0])));
        KafkaResponse kafkaResponse = proxy(KafkaResponse.class, Map.of(
                "delegate", args -> this.response,
                "notifyChange", args -> ++responseChanges));
        TopicIdentityRegistry registry = proxy(TopicIdentityRegistry.class, Map.of(
                "findById", args -> Optional.ofNullable(topics.get((Uuid) args[0])),
                "put", args -> topics.put(((TopicIdentity) args[0]).id(), (TopicIdentity) args[0])));
        KafkaConnectionContext connection = proxy(KafkaConnectionContext.class, Map.of(
                "topicIdentityRegistry", args -> registry));
        this.context = proxy(KafkaExecutionContext.class, Map.of(
                "networkController", args -> network,
                "response", args -> kafkaResponse,
                "connectionContext", args -> connection,
                "addActionOnResponse", args -> responseActions.add(castAction(args[0]))));
    }

    public KafkaExecutionContext context() {
        return context;
    }

    /** Every duration handed to {@code networkController().pause}, in order. */
    public List<Duration> pauses() {
        return pauses;
    }

    /** How many times {@code response().notifyChange()} was called. */
    public int responseChanges() {
        return responseChanges;
    }

    /** Plays the response phase: the kept actions run in order against the response. */
    public Completable playResponsePhase() {
        return Completable.concat(responseActions.stream().map(action -> action.apply(context)).toList());
    }

    @SuppressWarnings("unchecked")
    private static Function<KafkaExecutionContext, Completable> castAction(Object action) {
        return (Function<KafkaExecutionContext, Completable>) action;
    }

    private static <T> T proxy(Class<T> type, Map<String, Function<Object[], Object>> members) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
            Function<Object[], Object> member = members.get(method.getName());
            if (member == null) {
                throw new UnsupportedOperationException(type.getSimpleName() + "." + method.getName() + " is not in the stand-in");
            }
            return member.apply(args);
        }));
    }
}
