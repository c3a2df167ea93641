// Stand-in for the framework's MQ adapter: the send handle that each MQ implements.
package com.tellelio.adapter.mq;

import com.tellelio.adapter.mq.base.MQSendMethod;
import com.tellelio.adapter.mq.entity.Message;
import com.tellelio.adapter.mq.handler.MessageBodyConverter;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.util.SpringContextsUtil;

import java.io.Serializable;

public abstract class SendHandle<S, M extends Message> {

	public abstract String getMqName();

	/** MQ 名称作前缀的bean名 */
	public String leftPadMqName(String name) {
		return getMqName() + name;
	}

	public abstract S getSender(MQSendMethod sendMethod, String producer) throws BaseException;

	public abstract S getSender(MQSendMethod sendMethod, String producer, String checker) throws BaseException;

	public abstract <Data extends Serializable> M send(S sender, String key, String topic, String tag,
			Data data, MQSendMethod sendMethod, long time) throws BaseException;

	public abstract <Data extends Serializable> M sendTx(S sender, String key, String topic, String tag,
			Data data, MQSendMethod sendMethod, long time, DataMap[] txData) throws BaseException;

	@SuppressWarnings("unchecked")
	public <Data extends Serializable> M createMessage(String topic, String tag, Data data) {
		return ((MessageBodyConverter<M, Data>) SpringContextsUtil.getBean(leftPadMqName("BodyConverter")))
				.createMessage(topic, tag, data);
	}
}
