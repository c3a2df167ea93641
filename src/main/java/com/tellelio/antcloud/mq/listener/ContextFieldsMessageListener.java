/*
 * Concrete listener that adds no behaviour: execute passes the handler configuration and message
 * straight to the parent.
 */
package com.tellelio.antcloud.mq.listener;

import java.util.Map;

public class ContextFieldsMessageListener extends AntcloudMessageListener{

	@Override
	public int execute(Map<String, Object> handlerConf, Map<String, Object> msg)
			throws Exception {
		return super.execute(handlerConf, msg);
	}
}
