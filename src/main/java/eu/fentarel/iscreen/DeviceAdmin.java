package eu.fentarel.iscreen;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device admin receiver; its force-lock policy lets the app lock the screen at once.
 */
public class DeviceAdmin extends DeviceAdminReceiver {
}
