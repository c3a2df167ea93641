/*
 * Lazily created Spring bean named dmsBlLocalTransactionExecuter for transactions whose body is a
 * string-keyed HashMap; doExecute passes each call unchanged to the parent.
 */
package com.tellelio.antcloud.mq.executer;

import java.util.HashMap;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component("dmsBlLocalTransactionExecuter")
@Lazy(true)
public class BlLocalTransactionExecuter extends
		AntcloudTransactionExecuter<HashMap<String, Object>> {

	@Override
	public boolean doExecute(HashMap<String, Object> data, Object arg)
			throws Exception {
		return super.doExecute(data, arg);
	}
}
