// Stand-in for the framework's business logic context.
package com.tellelio.core.context;

import com.tellelio.core.data.DataMap;

public class BlogicContext {
	private final DataMap dataMap;

	public BlogicContext(DataMap dataMap) {
		this.dataMap = dataMap;
	}

	public DataMap getDataMap() {
		return dataMap;
	}
}
