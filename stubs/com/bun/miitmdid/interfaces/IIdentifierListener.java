// Stand-in for the MSA OAID SDK (com.bun.miitmdid): the result callback of InitSdk.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void onSupport(IdSupplier supplier);
}
