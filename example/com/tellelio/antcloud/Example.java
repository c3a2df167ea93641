/*
 * Builds the Spring context a host would provide, then publishes one plain and one transactional
 * message carrying the command-line fields. context() registers the beans the scanned package
 * needs and refreshes the context. Only after that does it subscribe both listeners and set the
 * transaction checker. handler() configures the amount comparison that is run both when a message
 * is consumed and, through txData(), as the local transaction.
 */
package com.tellelio.antcloud;

import com.alipay.common.event.UniformEventPublisher;
import com.tellelio.adapter.mq.base.MQSendMethod;
import com.tellelio.antcloud.action.center.AmtCmpAction;
import com.tellelio.antcloud.action.center.CleanFieldsValueAction;
import com.tellelio.antcloud.action.center.EmptyProcessAction;
import com.tellelio.antcloud.action.center.GetSerialNumberAction;
import com.tellelio.antcloud.mq.DmsSendHandle;
import com.tellelio.antcloud.mq.checker.BlTransactionChecker;
import com.tellelio.antcloud.mq.entity.Message;
import com.tellelio.antcloud.mq.listener.AntcloudMessageListener;
import com.tellelio.antcloud.mq.listener.ContextFieldsDecryptionMessageListener;
import com.tellelio.antcloud.mq.listener.ContextFieldsMessageListener;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.ActionException;
import com.tellelio.core.pool.IThreadPool;
import com.tellelio.core.util.SpringContextsUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.springframework.beans.factory.config.RuntimeBeanReference;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * 启动示例：按框架的方式建立 Spring 上下文（宿主的部分），发送普通消息和事务消息。
 * 用法: Example amt1=10.00 amt2=10.00
 */
public class Example {

	public static final String TOPIC = "TP_CONTEXT_FIELDS";
	public static final String ENCRYPT_TOPIC = "TP_CONTEXT_FIELDS_ENCRYPT";
	/**
	 * Sent as the message tag, and used as the only key of each listener's tagHandlerMap.
	 */
	public static final String EVENT_CODE = "AMT_CMP";

	/** 处理者配置：比较 amt1 与 amt2 */
	public static Map<String, Object> handler() {
		// A fresh map on each call, because txData() adds keys to its own copy.
		Map<String, Object> handler = new HashMap<>();
		handler.put("bid", "amtCmpAction");
		handler.put("amtField1", "amt1");
		handler.put("amtField2", "amt2");
		return handler;
	}

	/** 事务消息配置：本地事务执行同一比较 */
	public static DataMap[] txData() {
		// The executer reads this one-element array as arg[0] and commits only when the action
		// named by executerBid returns 0.
		Map<String, Object> conf = handler();
		conf.put("executer", "BlLocalTransactionExecuter");
		conf.put("executerBid", "amtCmpAction");
		return new DataMap[] { new DataMap(conf) };
	}

	public static AnnotationConfigApplicationContext context() {
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
		// The scan supplies dmsHandle, dmsBodyConverter and dmsBlTransactionChecker, which are
		// looked up below but not registered here.
		context.scan("com.tellelio.antcloud");
		context.registerBean(SpringContextsUtil.class);
		ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
		context.registerBean("cachedThreadPool", IThreadPool.class, () -> cachedThreadPool::execute);
		// DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive after its last connection
		// closes.
		context.registerBean("mainTxManager", DataSourceTransactionManager.class, () -> new DataSourceTransactionManager(
				new DriverManagerDataSource("jdbc:h2:mem:main;DB_CLOSE_DELAY=-1")));
		context.registerBean("producer", UniformEventPublisher.class);
		context.registerBean("amtCmpAction", AmtCmpAction.class);
		context.registerBean("cleanFieldsValueAction", CleanFieldsValueAction.class);
		context.registerBean("emptyProcessAction", EmptyProcessAction.class);
		context.registerBean("getSerialNumberAction", GetSerialNumberAction.class);
		// The converter is referenced by bean name and resolved at refresh. The bean names default
		// to the decapitalized class names that getBean uses below.
		for (Class<?> type : new Class<?>[] { ContextFieldsMessageListener.class,
				ContextFieldsDecryptionMessageListener.class }) {
			context.registerBean(type, bd -> bd.getPropertyValues()
					.add("bodyConverter", new RuntimeBeanReference("dmsBodyConverter"))
					.add("tagHandlerMap", Collections.singletonMap(EVENT_CODE, handler())));
		}
		context.refresh();

		// Subscribing needs the listener and checker instances, so it must follow refresh().
		UniformEventPublisher producer = context.getBean("producer", UniformEventPublisher.class);
		producer.subscribe(TOPIC, context.getBean("contextFieldsMessageListener", AntcloudMessageListener.class));
		producer.subscribe(ENCRYPT_TOPIC,
				context.getBean("contextFieldsDecryptionMessageListener", AntcloudMessageListener.class));
		producer.setTxSynMessageListener(context.getBean("dmsBlTransactionChecker", BlTransactionChecker.class));
		return context;
	}

	public static void main(String[] args) throws Exception {
		HashMap<String, String> fields = new HashMap<>();
		for (String arg : args) {
			// Limit 2 keeps any later '=' in the value, so "k=a=b" maps k to "a=b". An argument
			// without '=' makes field[1] throw ArrayIndexOutOfBoundsException.
			String[] field = arg.split("=", 2);
			fields.put(field[0], field[1]);
		}
		try (AnnotationConfigApplicationContext context = context()) {
			DmsSendHandle handle = context.getBean("dmsHandle", DmsSendHandle.class);
			UniformEventPublisher producer = handle.getSender(MQSendMethod.SYNC, "producer");

			Message sent = handle.send(producer, null, TOPIC, EVENT_CODE, fields, MQSendMethod.SYNC, 0);
			System.out.println("SYNC: sent " + sent.getMsgId() + " " + sent.getBody());

			try {
				// With amt1=10.00 and amt2=10.00 the comparison returns 0 and the transaction
				// commits. With amt1=10.01 it returns 1, and sendTx throws ActionException
				// instead.
				Message tx = handle.sendTx(producer, null, TOPIC, EVENT_CODE, fields, MQSendMethod.TRANSACTION, 0, txData());
				System.out.println("TRANSACTION: committed " + tx.getMsgId());
			} catch (ActionException e) {
				System.out.println("TRANSACTION: rolled back, " + e.getMessage());
			}
		}
	}
}
