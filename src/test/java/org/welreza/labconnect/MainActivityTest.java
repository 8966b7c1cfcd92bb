/*
 * Checks under Robolectric that a freshly set-up MainActivity shows the splash layout with the
 * expected background and icon drawables.
 */
package org.welreza.labconnect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    @Test
    public void startShowsSplash()
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first child of the content frame is the root of the inflated splash layout, and its
        // background and first child are both matched by resource id.
        ViewGroup splash = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(R.drawable.screen, shadowOf(splash.getBackground()).getCreatedFromResId());
        ImageView image = (ImageView) splash.getChildAt(0);
        assertEquals(R.drawable.screenico, shadowOf(image.getDrawable()).getCreatedFromResId());
    }
}
