/*
 * Enum value rule specialised for topic compression types.
 */
package com.mineza.policy.kafka.rules.shared.rule.topic;

import com.mineza.policy.kafka.rules.shared.rule.EnumValueRule;

public class CompressionTypeRule  extends EnumValueRule<CompressionTypeValue> {}
