// Stand-in for the MSA OAID SDK (com.bun.miitmdid), which no registry serves: receives the device ids.
package com.bun.miitmdid.core;

import com.bun.miitmdid.supplier.IdSupplier;

public interface IIdentifierListener {

    void OnSupport(boolean isSupport, IdSupplier supplier);
}
