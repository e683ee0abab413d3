// Stand-in for the MSA OAID SDK (com.bun.miitmdid), which no registry serves: hands out the device ids.
package com.bun.miitmdid.supplier;

public interface IdSupplier {

    String getOAID();

    /**
     * Releases the supplier once the ids are read.
     */
    void shutDown();
}
