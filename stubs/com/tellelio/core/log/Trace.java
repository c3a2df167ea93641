// Stand-in for the framework's trace log: an slf4j logger named by the category.
package com.tellelio.core.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Trace {

	/** level 0 debug, 1 info, 2 warn, 3 error */
	public static void log(String category, int level, String format, Object... args) {
		Logger logger = LoggerFactory.getLogger(category);
		switch (level) {
		case 0:
			logger.debug(format, args);
			break;
		case 1:
			logger.info(format, args);
			break;
		case 2:
			logger.warn(format, args);
			break;
		default:
			logger.error(format, args);
		}
	}

	public static void logDebug(String category, String format, Object... args) {
		log(category, 0, format, args);
	}

	public static void logInfo(String category, String format, Object... args) {
		log(category, 1, format, args);
	}

	public static void logWarn(String category, String format, Object... args) {
		log(category, 2, format, args);
	}

	public static void logError(String category, String format, Object... args) {
		log(category, 3, format, args);
	}
}
