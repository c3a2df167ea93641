/*
 * Listener whose getBody reads the body through the parent's two-argument getBody, passing the
 * flag true.
 */
package com.tellelio.antcloud.mq.listener;

import com.tellelio.adapter.mq.entity.Message;

import java.io.Serializable;

public class ContextFieldsDecryptionMessageListener extends ContextFieldsMessageListener {


	@SuppressWarnings("unchecked")
	@Override
	public <Data extends Serializable> Data getBody(Message msg) {
		return (Data) super.getBody(msg,true);
	}
	
	
	
}
