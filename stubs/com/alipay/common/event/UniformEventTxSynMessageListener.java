// Stand-in for the DMS (msgbroker) client's transaction check callback.
package com.alipay.common.event;

public interface UniformEventTxSynMessageListener {
	void onUniformEventTxSynchronized(UniformEvent event, UniformEventContext context);
}
