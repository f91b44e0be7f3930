/*
 * Builds a comma-separated list of localized labels for the requested permissions. Camera and
 * write-storage each add a label, and every permission except READ_EXTERNAL_STORAGE adds a
 * separator after it.
 */
package com.dorvira.picnic.util;

import android.Manifest;

import com.dorvira.picnic.App;
import com.tianmei.xj.R;

import java.util.List;

public class PermissionMessages {
    public static StringBuilder buildPermissionMessage(List<String> permissions) {
        final StringBuilder message = new StringBuilder("");
        if (permissions.isEmpty()) return message;

        for (String permission : permissions) {
            switch (permission) {
                case Manifest.permission.CAMERA:
                    message.append(App.getResString(R.string.camera));
                    break;
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    message.append(App.getResString(R.string.save));
                    break;
            }
            // Example: CAMERA, READ_EXTERNAL_STORAGE builds the camera label plus ", ", because
            // the read entry adds neither a label nor a separator. The trim then leaves just the
            // camera label.
            if (!permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE))
                message.append(", ");
        }
        // Drops the ", " appended after the last label. A list of READ_EXTERNAL_STORAGE alone has
        // none to drop.
        if (message.length() < 2) return message;
        return message.delete(message.length() - 2, message.length());
    }
}
