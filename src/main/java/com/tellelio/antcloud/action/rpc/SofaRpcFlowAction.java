/*
 * Registers a lazily created Spring flow action named sofaRpcFlowAction that passes the string
 * "SOFA" to the AbstractRpcAction constructor and runs the parent's execute unchanged.
 */
package com.tellelio.antcloud.action.rpc;

import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.flow.action.rpc.AbstractRpcAction;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component("sofaRpcFlowAction")
@Lazy(true)
public class SofaRpcFlowAction extends AbstractRpcAction {


    public SofaRpcFlowAction() {
        super("SOFA");
    }

    @Override
    public int execute(BlogicContext context, DataMap confMap) throws BaseException {
        return super.execute(context, confMap);
    }
}
