/*
 * Turns the integer outcome of executeTx into a transaction status for a UniformEvent. The event
 * is first converted to the local Message type and passed with arg to executeTx, and the chosen
 * status is logged before it is returned.
 */
package com.tellelio.antcloud.mq.executer;

import com.alipay.common.event.UniformEvent;
import com.tellelio.adapter.mq.base.IfpTransactionStatus;
import com.tellelio.adapter.mq.entity.Message;
import com.tellelio.adapter.mq.executer.AbstractTransactionExecuter;
import com.tellelio.core.log.Trace;

import java.io.Serializable;

/**
 * 框架中阿里云事务消息执行类
 */
public abstract class AntcloudTransactionExecuter<Data extends Serializable> extends
        AbstractTransactionExecuter<Message, Data> {

    public IfpTransactionStatus execute(UniformEvent msg, Object arg) {
        IfpTransactionStatus transactionStatus = IfpTransactionStatus.Unknow;

        int result = this.executeTx(convertMessage(msg, com.tellelio.antcloud.mq.entity.Message.class), arg);
        // 0 commits and 1 rolls back; any other code, for example 2 or -1, leaves the status
        // Unknow.
        switch (result) {
            case 0:
                transactionStatus = IfpTransactionStatus.CommitTransaction;
                break;
            case 1:
                transactionStatus = IfpTransactionStatus.RollbackTransaction;
                break;
            default:
                transactionStatus = IfpTransactionStatus.Unknow;
                break;
        }
        Trace.logInfo("MESSAGE", "transactionStatus:{}", transactionStatus.name());
        return transactionStatus;
    }

}
