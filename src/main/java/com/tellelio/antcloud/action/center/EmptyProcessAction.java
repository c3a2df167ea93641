/*
 * A no-op flow step that leaves the data map untouched and always returns 0.
 */
package com.tellelio.antcloud.action.center;

import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.ActionException;
import com.tellelio.core.flow.action.AbstractAction;

public class EmptyProcessAction extends AbstractAction {

    @Override
    public int execute(BlogicContext context, DataMap confMap) throws ActionException {

        return 0;
    }

}
