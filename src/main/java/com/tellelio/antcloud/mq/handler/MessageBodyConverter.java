/*
 * Builds and unpacks UniformEvent-based messages for the MQ adapter, in plain or encrypted form.
 * createMessage copies the properties of an event built for the group and tag onto a new Message
 * and sets the payload. createEncryptMessage reuses createMessage and then replaces the payload
 * with its encrypted form, which getDecryptionData reads back as a byte array.
 */
package com.tellelio.antcloud.mq.handler;

import com.alipay.common.event.UniformEventBuilder;
import com.alipay.common.event.impl.DefaultUniformEventBuilder;
import com.tellelio.adapter.mq.encrypt.MQBodyEncrypt;
import com.tellelio.antcloud.mq.entity.Message;

import java.io.Serializable;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component("dmsBodyConverter")
@Lazy(true)
public class MessageBodyConverter implements
        com.tellelio.adapter.mq.handler.MessageBodyConverter<Message, Serializable> {

    /**
     * Optional injection: when no builder bean exists, the getter falls back to a default builder.
     */
    @Autowired(required = false)
    private UniformEventBuilder uniformEventBuilder;

    public void setUniformEventBuilder(UniformEventBuilder uniformEventBuilder) {
        this.uniformEventBuilder = uniformEventBuilder;
    }

    public UniformEventBuilder getUniformEventBuilder() {
        if (uniformEventBuilder == null) {
            // Creates the default builder on first use, and only when neither injection nor the
            // setter supplied one.
            synchronized (this) {
                if (uniformEventBuilder == null) {
                    uniformEventBuilder = new DefaultUniformEventBuilder();
                }
            }
        }
        return uniformEventBuilder;
    }

    @Override
    public Message createMessage(String group, String tag, Serializable data) {
        Message message = new Message();
        BeanUtils.copyProperties(getUniformEventBuilder().buildUniformEvent(group, tag), message);
        message.setEventPayload(data);
        message.setThrowExceptionOnFailed(true);
        return message;
    }

    @Override
    public Serializable getData(Message uniformEvent) {
        return uniformEvent.getBody();
    }

    @Override
    public Message createEncryptMessage(String group, String tag, Serializable data) {
        Message message = this.createMessage(group, tag, data);
        // Overwrites the plain payload set by createMessage, so the event carries only the
        // encrypted form.
        message.setEventPayload(MQBodyEncrypt.encrypt(data));
        return message;
    }

    @Override
    public Serializable getDecryptionData(Message uniformEvent) {
        // Fails with ClassCastException if the payload is not a byte array, for example on a
        // message built by plain createMessage.
        return MQBodyEncrypt.decryption((byte[]) uniformEvent.getBody());
    }
}
