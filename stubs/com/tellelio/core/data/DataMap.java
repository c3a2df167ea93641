// Stand-in for the framework's data map: named fields of String values.
package com.tellelio.core.data;

import com.tellelio.core.exception.ActionException;

import java.util.HashMap;
import java.util.Map;

public class DataMap extends HashMap<String, DataField> {
	private static final long serialVersionUID = 1L;

	public DataMap() {
	}

	public DataMap(Map<String, ?> fields) {
		for (Map.Entry<String, ?> field : fields.entrySet()) {
			Object value = field.getValue();
			put(field.getKey(), new DataField(value == null ? null : String.valueOf(value)));
		}
	}

	public String getElementValue(String name) {
		DataField field = get(name);
		return field == null ? null : field.getValue();
	}

	public void setElementValue(String name, String value) throws ActionException {
		DataField field = get(name);
		if (field == null) {
			throw new ActionException("数据域" + name + "不存在");
		}
		field.setValue(value);
	}
}
