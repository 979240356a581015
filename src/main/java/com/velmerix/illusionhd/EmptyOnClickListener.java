/*
 * Empty dialog click listener, so a button simply closes its dialog.
 */
package com.velmerix.illusionhd;

import android.content.DialogInterface;

public class EmptyOnClickListener implements DialogInterface.OnClickListener {
    public void onClick(DialogInterface dialog, int which) {
    }
}
