// Stand-in for the framework's MQ adapter: the state of a local transaction.
package com.tellelio.adapter.mq.base;

public enum IfpTransactionStatus {
	CommitTransaction, RollbackTransaction, Unknow
}
