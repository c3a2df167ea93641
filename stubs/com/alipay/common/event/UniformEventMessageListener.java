// Stand-in for the DMS (msgbroker) client's subscriber callback.
package com.alipay.common.event;

public interface UniformEventMessageListener {
	void onUniformEvent(UniformEvent event, UniformEventContext context) throws Exception;
}
