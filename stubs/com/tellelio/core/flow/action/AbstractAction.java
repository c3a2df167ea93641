// Stand-in for the framework's flow action: a step that the flow engine runs by its bean name (bid).
package com.tellelio.core.flow.action;

import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.BaseException;

public abstract class AbstractAction {

	public abstract int execute(BlogicContext context, DataMap confMap) throws BaseException;

	public String getFieldSeperatorRegex() {
		return ",";
	}
}
