// Stand-in for the DMS (msgbroker) client's publisher and, with it, the broker: an in-memory broker
// that delivers each event to its topic's subscriber on the publishing thread.
package com.alipay.common.event;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

public class UniformEventPublisher {
	private static final Logger LOG = LoggerFactory.getLogger(UniformEventPublisher.class);

	private final Map<String, UniformEventMessageListener> subscribers = new ConcurrentHashMap<>();
	private UniformEventTxSynMessageListener txSynMessageListener;

	public void subscribe(String topic, UniformEventMessageListener listener) {
		subscribers.put(topic, listener);
	}

	public void setTxSynMessageListener(UniformEventTxSynMessageListener txSynMessageListener) {
		this.txSynMessageListener = txSynMessageListener;
	}

	public void publishUniformEvent(final UniformEvent event) {
		final UniformEventMessageListener listener = subscribers.get(event.getTopic());
		if (listener == null) {
			if (event.isThrowExceptionOnFailed()) {
				throw new RuntimeException("no subscriber for topic " + event.getTopic());
			}
			LOG.error("publish failed, no subscriber for topic {}: {}", event.getTopic(), event.getId());
			return;
		}
		if (!event.isTransactional()) {
			deliver(listener, event);
		} else if (TransactionSynchronizationManager.isSynchronizationActive()) {
			TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
				@Override
				public void afterCommit() {
					deliver(listener, event);
				}
			});
		} else {
			UniformEventContext context = new UniformEventContext();
			try {
				txSynMessageListener.onUniformEventTxSynchronized(event, context);
			} catch (RuntimeException e) {
				LOG.warn("transaction check failed, event {} dropped", event.getId(), e);
				return;
			}
			if (context.isRollbackOnly()) {
				LOG.warn("transaction check rolled back, event {} dropped", event.getId());
			} else {
				deliver(listener, event);
			}
		}
	}

	private void deliver(UniformEventMessageListener listener, UniformEvent event) {
		try {
			listener.onUniformEvent(event, new UniformEventContext());
		} catch (Exception e) {
			LOG.error("consumption of event {} failed", event.getId(), e);
		}
	}
}
