/*
 * Publishes messages through a UniformEventPublisher for the "dms" queue, either plainly or tied
 * to a local database transaction. getSender picks a publisher by bean name and falls back to a
 * default publisher that is looked up once and cached. send builds a Message and publishes it on
 * the caller's thread, on the injected thread pool, or on a one-thread scheduler. sendTx publishes
 * inside a TransactionTemplate, then runs a named AntcloudTransactionExecuter, and rolls back if
 * that executer reports RollbackTransaction or anything throws. Failures on either path are
 * rethrown as ActionException with code MQEC0001.
 */
package com.tellelio.antcloud.mq;

import com.alipay.common.event.UniformEventPublisher;
import com.tellelio.adapter.mq.SendHandle;
import com.tellelio.adapter.mq.base.IfpTransactionStatus;
import com.tellelio.adapter.mq.base.MQSendMethod;
import com.tellelio.antcloud.mq.entity.Message;
import com.tellelio.antcloud.mq.executer.AntcloudTransactionExecuter;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.ActionException;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.exception.BaseRuntimeException;
import com.tellelio.core.log.Trace;
import com.tellelio.core.pool.IThreadPool;
import com.tellelio.core.util.SpringContextsUtil;
import com.tellelio.core.util.TransactionTemplateUtils;

import java.io.Serializable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Lazy;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.stereotype.Component;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

@Component("dmsHandle")
@Lazy(true)
public class DmsSendHandle extends SendHandle<UniformEventPublisher, Message> {

	/** MQ 名称 */
	public final static String MQ_NAME = "dms";

	/** MQ 名称 (可override) */
	public String getMqName() {
		return MQ_NAME;
	}

	/**
	 * Optional. getTransactionTemplate uses it only to build a default template when none was
	 * injected, so in that case it must be set before the first transactional send.
	 */
	@Autowired(required = false)
	private DataSourceTransactionManager mainTxManager;

	public DataSourceTransactionManager getMainTxManager() {
		return mainTxManager;
	}

	public void setMainTxManager(DataSourceTransactionManager mainTxManager) {
		this.mainTxManager = mainTxManager;
	}

	/** Transaction template. */
	@Autowired(required = false)
	private TransactionTemplate transactionTemplate;

	public TransactionTemplate getTransactionTemplate() {
		// 未注入时，按主事务管理器延迟创建默认事务模板
		if (transactionTemplate == null) {
			synchronized (this) {
				// The second null check runs under the lock, so two threads racing here build only
				// one template, and every later call returns that same instance.
				if (transactionTemplate == null) {
					transactionTemplate = TransactionTemplateUtils
							.getDefaultTransactionTemplate(mainTxManager);
				}
			}
		}
		return transactionTemplate;
	}

	public void setTransactionTemplate(TransactionTemplate transactionTemplate) {
		this.transactionTemplate = transactionTemplate;
	}

	/**
	 * Each handler instance creates this one-thread scheduler itself. All DELAY and DEFINITE sends
	 * from the instance run on it one at a time.
	 */
	protected ScheduledExecutorService scheduledThreadPool = Executors
			.newScheduledThreadPool(1);

	// 异步发送，单向发送模式，使用线程池执行
	@Autowired
	@Qualifier("cachedThreadPool")
	private IThreadPool treadPool;

	public IThreadPool getTreadPool() {
		return treadPool;
	}

	public void setTreadPool(IThreadPool treadPool) {
		this.treadPool = treadPool;
	}

	// 默认的消息生产者
	@Autowired(required = false)
	@Qualifier("producer")
	private UniformEventPublisher publisher;

	public void setPublisher(UniformEventPublisher publisher) {
		this.publisher = publisher;
	}

	/** 读取事务处理者 */
	public static String getExecuter(DataMap confMap) {
		// Names the executer bean. sendTx passes this value through leftPadMqName before the
		// Spring lookup.
		return confMap.getElementValue("executer");
	}

	/** 读取事务处理者的bid */
	public static String getExecuterBid(DataMap confMap) {
		return confMap.getElementValue("executerBid");
	}

