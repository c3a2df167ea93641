// Stand-in for the DMS (msgbroker) client's default event builder.
package com.alipay.common.event.impl;

import com.alipay.common.event.UniformEvent;
import com.alipay.common.event.UniformEventBuilder;

import java.util.UUID;

public class DefaultUniformEventBuilder implements UniformEventBuilder {
	@Override
	public UniformEvent buildUniformEvent(String topic, String eventCode) {
		UniformEvent event = new UniformEvent();
		event.setId(UUID.randomUUID().toString());
		event.setTopic(topic);
		event.setEventCode(eventCode);
		return event;
	}
}
