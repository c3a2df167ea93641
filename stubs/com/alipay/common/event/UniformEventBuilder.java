// Stand-in for the DMS (msgbroker) client's event builder.
package com.alipay.common.event;

public interface UniformEventBuilder {
	UniformEvent buildUniformEvent(String topic, String eventCode);
}
