// Stand-in for the DMS (msgbroker) client's event, which no public registry serves.
package com.alipay.common.event;

import java.io.Serializable;

public class UniformEvent implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String topic;
	private String eventCode;
	private Object eventPayload;
	private boolean transactional;
	private boolean throwExceptionOnFailed;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getEventCode() {
		return eventCode;
	}

	public void setEventCode(String eventCode) {
		this.eventCode = eventCode;
	}

	public Object getEventPayload() {
		return eventPayload;
	}

	public void setEventPayload(Object eventPayload) {
		this.eventPayload = eventPayload;
	}

	public boolean isTransactional() {
		return transactional;
	}

	public void setTransactional(boolean transactional) {
		this.transactional = transactional;
	}

	public boolean isThrowExceptionOnFailed() {
		return throwExceptionOnFailed;
	}

	public void setThrowExceptionOnFailed(boolean throwExceptionOnFailed) {
		this.throwExceptionOnFailed = throwExceptionOnFailed;
	}
}
