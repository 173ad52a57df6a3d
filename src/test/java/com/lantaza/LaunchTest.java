package com.lantaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.lantaza.fragments.PotProdFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashChecksVersionGetsTokenAndOpensTheHomeScreen() {
        MainActivity main = AppRun.launch();
        assertTrue(SingleTon.getCurrentFragment() instanceof PotProdFragment);
        assertEquals("Potencial productivo", ((TextView) main.findViewById(R.id.imageLogo)).getText().toString());
        assertTrue(AppRun.waitFor(() -> AppRun.screen(main).size() > 3));
        System.out.println(AppRun.screen(main));
    }
}
