// Stands in for the device's data partition (android.os.Environment.getDataDirectory, "/data" on a
// device): the directory on this machine that holds the app's data directory.
package jp.co.mellenex.host;

import android.os.Environment;

import java.io.File;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

@Implements(Environment.class)
public class ShadowDataEnvironment extends ShadowEnvironment {

    @Implementation
    protected static File getDataDirectory() {
        return new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir).getParentFile();
    }
}
