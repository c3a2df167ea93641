// Stand-in for the framework's transaction template factory.
package com.tellelio.core.util;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

public final class TransactionTemplateUtils {

	public static TransactionTemplate getDefaultTransactionTemplate(PlatformTransactionManager transactionManager) {
		return new TransactionTemplate(transactionManager);
	}
}
