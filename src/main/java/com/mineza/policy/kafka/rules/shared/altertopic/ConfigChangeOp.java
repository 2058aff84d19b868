package com.mineza.policy.kafka.rules.shared.altertopic;

/**
 * Normalized topic-config change operation. Matches Kafka's
 * {@link org.apache.kafka.clients.admin.AlterConfigOp.OpType} values
 * but is API-version-neutral.
 */
public enum ConfigChangeOp {
    /**
     * Constant names mirror OpType so toOp can map them one to one.
     */
    SET,
    DELETE,
    APPEND,
    SUBTRACT
}
