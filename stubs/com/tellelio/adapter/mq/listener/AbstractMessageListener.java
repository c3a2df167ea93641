// Stand-in for the framework's MQ adapter: a listener that runs the handler (bid) configured for a message's tag.
package com.tellelio.adapter.mq.listener;

import com.tellelio.adapter.mq.entity.Message;
import com.tellelio.adapter.mq.handler.MessageBodyConverter;
import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.flow.action.AbstractAction;
import com.tellelio.core.util.SpringContextsUtil;

import java.io.Serializable;
import java.util.Map;

import org.springframework.beans.BeanUtils;

public abstract class AbstractMessageListener<M extends Message, D extends Serializable> {

	/** tag -> 处理者配置（bid 等） */
	private Map<String, Map<String, Object>> tagHandlerMap;

	private MessageBodyConverter<M, D> bodyConverter;

	public Map<String, Map<String, Object>> getTagHandlerMap() {
		return tagHandlerMap;
	}

	public void setTagHandlerMap(Map<String, Map<String, Object>> tagHandlerMap) {
		this.tagHandlerMap = tagHandlerMap;
	}

	@SuppressWarnings("unchecked")
	public void setBodyConverter(MessageBodyConverter<? extends M, ? extends D> bodyConverter) {
		this.bodyConverter = (MessageBodyConverter<M, D>) bodyConverter;
	}

	public boolean tagMatch(String topic, String tag, String key) {
		return key.equals(tag);
	}

	public <Data extends Serializable> Data getBody(M msg) {
		return getBody(msg, false);
	}

	@SuppressWarnings("unchecked")
	public <Data extends Serializable> Data getBody(M msg, boolean decrypt) {
		return (Data) (decrypt ? bodyConverter.getDecryptionData(msg) : bodyConverter.getData(msg));
	}

	public int consumer(M msg, Object context) throws Exception {
		Map<String, Object> body = getBody(msg);
		return execute(tagHandlerMap.get(msg.getTag()), body);
	}

	public int execute(Map<String, Object> handlerConf, Map<String, Object> msg) throws Exception {
		return SpringContextsUtil.getBean((String) handlerConf.get("bid"), AbstractAction.class)
				.execute(new BlogicContext(new DataMap(msg)), new DataMap(handlerConf));
	}

	protected <T> T convertMessage(Object source, Class<T> type) {
		T target = BeanUtils.instantiateClass(type);
		BeanUtils.copyProperties(source, target);
		return target;
	}
}
