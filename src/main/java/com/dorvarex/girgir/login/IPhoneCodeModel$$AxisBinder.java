/*
 * Builds a new PhoneCodeModelImpl on each buildAxisPoint call, binding IPhoneCodeModel to that
 * implementation.
 */
package com.dorvarex.girgir.login;

import tv.athena.core.axis.AxisProvider;

public final class IPhoneCodeModel$$AxisBinder implements AxisProvider<IPhoneCodeModel> {
@Override
public IPhoneCodeModel buildAxisPoint(Class<IPhoneCodeModel> clz) {
return new  com.dorvarex.girgir.login.impl.PhoneCodeModelImpl();
}
}
