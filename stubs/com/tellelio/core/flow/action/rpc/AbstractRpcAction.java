// Stand-in for the framework's RPC flow action: a generic SOFA RPC call (bolt, direct url, no registry)
// of the remote flow named by the conf fields interface, method and url.
package com.tellelio.core.flow.action.rpc;

import com.alipay.sofa.rpc.api.GenericService;
import com.alipay.sofa.rpc.config.ConsumerConfig;
import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataField;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.ActionException;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.flow.action.AbstractAction;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractRpcAction extends AbstractAction {

	protected final String rpcType;

	public AbstractRpcAction(String rpcType) {
		this.rpcType = rpcType;
	}

	@Override
	public int execute(BlogicContext context, DataMap confMap) throws BaseException {
		DataMap dataMap = context.getDataMap();
		HashMap<String, String> fields = new HashMap<>();
		for (Map.Entry<String, DataField> field : dataMap.entrySet()) {
			fields.put(field.getKey(), field.getValue().getValue());
		}
		ConsumerConfig<GenericService> consumer = new ConsumerConfig<GenericService>()
				.setInterfaceId(confMap.getElementValue("interface"))
				.setGeneric(true)
				.setProtocol("bolt")
				.setDirectUrl(confMap.getElementValue("url"));
		try {
			Map<?, ?> result = (Map<?, ?>) consumer.refer().$invoke(confMap.getElementValue("method"),
					new String[] { Map.class.getName() }, new Object[] { fields });
			for (Map.Entry<?, ?> field : result.entrySet()) {
				dataMap.setElementValue((String) field.getKey(), (String) field.getValue());
			}
			return 0;
		} catch (ActionException e) {
			throw e;
		} catch (Exception e) {
			throw new ActionException(e);
		} finally {
			consumer.unRefer();
		}
	}
}
