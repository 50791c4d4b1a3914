/*
 * Explains that the service needs the system overlay permission, and its OK button sends the user
 * to MainActivity's permission request. Its host activity must be MainActivity, because the click
 * handler casts getActivity() to that type.
 */
package in.alritix.fullscreenimmersive;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class SystemOverlayPermissionDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Please allow system overlay permission for this app to work.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    // This goes through MainActivity so that the result comes back to its
                    // onActivityResult.
                    public void onClick(DialogInterface dialog, int id) {
                        ((MainActivity) getActivity()).requestSystemAlertPermission();
                    }
                });
        return builder.create();
    }
}
