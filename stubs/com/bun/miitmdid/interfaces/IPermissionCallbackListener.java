// Stand-in for the MSA OAID SDK (com.bun.miitmdid): only passed through by the caller.
package com.bun.miitmdid.interfaces;

public interface IPermissionCallbackListener {
}
