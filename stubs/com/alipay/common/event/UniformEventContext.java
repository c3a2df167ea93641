// Stand-in for the DMS (msgbroker) client's delivery context.
package com.alipay.common.event;

public class UniformEventContext {
	private boolean rollbackOnly;

	public void setRollbackOnly() {
		rollbackOnly = true;
	}

	public boolean isRollbackOnly() {
		return rollbackOnly;
	}
}
