/*
 * Checks how AlterableTopicResources.of turns AlterConfigs and IncrementalAlterConfigs requests
 * into per-topic maps of ConfigChange, and how setConfig writes back into the request data. Both
 * builders put a BROKER resource ahead of one TOPIC resource named orders. So each size of one
 * shows that non-topic resources are dropped. Any other request type gives an empty list.
 */
package com.mineza.policy.kafka.rules.shared.altertopic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.apache.kafka.clients.admin.AlterConfigOp;
import org.apache.kafka.common.config.ConfigResource;
import org.apache.kafka.common.message.AlterConfigsRequestData;
import org.apache.kafka.common.message.DeleteTopicsRequestData;
import org.apache.kafka.common.message.IncrementalAlterConfigsRequestData;
import org.apache.kafka.common.protocol.ApiKeys;
import org.apache.kafka.common.requests.AlterConfigsRequest;
import org.apache.kafka.common.requests.DeleteTopicsRequest;
import org.apache.kafka.common.requests.IncrementalAlterConfigsRequest;
import org.junit.jupiter.api.Test;

class AlterableTopicResourcesTest {

    /**
     * Legacy configs carry no operation. The assertions show they come out as ConfigChangeOp.SET.
     */
    private static AlterConfigsRequestData.AlterableConfig legacyConfig(String name, String value) {
        return new AlterConfigsRequestData.AlterableConfig().setName(name).setValue(value);
    }

    /**
     * The operation is a raw byte, so a test can pass an id that no OpType uses.
     */
    private static IncrementalAlterConfigsRequestData.AlterableConfig incrementalConfig(String name, byte op, String value) {
        return new IncrementalAlterConfigsRequestData.AlterableConfig().setName(name).setConfigOperation(op).setValue(value);
    }

    private static AlterConfigsRequest legacy(AlterConfigsRequestData.AlterableConfig... configs) {
        AlterConfigsRequestData data = new AlterConfigsRequestData();
        // The broker resource comes first, so wrapping must skip it and still find the topic after
        // it.
        data.resources().add(new AlterConfigsRequestData.AlterConfigsResource()
                .setResourceType(ConfigResource.Type.BROKER.id()).setResourceName("1"));
        AlterConfigsRequestData.AlterConfigsResource topic = new AlterConfigsRequestData.AlterConfigsResource()
                .setResourceType(ConfigResource.Type.TOPIC.id()).setResourceName("orders");
        topic.configs().addAll(List.of(configs));
        data.resources().add(topic);
        return new AlterConfigsRequest(data, ApiKeys.ALTER_CONFIGS.latestVersion());
    }

    private static IncrementalAlterConfigsRequest incremental(IncrementalAlterConfigsRequestData.AlterableConfig... configs) {
        IncrementalAlterConfigsRequestData data = new IncrementalAlterConfigsRequestData();
        data.resources().add(new IncrementalAlterConfigsRequestData.AlterConfigsResource()
                .setResourceType(ConfigResource.Type.BROKER.id()).setResourceName("1"));
        IncrementalAlterConfigsRequestData.AlterConfigsResource topic = new IncrementalAlterConfigsRequestData.AlterConfigsResource()
                .setResourceType(ConfigResource.Type.TOPIC.id()).setResourceName("orders");
        topic.configs().addAll(List.of(configs));
        data.resources().add(topic);
        return new IncrementalAlterConfigsRequest(data, ApiKeys.INCREMENTAL_ALTER_CONFIGS.latestVersion());
    }

    @Test
    void legacyRequestWrapsOnlyTopicsAndSkipsNullValues() {
        // The cleanup.policy entry has a null value, so it is left out of the map and only
        // retention.ms remains, as SET 1000.
        List<AlterableTopicResource> topics = AlterableTopicResources.of(
                legacy(legacyConfig("retention.ms", "1000"), legacyConfig("cleanup.policy", null)));

        assertEquals(1, topics.size());
        assertEquals("orders", topics.get(0).name());
        assertEquals(Map.of("retention.ms", new ConfigChange(ConfigChangeOp.SET, "1000")), topics.get(0).configs());
    }

    @Test
    void incrementalRequestMapsOperationsAndLeavesUnknownOnesOut() {
        // (byte) 42 matches no OpType, so segment.ms is missing from the map. DELETE keeps its
        // null value, while APPEND and SUBTRACT keep their own values.
        List<AlterableTopicResource> topics = AlterableTopicResources.of(incremental(
                incrementalConfig("retention.ms", AlterConfigOp.OpType.SET.id(), "1000"),
                incrementalConfig("min.insync.replicas", AlterConfigOp.OpType.DELETE.id(), null),
                incrementalConfig("cleanup.policy", AlterConfigOp.OpType.APPEND.id(), "compact"),
                incrementalConfig("compression.type", AlterConfigOp.OpType.SUBTRACT.id(), "gzip"),
                incrementalConfig("segment.ms", (byte) 42, "1")));

        assertEquals(1, topics.size());
        assertEquals(Map.of(
                "retention.ms", new ConfigChange(ConfigChangeOp.SET, "1000"),
                "min.insync.replicas", new ConfigChange(ConfigChangeOp.DELETE, null),
                "cleanup.policy", new ConfigChange(ConfigChangeOp.APPEND, "compact"),
                "compression.type", new ConfigChange(ConfigChangeOp.SUBTRACT, "gzip")), topics.get(0).configs());
    }

    @Test
    void otherRequestsGiveNoTopics() {
        assertTrue(AlterableTopicResources.of(new DeleteTopicsRequest.Builder(new DeleteTopicsRequestData()).build()).isEmpty());
    }

    @Test
    void setConfigOnLegacyRequestLeavesOneEntryWithTheNewValue() {
        // The two retention.ms entries test duplicates. After setConfig, the topic resource found
        // by type and name holds a single entry with the new value.
        AlterConfigsRequest request = legacy(legacyConfig("retention.ms", "1000"), legacyConfig("retention.ms", "2000"));

        AlterableTopicResources.of(request).get(0).setConfig("retention.ms", "500");

        assertEquals(List.of(legacyConfig("retention.ms", "500")), List.copyOf(request.data().resources().find(ConfigResource.Type.TOPIC.id(), "orders").configs()));
    }

    @Test
    void setConfigOnIncrementalRequestReplacesADeleteWithASet() {
        IncrementalAlterConfigsRequest request = incremental(
                incrementalConfig("retention.ms", AlterConfigOp.OpType.DELETE.id(), null));

        // An override on a key being deleted replaces the DELETE with a SET of the new value, so
        // the broker receives an explicit value.
        AlterableTopicResources.of(request).get(0).setConfig("retention.ms", "500");

        assertEquals(List.of(incrementalConfig("retention.ms", AlterConfigOp.OpType.SET.id(), "500")),
                List.copyOf(request.data().resources().find(ConfigResource.Type.TOPIC.id(), "orders").configs()));
    }
}
