// Stand-in for the framework's MQ adapter: builds messages from data and reads data from messages.
package com.tellelio.adapter.mq.handler;

import com.tellelio.adapter.mq.entity.Message;

public interface MessageBodyConverter<M extends Message, D> {
	M createMessage(String group, String tag, D data);

	D getData(M msg);

	M createEncryptMessage(String group, String tag, D data);

	D getDecryptionData(M msg);
}
