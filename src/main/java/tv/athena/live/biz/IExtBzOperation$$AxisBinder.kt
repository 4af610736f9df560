/*
 * Supplies a new ExtOperationImpl on each call as IExtBzOperation's implementation.
 */
package tv.athena.live.biz

import tv.athena.core.axis.AxisProvider

class `IExtBzOperation$$AxisBinder` : AxisProvider<IExtBzOperation> {
    override fun buildAxisPoint(clazz: Class<IExtBzOperation>): IExtBzOperation {
        return ExtOperationImpl()
    }
}
