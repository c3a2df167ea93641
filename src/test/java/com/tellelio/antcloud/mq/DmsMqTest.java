/*
 * Exercises the DMS send handle, body converter, listeners and transaction checker against one
 * shared example context whose publisher delivers in memory. A subscriber on TP_TEST records the
 * name of each delivering thread in a shared queue. Tests therefore check both that a message
 * arrived and which thread delivered it. Each test must take from the queue exactly what it
 * caused, or a later assertNull sees stray entries.
 */
package com.tellelio.antcloud.mq;

import static com.tellelio.antcloud.Example.ENCRYPT_TOPIC;
import static com.tellelio.antcloud.Example.EVENT_CODE;
import static com.tellelio.antcloud.Example.TOPIC;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alipay.common.event.UniformEventContext;
import com.alipay.common.event.UniformEventPublisher;
import com.tellelio.adapter.mq.base.MQSendMethod;
import com.tellelio.antcloud.Example;
import com.tellelio.antcloud.mq.checker.BlTransactionChecker;
import com.tellelio.antcloud.mq.entity.Message;
import com.tellelio.antcloud.mq.handler.MessageBodyConverter;
import com.tellelio.antcloud.mq.listener.AntcloudMessageListener;
import com.tellelio.core.exception.ActionException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class DmsMqTest {

	private static final BlockingQueue<String> received = new LinkedBlockingQueue<>();
	private static AnnotationConfigApplicationContext context;
	private static DmsSendHandle handle;
	private static UniformEventPublisher producer;
	private static MessageBodyConverter converter;

	@BeforeAll
	static void start() {
		context = Example.context();
		handle = context.getBean("dmsHandle", DmsSendHandle.class);
		producer = context.getBean("producer", UniformEventPublisher.class);
		converter = context.getBean("dmsBodyConverter", MessageBodyConverter.class);
		producer.subscribe("TP_TEST", (event, ctx) -> received.add(Thread.currentThread().getName()));
	}

	@AfterAll
	static void stop() {
		context.close();
	}

	private static HashMap<String, String> amounts(String amt1, String amt2) {
		HashMap<String, String> fields = new HashMap<>();
		fields.put("amt1", amt1);
		fields.put("amt2", amt2);
		return fields;
	}

	/**
	 * Failed sends surface as an ActionException whose message starts with the code MQEC0001.
	 */
	private static void assertMQEC0001(Executable send) {
		assertTrue(assertThrows(ActionException.class, send).getMessage().startsWith("MQEC0001"));
	}

	/**
	 * Sends equal amounts with no key and the tag TEST.
	 */
	private static Message send(String topic, MQSendMethod method, long time) throws Exception {
		return handle.send(producer, null, topic, "TEST", amounts("1", "1"), method, time);
	}

	/** 发送并返回收到消息的线程名 */
	private static String deliveredOn(MQSendMethod method, long time) throws Exception {
		send("TP_TEST", method, time);
		// Waits up to five seconds and gives null if nothing arrived.
		return received.poll(5, TimeUnit.SECONDS);
	}

	@Test
	void sendDeliversByEachSendMethod() throws Exception {
		// SYNC delivers on the calling thread. ASYNC and ONEWAY deliver on threads of the cached
		// pool, which Executors names "pool-N-thread-M".
		assertEquals(Thread.currentThread().getName(), deliveredOn(MQSendMethod.SYNC, 0));
		assertTrue(deliveredOn(MQSendMethod.ASYNC, 0).startsWith("pool-"));
		assertTrue(deliveredOn(MQSendMethod.ONEWAY, 0).startsWith("pool-"));

		// DELAY takes a relative delay in milliseconds, 300 here, while DEFINITE takes an absolute
		// time in epoch milliseconds. In both cases due is computed before the send, and delivery
		// must not come earlier.
		long due = System.currentTimeMillis() + 300;
		assertNotNull(deliveredOn(MQSendMethod.DELAY, 300));
		assertTrue(System.currentTimeMillis() >= due);
		due = System.currentTimeMillis() + 300;
		assertNotNull(deliveredOn(MQSendMethod.DEFINITE, due));
		assertTrue(System.currentTimeMillis() >= due);

		// A transactional method through plain send, and a topic with no subscriber, both fail
		// with MQEC0001. Neither delivers anything, as the empty queue confirms.
		assertMQEC0001(() -> send("TP_TEST", MQSendMethod.TRANSACTION, 0));
		assertMQEC0001(() -> send("TP_NOBODY", MQSendMethod.SYNC, 0));
		assertNull(received.poll());
	}

	@Test
	void getSenderGivesTheNamedPublisherOrTheDefault() throws Exception {
		assertSame(producer, handle.getSender(MQSendMethod.SYNC, "producer"));
		// An unknown bean name falls back to the default producer rather than failing.
		assertSame(producer, handle.getSender(MQSendMethod.SYNC, "noSuchBean"));
		UniformEventPublisher other = new UniformEventPublisher();
		context.getBeanFactory().registerSingleton("otherProducer", other);
		assertSame(other, handle.getSender(MQSendMethod.ASYNC, "otherProducer", "checker"));
	}

	@Test
	void listenerConsumesByTheHandlerOfTheEventCode() throws Exception {
		AntcloudMessageListener listener = context.getBean("contextFieldsMessageListener", AntcloudMessageListener.class);
		// Equal amounts make the comparison return 0, and the listener returns normally. 10.01
		// against 10 gives 1, and the listener throws RuntimeException.
		listener.onUniformEvent(converter.createMessage(TOPIC, EVENT_CODE, amounts("10.00", "10")),
				new UniformEventContext());
		assertThrows(RuntimeException.class, () -> listener.onUniformEvent(
				converter.createMessage(TOPIC, EVENT_CODE, amounts("10.01", "10")), new UniformEventContext()));
		// 无处理者的 eventCode 被略过
		listener.onUniformEvent(converter.createMessage(TOPIC, "OTHER", amounts("10.01", "10")),
				new UniformEventContext());
	}

	@Test
	void encryptedMessageIsConsumedDecrypted() throws Exception {
		Message plain = converter.createMessage(ENCRYPT_TOPIC, EVENT_CODE, amounts("1", "1"));
		assertEquals(ENCRYPT_TOPIC, plain.getTopic());
		assertEquals(EVENT_CODE, plain.getTag());
		assertNotNull(plain.getMsgId());
		assertEquals(plain.getMsgId(), plain.getKey());
		assertEquals(amounts("1", "1"), plain.getBody());

		Message encrypted = converter.createEncryptMessage(ENCRYPT_TOPIC, EVENT_CODE, amounts("1", "1"));
		// The encrypted body is a byte array rather than the field map; the decrypting listener
		// restores the map before comparing.
		assertTrue(encrypted.getBody() instanceof byte[]);
		AntcloudMessageListener listener =
				context.getBean("contextFieldsDecryptionMessageListener", AntcloudMessageListener.class);
		listener.onUniformEvent(encrypted, new UniformEventContext());
		assertThrows(RuntimeException.class, () -> listener.onUniformEvent(
				converter.createEncryptMessage(ENCRYPT_TOPIC, EVENT_CODE, amounts("2", "1")), new UniformEventContext()));
	}

	private static Message sendTx(String amt1, MQSendMethod method) throws Exception {
		// amt2 is fixed at "1", so amt1 "1" commits and any other value rolls back.
		return handle.sendTx(producer, null, "TP_TEST", "TEST", amounts(amt1, "1"), method, 0, Example.txData());
	}

	@Test
	void sendTxDeliversOnlyWhenTheLocalTransactionCommits() throws Exception {
		sendTx("1", MQSendMethod.TRANSACTION);
		// poll() does not wait, so a committed transaction must have delivered before sendTx
		// returns.
		assertNotNull(received.poll());
		assertMQEC0001(() -> sendTx("2", MQSendMethod.TRANSACTION));
		// sendTx rejects the SYNC method with MQEC0001.
		assertMQEC0001(() -> sendTx("1", MQSendMethod.SYNC));
		assertNull(received.poll(300, TimeUnit.MILLISECONDS));
	}

	@Test
	void transactionCheckPassesOrRollsBack() throws Exception {
		// With no Spring transaction active, this transactional event goes through the checker set
		// by Example.context, which lets it through here.
		Message event = converter.createMessage("TP_TEST", "TEST", amounts("1", "1"));
		event.setTransactional(true);
		producer.publishUniformEvent(event);
		assertNotNull(received.poll());

		List<Object> checked = new ArrayList<>();
		for (boolean fails : new boolean[] { false, true }) {
			// A check returning false gives a message containing 重复, and one that throws gives 未知.
			// Either way onUniformEventTxSynchronized throws RuntimeException and marks the
			// context rollback-only.
			BlTransactionChecker checker = new BlTransactionChecker() {
				@Override
				public boolean doCheck(HashMap<String, Object> data) throws Exception {
					checked.add(data);
					if (fails) {
						throw new Exception("unknown");
					}
					return false;
				}
			};
			UniformEventContext uContext = new UniformEventContext();
			String message = assertThrows(RuntimeException.class,
					() -> checker.onUniformEventTxSynchronized(event, uContext)).getMessage();
			assertTrue(message.contains(fails ? "未知" : "重复"), message);
			assertTrue(uContext.isRollbackOnly());
		}
		// Each checker received the message body as a map equal to the sent fields.
		assertEquals(Arrays.asList(amounts("1", "1"), amounts("1", "1")), checked);
	}
}
