/*
 * Answers a transaction back-check by converting the incoming UniformEvent into this module's
 * Message type and running the inherited check on it. A result of 0 is only logged and lets the
 * transaction stand. Any other result marks the UniformEventContext rollback-only and throws a
 * RuntimeException, so the listener call ends in failure.
 */
package com.tellelio.antcloud.mq.checker;

import com.alipay.common.event.UniformEvent;
import com.alipay.common.event.UniformEventContext;
import com.alipay.common.event.UniformEventTxSynMessageListener;
import com.tellelio.adapter.mq.checker.AbstractTransactionChecker;
import com.tellelio.adapter.mq.entity.Message;
import com.tellelio.core.log.Trace;

import java.io.Serializable;

/**
 * <P>详细说明: TRANSACTION 类型的MQ，检查本地事务，若本地事务已提交，则返回成功，否则事务回滚
 */
public abstract class AntcloudTransactionChecker<Data extends Serializable> extends AbstractTransactionChecker<Message, Data> implements UniformEventTxSynMessageListener {
    /**
     * 事务校验功能
     */
    @Override
    public void onUniformEventTxSynchronized(UniformEvent uniformEvent,
                                             UniformEventContext uContext) {
        int result = this.check(convertMessage(uniformEvent, com.tellelio.antcloud.mq.entity.Message.class));
        // 0: 成功；1: 重复处理；其它: 状态未知
        switch (result) {
            case 0:{
                Trace.logInfo("MESSAGE", "check status: success");
                break;
            }
            // Result 1 and every unknown result both roll back; they differ only in the exception
            // message.
            case 1:{
                uContext.setRollbackOnly();
                throw new RuntimeException("本地事务执行中，此次调用被判断为重复处理，将被过滤掉");
            }
            default:{
                uContext.setRollbackOnly();
                throw new RuntimeException("本地事务执行异常，状态为未知，等待下次回查，如果一直失败，请查看后台，进行人工处理。");
            }
        }
    }
}
