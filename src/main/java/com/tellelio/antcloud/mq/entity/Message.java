/*
 * Adapts UniformEvent to the framework's Message interface: the tag maps to the event code, the
 * body to the event payload, and both key and message id to the event id.
 */
package com.tellelio.antcloud.mq.entity;

import com.alipay.common.event.UniformEvent;

import java.io.Serializable;

public class Message extends UniformEvent implements com.tellelio.adapter.mq.entity.Message {
	private static final long serialVersionUID = -949057574438370456L;

	public Message() {
	}
	
	public <Data extends Serializable> Message (String topic,String tag,Data body){
		this.setTopic(topic);
		this.setEventCode(tag);
		this.setEventPayload(body);
	}

	@Override
	public String getTag() {
		return super.getEventCode();
	}

	@Override
	public String getKey() {
		return super.getId();
	}

	@SuppressWarnings("unchecked")
	@Override
	public <Data extends Serializable> Data getBody() {
		// Unchecked cast: a payload of another type fails only where the caller assigns the
		// result.
		return (Data) super.getEventPayload();
	}

	@Override
	public String getMsgId() {
		return super.getId();
	}

}
