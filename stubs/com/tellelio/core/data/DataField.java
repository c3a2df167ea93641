// Stand-in for the framework's data field (com.tellelio.core), which no public registry serves.
package com.tellelio.core.data;

import java.io.Serializable;

public class DataField implements Serializable {
	private static final long serialVersionUID = 1L;

	private String value;

	public DataField(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
