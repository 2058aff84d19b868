package com.mineza.policy.kafka.rules.shared.altertopic;

import java.util.Map;

/**
 * Version-neutral view of a single topic resource in an {@code AlterConfigs} or
 * {@code IncrementalAlterConfigs} request. Abstracts over the two Kafka request
 * shapes.
 *
 * <p>{@link #setConfig(String, String)} mutates the underlying request in place:
 * legacy requests get the config upserted (remove-then-add), incremental requests
 * get an {@code OpType.SET} entry upserted.</p>
 */
public interface AlterableTopicResource {

    /**
     * Topic name as carried in the request; not resolved through any registry.
     */
    String name();

    /** All config entries in the request, keyed by config name. */
    Map<String, ConfigChange> configs();

    /**
     * Inject a config key/value into the request, replacing any existing entry
     * for the same key.
     */
    void setConfig(String name, String value);
}
