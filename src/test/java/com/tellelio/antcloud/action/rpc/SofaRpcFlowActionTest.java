/*
 * Exports a real SOFA RPC bolt provider on a free local port, then calls it through the
 * sofaRpcFlowAction bean of the example context. It checks that the returned fields are written
 * back into the data. It also checks that a missing target field, or a port with no server, fails
 * with ActionException.
 */
package com.tellelio.antcloud.action.rpc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.alipay.sofa.rpc.config.ProviderConfig;
import com.alipay.sofa.rpc.config.ServerConfig;
import com.tellelio.antcloud.Example;
import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.ActionException;
import com.tellelio.core.flow.action.AbstractAction;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class SofaRpcFlowActionTest {

	/** 远程流程（测试中的远端替身） */
	public interface RemoteFlow {
		Map<String, String> run(Map<String, String> fields);
	}

	/**
	 * Port 0 lets the system pick a free port. The socket is closed before returning, so nothing
	 * listens there until something binds it.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private static DataMap conf(int port) {
		Map<String, String> conf = new HashMap<>();
		conf.put("interface", RemoteFlow.class.getName());
		conf.put("method", "run");
		conf.put("url", "bolt://127.0.0.1:" + port);
		return new DataMap(conf);
	}

	@Test
	void callsTheRemoteFlowAndWritesBackItsFields() throws Exception {
		int port = freePort();
		// setRegister(false) keeps the provider out of any registry, so it is reached only through
		// the direct URL in conf(). The daemon server thread does not keep the JVM alive.
		ProviderConfig<RemoteFlow> provider = new ProviderConfig<RemoteFlow>()
				.setInterfaceId(RemoteFlow.class.getName())
				.setRef(fields -> Collections.singletonMap("reply", "got " + fields.get("amt1")))
				.setServer(new ServerConfig().setProtocol("bolt").setHost("127.0.0.1").setPort(port).setDaemon(true))
				.setRegister(false);
		provider.export();
		try (AnnotationConfigApplicationContext context = Example.context()) {
			AbstractAction action = context.getBean("sofaRpcFlowAction", AbstractAction.class);
			Map<String, String> fields = new HashMap<>();
			fields.put("amt1", "10.00");
			// lacking is built before reply is added, and the DataMap copies the entries, so it
			// holds only amt1 and the reply has no field to go into.
			DataMap lacking = new DataMap(fields);
			fields.put("reply", "");
			DataMap data = new DataMap(fields);

			assertEquals(0, action.execute(new BlogicContext(data), conf(port)));
			assertEquals("got 10.00", data.getElementValue("reply"));
			assertThrows(ActionException.class, () -> action.execute(new BlogicContext(lacking), conf(port)));
			// A fresh free port has no listener, so the call cannot connect.
			assertThrows(ActionException.class, () -> action.execute(new BlogicContext(data), conf(freePort())));
		} finally {
			provider.unExport();
		}
	}
}
