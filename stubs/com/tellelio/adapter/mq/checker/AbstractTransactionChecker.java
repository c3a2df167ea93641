// Stand-in for the framework's MQ adapter: the broker's check of a transactional message's local transaction.
package com.tellelio.adapter.mq.checker;

import com.tellelio.adapter.mq.entity.Message;

import java.io.Serializable;

import org.springframework.beans.BeanUtils;

public abstract class AbstractTransactionChecker<M extends Message, D extends Serializable> {

	/** 0: 已提交；1: 未提交；2: 异常 */
	public int check(M msg) {
		try {
			return doCheck(msg.<D>getBody()) ? 0 : 1;
		} catch (Exception e) {
			return 2;
		}
	}

	/** 此替身不记录本地事务，默认已提交 */
	public boolean doCheck(D data) throws Exception {
		return true;
	}

	protected <T> T convertMessage(Object source, Class<T> type) {
		T target = BeanUtils.instantiateClass(type);
		BeanUtils.copyProperties(source, target);
		return target;
	}
}
