/*
 * Receives UniformEvents and passes each one to consumer once for every tag handler whose key
 * matches the event's topic and event code. The event is converted to the local Message type
 * before each call. A nonzero result is logged and raised as a RuntimeException, and an exception
 * from consumer is also reported as a failure.
 */
package com.tellelio.antcloud.mq.listener;

import com.alipay.common.event.UniformEvent;
import com.alipay.common.event.UniformEventContext;
import com.alipay.common.event.UniformEventMessageListener;
import com.tellelio.adapter.mq.entity.Message;
import com.tellelio.adapter.mq.listener.AbstractMessageListener;
import com.tellelio.core.log.Trace;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public abstract class AntcloudMessageListener extends
        AbstractMessageListener<Message, Serializable> implements UniformEventMessageListener {

    @Override
    public void onUniformEvent(UniformEvent msg, UniformEventContext uniformEventContext)
            throws Exception {
        Trace.logInfo("MESSAGE", "Receive topic:{}, eventCode:{}, msgID:{}", msg.getTopic(),
                msg.getEventCode(), msg.getId());
        Trace.logDebug("MESSAGE", "this full Msg:{}", msg);

        Iterator<Entry<String, Map<String, Object>>> iterator = getTagHandlerMap().entrySet()
                .iterator();
        // Starts nonzero, so a consumer that throws on the first match is still logged as a
        // failure.
        int result = 2;
        while (iterator.hasNext()) {
            Entry<String, Map<String, Object>> tagHandler = iterator.next();
            if (!tagMatch(msg.getTopic(), msg.getEventCode(), tagHandler.getKey())) {
                continue;
            }
            try {
                result =
                        this.consumer(convertMessage(msg, com.tellelio.antcloud.mq.entity.Message.class), uniformEventContext);
            } finally {
                // Throwing from finally replaces any exception the consumer threw. When several
                // handlers match, the first failure stops the loop.
                Trace.log("MESSAGE", 1, "处理接收的MQ[{}]消息结果: {}", msg, result);
                if (result != 0) {
                    throw new RuntimeException("MQ消费失败，等待下次再消费");
                }
            }
        }

    }
}