	/**
	 * 生产者，根据指定名称获取
	 */
	@Override
	public UniformEventPublisher getSender(MQSendMethod sendMethod,
			String producer) throws BaseException {
		try {
			// Any name other than "producer" is looked up as its own bean. A failed lookup, or a
			// ClassCastException when the bean is not a UniformEventPublisher, is caught below, so
			// the call falls back to the default publisher instead of failing.
			if (!"producer".equals(producer)) {
				// 指定名称
				return (UniformEventPublisher) SpringContextsUtil.getBean(producer);
			}
		} catch (Exception e) {
			Trace.logWarn("ACTION", "MQ生产者{}不存在，将使用默认生产者。",
					producer);
		}
		// 默认
		if (publisher == null) {
			synchronized (this) {
				if (publisher == null) {
					publisher = (UniformEventPublisher) SpringContextsUtil
							.getBean("producer");
				}
			}
		}
		return publisher;
	}

	@Override
	public UniformEventPublisher getSender(MQSendMethod sendMethod,
			String producer, String checker) throws BaseException {
		// The checker name is ignored, and the publisher is chosen by the producer name alone.
		return getSender(sendMethod, producer);
	}

	@Override
	public <Data extends Serializable> Message send(
			final UniformEventPublisher sender, String key, String topic,
			String eventCode, Data data, MQSendMethod sendMethod, long time)
			throws BaseException {
		// 建立一个MQ消息对象
		final Message uniformEvent = createMessage(
				topic, eventCode, data);
		try {
			Trace.log("ACTION",
					1,
					"发送Normal MQ信息：topic: {}, eventCode: {}, eventId: {}, payload: {}",
					topic, eventCode, uniformEvent.getId(), data);
			// Only SYNC publishes on the caller's thread, so only its publisher errors reach the
			// catch below. The pooled and scheduled modes just submit a task, so for them the
			// returned Message means the send was handed off.
			switch (sendMethod) {
			case SYNC:
				// 同步发送
				sender.publishUniformEvent(uniformEvent);
				// 同步发送只有成功或抛异常两种情况
				Trace.log("ACTION", 1,
						"MQ send SYNC success: {}", uniformEvent.getId());
				break;
			case ASYNC:
				// 异步发送，使用线程池执行
				getTreadPool().execute(new Runnable() {
					@Override
					public void run() {
						sender.publishUniformEvent(uniformEvent);
						Trace.log("ACTION",
								1,
								"MQ send ASYNC success. waiting for callback. messageId:{}",
								uniformEvent.getId());
					}
				});
				break;
			case ONEWAY:
				// 异步发送，但无需返回结果，使用线程池执行
				getTreadPool().execute(new Runnable() {
					@Override
					public void run() {
						sender.publishUniformEvent(uniformEvent);
						Trace.log("ACTION",
								1,
								"MQ send ONEWAY success. messageId:{}",
								uniformEvent.getId());
					}
				});
				break;
			// Here time is a relative delay in milliseconds; for example, 5000 publishes about
			// five seconds after this call.
			case DELAY:
				// 异步发送，使用定时线程池，延迟参数time毫秒后执行
				scheduledThreadPool.schedule(new Runnable() {
					@Override
					public void run() {
						sender.publishUniformEvent(uniformEvent);
						Trace.log("ACTION",
								1,
								"MQ send DELAY success. messageId:{}",
								uniformEvent.getId());
					}
				}, time, TimeUnit.MILLISECONDS);
				break;
			// Here time is an absolute epoch-millisecond instant, turned into a delay. A target of
			// now plus 3000 gives a 3000 ms delay, and a past instant gives a negative delay,
			// which the scheduler runs at once.
			case DEFINITE:
				// 异步发送，使用定时线程池，在参数time指定的时间戳时刻执行
				scheduledThreadPool.schedule(new Runnable() {
					@Override
					public void run() {
						sender.publishUniformEvent(uniformEvent);
						Trace.log("ACTION",
								1,
								"MQ send DEFINITE success. messageId:{}",
								uniformEvent.getId());
					}
				}, time - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
				break;
			// Transactional sends are refused on this path and have to go through sendTx.
			case TRANSACTION:
				// 事务型消息
				throw new BaseRuntimeException(
						"XXXNormalSendMQAction can not send transaction message, please use XXXTransactionSendMQAction to instead.");
			default:
				throw new BaseRuntimeException("MQ send [" + sendMethod + "] not found.");
			}
			return uniformEvent;
		} catch (RuntimeException e) {
			// Runtime failures, including the two refusals above, are logged and replaced by
			// ActionException MQEC0001, and the original exception is not attached as its cause.
			Trace.log("ACTION", 3,
					"Normal MQ发送失败: {}", e);
			throw new ActionException("MQEC0001", "发送MQ普通消息出错");
		}
	}

	@Override
	public <Data extends Serializable> Message sendTx(
			final UniformEventPublisher sender, String key, String topic,
			String eventCode, Data data, MQSendMethod sendMethod, long time,
			final DataMap[] txData) throws BaseException {
		// 建立一个MQ消息对象
		final Message uniformEvent = createMessage(
				topic, eventCode, data);
		uniformEvent.setTransactional(true);
		try {
			Trace.log("ACTION",
					1,
					"发送Transaction MQ信息：topic: {}, eventCode: {}, eventId: {}, payload: {}",
					topic, eventCode, uniformEvent.getId(), data);
			switch (sendMethod) {
			// Only TRANSACTION is accepted. txData must hold at least one element, because its
			// first DataMap supplies the executer name and bid.
			case TRANSACTION:
				// 定义一个mq消息的事务
				DataMap confMap = txData[0];
				// 根据事务中的的配置读取添加mq发送者执行机的前缀和执行机的bid
				final String executer = leftPadMqName(getExecuter(confMap));
				final String executerBid = getExecuterBid(confMap);

				// The callback returns the exception instead of throwing it, after marking the
				// status rollback-only. The template then rolls back and hands that exception
				// back, and it is rethrown just below.
				Exception exception = getTransactionTemplate().execute(
						new TransactionCallback<Exception>() {
							@Override
							public Exception doInTransaction(
									TransactionStatus status) {
								try {
									// 同步发送消息
									sender.publishUniformEvent(uniformEvent);
									Trace.log(
											"ACTION",
											1,
											"MQ send TRANSACTION success: {}, then execute blLocalTransactionExecuter.",
											uniformEvent.getId());
									// 成功发送后，执行本地事务，然后提交事务
									AntcloudTransactionExecuter localTransactionExecuter = SpringContextsUtil
											.getBean(executer,
													AntcloudTransactionExecuter.class);
									// The executer gets the message and the whole txData array. A
									// RollbackTransaction result is turned into an exception, so
									// it takes the same rollback path as a thrown error.
									IfpTransactionStatus result = localTransactionExecuter
											.execute(uniformEvent, txData);

									if (IfpTransactionStatus.RollbackTransaction == result) {
										throw new BaseRuntimeException(
												"result of localTransactionExecuter execute bl["
														+ executerBid
														+ "] is RollbackTransaction");
									}
								} catch (Exception e) {
									Trace.logError("ACTION",
											"MQ事务出错或失败，MQ消息需要回滚，exception:", e);
									// 设置回滚
									status.setRollbackOnly();
									return e;
								}
								// A null return tells the code after the template that the
								// transaction completed without error.
								return null;
							}
						});

				if (exception != null) {
					throw exception;
				}
				break;
			default:
				throw new BaseRuntimeException("MQ send [" + sendMethod
						+ "] was not transaction type.");
			}
			return uniformEvent;
		} catch (Exception e) {
			// Every failure here, including a non-transaction sendMethod and the rethrown callback
			// exception, ends as ActionException MQEC0001 with the cause kept.
			Trace.log("ACTION", 3,
					"Transaction MQ发送失败: ", e);
			// 发送异常
			throw new ActionException("MQEC0001", "发送MQ事务消息出错", e);
		}
	}

}
