/*
 * Registers a lazily created checker bean named dmsBlTransactionChecker for HashMap payloads; its
 * doCheck adds nothing and defers to the parent's check.
 */
package com.tellelio.antcloud.mq.checker;

import java.util.HashMap;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * <P>概述:技术示例</b>
 * <P>详细说明: HashMap类型的事务检查的例子
 */
@Component("dmsBlTransactionChecker")
@Lazy(true)
public class BlTransactionChecker extends AntcloudTransactionChecker<HashMap<String,Object>> {

	@Override
	public boolean doCheck(HashMap<String, Object> data) throws Exception {
		return super.doCheck(data);
	}

}
