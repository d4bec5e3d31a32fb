/*
 * Each test works in the application's files directory. The decryption test encrypts a sample with
 * the JCE (AES/ECB/PKCS5Padding) and expects AesFileDecryptor to restore the same bytes, or to
 * refuse a key of the wrong length. The writer test checks that ByteFileWriter creates a missing
 * folder. The lock test resets the ScreenLocker singleton, then locks with and without the app
 * registered as an active device admin.
 */
package com.jallalor.mds.sdk.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.jallalor.mds.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** sdk/util's public calls that nothing in the app calls yet. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilitiesTest {
    private final File dir = RuntimeEnvironment.getApplication().getFilesDir();

    @Test
    public void aPackageDecryptsWithASixteenCharacterKeyOnly() throws Exception {
        // Encrypts the sample with a 16-character key, which gives a 128-bit AES key.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("0123456789abcdef".getBytes(StandardCharsets.UTF_8), "AES"));
        byte[] encrypted = cipher.doFinal("1001,EMISSION,V1.10".getBytes(StandardCharsets.UTF_8));

        File target = new File(dir, "Car_Type_Num.txt");
        assertTrue(AesFileDecryptor.decryptToFile("0123456789abcdef", target.getPath(), encrypted));
        assertArrayEquals("1001,EMISSION,V1.10".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(target.toPath()));
        File other = new File(dir, "other.txt");
        // A 10-character key is rejected, and no output file is created.
        assertFalse(AesFileDecryptor.decryptToFile("0123456789", other.getPath(), encrypted));
        assertFalse(other.exists());
    }

    @Test
    public void aTextFileIsWrittenIntoAFolderThatDoesNotExistYet() throws Exception {
        // Neither folder exists yet, so the writer must create both levels.
        File folder = new File(dir, "Records/2024");
        assertTrue(ByteFileWriter.writeToDirectory("时间,电压", "a.csv", folder.getPath()));
        assertEquals("时间,电压", new String(Files.readAllBytes(new File(folder, "a.csv").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void theScreenLocksOnlyWhileTheAppIsAnActiveDeviceAdmin() throws Exception {
        // Clearing the cached singleton makes `getInstance` build a new locker for this test's
        // application.
        AppTestSupport.setStatic(ScreenLocker.class, "instance", null);
        Context app = RuntimeEnvironment.getApplication();
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        ScreenLocker.getInstance().lockScreen();
        // Without an active admin, the lock request has no effect.
        assertFalse(keyguard.isKeyguardLocked());

        // Registering the app's admin receiver as active lets the same call lock the keyguard.
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app, ScreenLockAdminReceiver.class));
        ScreenLocker.getInstance().lockScreen();
        assertTrue(keyguard.isKeyguardLocked());
    }
}
