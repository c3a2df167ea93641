// Stand-in for the framework's MQ adapter: a message of any MQ.
package com.tellelio.adapter.mq.entity;

import java.io.Serializable;

public interface Message {
	String getTag();

	String getKey();

	<Data extends Serializable> Data getBody();

	String getMsgId();
}
