// Stand-in for kpermissions 2.x (not served by a registry): the one-time token that repeats a
// permission request when used.
package com.fondesa.kpermissions.request.runtime.nonce;

public interface PermissionNonce {
    void use();
}
