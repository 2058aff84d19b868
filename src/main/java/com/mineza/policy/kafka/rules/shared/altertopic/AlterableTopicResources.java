/*
 * Wraps each topic-typed resource of a legacy or incremental alter-configs request in a view that
 * reads its entries as ConfigChange values and writes into that request's own config list. of
 * chooses the helper by request class, and each helper keeps request order while dropping
 * non-topic resources. A view holds the live request resource, not a copy of its entries. So a
 * setConfig call changes what is forwarded, and a later configs() call rebuilds its map from the
 * entries as they are then.
 */
package com.mineza.policy.kafka.rules.shared.altertopic;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.kafka.clients.admin.AlterConfigOp;
import org.apache.kafka.common.config.ConfigResource;
import org.apache.kafka.common.message.AlterConfigsRequestData;
import org.apache.kafka.common.message.IncrementalAlterConfigsRequestData;
import org.apache.kafka.common.requests.AbstractRequest;
import org.apache.kafka.common.requests.AlterConfigsRequest;
import org.apache.kafka.common.requests.IncrementalAlterConfigsRequest;

/**
 * Static factory that turns an {@link AbstractRequest} into a list of
 * {@link AlterableTopicResource} views. Inspects {@code ResourceType}
 * explicitly inside each version-specific helper.
 */
public final class AlterableTopicResources {

    private AlterableTopicResources() {
    }

    public static List<AlterableTopicResource> of(AbstractRequest request) {
        if (request instanceof AlterConfigsRequest legacy) {
            return ofLegacy(legacy);
        }
        if (request instanceof IncrementalAlterConfigsRequest incremental) {
            return ofIncremental(incremental);
        }
        // Any other request kind yields an immutable empty list, so callers simply iterate
        // nothing.
        return List.of();
    }

    private static List<AlterableTopicResource> ofLegacy(AlterConfigsRequest request) {
        List<AlterableTopicResource> out = new ArrayList<>();
        for (AlterConfigsRequestData.AlterConfigsResource resource : request.data().resources()) {
            // The check compares the numeric type id from the wire data, so broker-level and other
            // resource types get no view at all.
            if (resource.resourceType() == ConfigResource.Type.TOPIC.id()) {
                out.add(new LegacyAlterTopicResource(resource));
            }
        }
        return out;
    }

    private static List<AlterableTopicResource> ofIncremental(IncrementalAlterConfigsRequest request) {
        List<AlterableTopicResource> out = new ArrayList<>();
        for (IncrementalAlterConfigsRequestData.AlterConfigsResource resource : request.data().resources()) {
            if (resource.resourceType() == ConfigResource.Type.TOPIC.id()) {
                out.add(new IncrementalAlterTopicResource(resource));
            }
        }
        return out;
    }

    private static final class LegacyAlterTopicResource implements AlterableTopicResource {
        private final AlterConfigsRequestData.AlterConfigsResource delegate;

        LegacyAlterTopicResource(AlterConfigsRequestData.AlterConfigsResource delegate) {
            this.delegate = delegate;
        }

        @Override
        public String name() {
            return delegate.resourceName();
        }

        @Override
        public Map<String, ConfigChange> configs() {
            // LinkedHashMap keeps request order; if the request repeats a name, put lets the later
            // entry win.
            Map<String, ConfigChange> map = new LinkedHashMap<>();
            for (AlterConfigsRequestData.AlterableConfig cfg : delegate.configs()) {
                // Entries with a null value are left out, and every kept entry is reported as SET
                // because the legacy entry carries only a name and a value.
                if (cfg.value() != null) {
                    map.put(cfg.name(), new ConfigChange(ConfigChangeOp.SET, cfg.value()));
                }
            }
            return map;
        }

        @Override
        public void setConfig(String key, String value) {
            // Removing every entry with this key before adding leaves exactly one entry, even if
            // the request listed the key twice; a null key would throw here.
            delegate.configs().removeIf(cfg -> key.equals(cfg.name()));
            delegate.configs().add(new AlterConfigsRequestData.AlterableConfig()
                    .setName(key)
                    .setValue(value));
        }
    }

    private static final class IncrementalAlterTopicResource implements AlterableTopicResource {
        private final IncrementalAlterConfigsRequestData.AlterConfigsResource delegate;

        IncrementalAlterTopicResource(IncrementalAlterConfigsRequestData.AlterConfigsResource delegate) {
            this.delegate = delegate;
        }

        @Override
        public String name() {
            return delegate.resourceName();
        }

        @Override
        public Map<String, ConfigChange> configs() {
            Map<String, ConfigChange> map = new LinkedHashMap<>();
            for (IncrementalAlterConfigsRequestData.AlterableConfig cfg : delegate.configs()) {
                // An operation id that toOp cannot map is left out of the map rather than
                // reported.
                ConfigChangeOp mapped = toOp(cfg.configOperation());
                if (mapped != null) {
                    map.put(cfg.name(), new ConfigChange(mapped, cfg.value()));
                }
            }
            return map;
        }

        @Override
        public void setConfig(String key, String value) {
            // A prior DELETE, APPEND or SUBTRACT for the key is discarded, since the single
            // replacement is always a SET.
            delegate.configs().removeIf(cfg -> key.equals(cfg.name()));
            delegate.configs().add(new IncrementalAlterConfigsRequestData.AlterableConfig()
                    .setName(key)
                    .setConfigOperation(AlterConfigOp.OpType.SET.id())
                    .setValue(value));
        }
    }

    /**
     * Returns null for an id OpType does not know, which configs() treats as skip; the switch
     * covers all four known types.
     */
    private static ConfigChangeOp toOp(byte id) {
        AlterConfigOp.OpType type = AlterConfigOp.OpType.forId(id);
        if (type == null) {
            return null;
        }
        return switch (type) {
            case SET -> ConfigChangeOp.SET;
            case DELETE -> ConfigChangeOp.DELETE;
            case APPEND -> ConfigChangeOp.APPEND;
            case SUBTRACT -> ConfigChangeOp.SUBTRACT;
        };
    }
}
