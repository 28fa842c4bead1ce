package com.zalverel;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.inputmethod.InputMethodInfo;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VoiceKeyboardServiceTest {

    @Test
    public void hostFindsTheKeyboardThroughTheManifest() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<ResolveInfo> found = context.getPackageManager()
                .queryIntentServices(new Intent("android.view.InputMethod"), PackageManager.GET_META_DATA);
        assertEquals(1, found.size());
        InputMethodInfo info = new InputMethodInfo(context, found.get(0));
        assertEquals("com.zalverel/.VoiceKeyboardService", info.getId());
        assertEquals("com.zalverel.SettingsActivity", info.getSettingsActivity());
    }
}
