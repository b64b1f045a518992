// Stand-in for kpermissions 2.x (not served by a registry): only the rationale listener type that
// this app implements.
package com.fondesa.kpermissions.request;

import com.fondesa.kpermissions.request.runtime.nonce.PermissionNonce;

public interface PermissionRequest {
    interface RationaleListener {
        void onPermissionsShouldShowRationale(String[] permissions, PermissionNonce nonce);
    }
}
