// Stand-in for the framework's MQ adapter: the local transaction run with a transactional message.
package com.tellelio.adapter.mq.executer;

import com.tellelio.adapter.mq.entity.Message;
import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.flow.action.AbstractAction;
import com.tellelio.core.util.SpringContextsUtil;

import java.io.Serializable;
import java.util.Map;

import org.springframework.beans.BeanUtils;

public abstract class AbstractTransactionExecuter<M extends Message, D extends Serializable> {

	/** 0: 提交；1: 回滚；2: 异常 */
	public int executeTx(M msg, Object arg) {
		try {
			return doExecute(msg.<D>getBody(), arg) ? 0 : 1;
		} catch (Exception e) {
			return 2;
		}
	}

	/** 以消息体为数据、arg[0] 为配置执行 executerBid */
	@SuppressWarnings("unchecked")
	public boolean doExecute(D data, Object arg) throws Exception {
		DataMap confMap = ((DataMap[]) arg)[0];
		return SpringContextsUtil.getBean(confMap.getElementValue("executerBid"), AbstractAction.class)
				.execute(new BlogicContext(new DataMap((Map<String, ?>) data)), confMap) == 0;
	}

	protected <T> T convertMessage(Object source, Class<T> type) {
		T target = BeanUtils.instantiateClass(type);
		BeanUtils.copyProperties(source, target);
		return target;
	}
}
