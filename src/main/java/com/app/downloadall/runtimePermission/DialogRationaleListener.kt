package com.app.downloadall.runtimePermission

import android.content.Context
import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog

import com.app.downloadall.R
import com.fondesa.kpermissions.extension.flatString
import com.fondesa.kpermissions.request.PermissionRequest
import com.fondesa.kpermissions.request.runtime.nonce.PermissionNonce

/**
 * The context must be non-null by the time a rationale is shown, because it is dereferenced with
 * !! and also backs the dialog.
 */
class DialogRationaleListener(private val context: Context?) :
    PermissionRequest.RationaleListener {
    
    /**
     * The rationale string needs one format placeholder for the joined permission names. Only
     * "request again" uses the nonce to repeat the request; cancelling leaves it unused, so the
     * request is not retried.
     */
    override fun onPermissionsShouldShowRationale(
        permissions: Array<String>,
        nonce: PermissionNonce
    ) {
        // Get the string for the message that explains the permissions.
        val infoString = context!!.getString(R.string.rationale_permissions)
        
        // Format the info string to show which permissions should be shown with rationale.
        val message = String.format(infoString, permissions.flatString())
        
        // Show a Dialog with the rationale.
        AlertDialog.Builder(context)
            .setTitle(R.string.permissions_required)
            .setMessage(message)
            .setPositiveButton(R.string.request_again) { _: DialogInterface, _: Int ->
                // If the user clicks on request again, the callback will be executed.
                nonce.use()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
