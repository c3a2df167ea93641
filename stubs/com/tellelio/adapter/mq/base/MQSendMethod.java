// Stand-in for the framework's MQ adapter (com.tellelio.adapter.mq): the send methods.
package com.tellelio.adapter.mq.base;

public enum MQSendMethod {
	SYNC, ASYNC, ONEWAY, DELAY, DEFINITE, TRANSACTION
}
