package com.valrino.sloth_stickersapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import org.robolectric.RuntimeEnvironment;
import androidx.viewpager2.widget.ViewPager2;

import com.gauravk.bubblenavigation.BubbleNavigationConstraintView;
import com.valrino.sloth_stickersapp.R;
import com.valrino.sloth_stickersapp.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    static Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.valrino.sloth_stickersapp");
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull(launcher);
        return intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
    }

    @Test
    public void launcherOpensHomeWithToolbarDrawerPagerAndBubbleNavigation() {
        HomeActivity home = TestBackend.launch(HomeActivity.class, launcherIntent());

        Toolbar toolbar = home.findViewById(R.id.toolbar);
        assertEquals("Sloth Stickers", toolbar.getTitle().toString());
        assertNotNull(home.<DrawerLayout>findViewById(R.id.drawer_layout));
        ViewPager2 pager = home.findViewById(R.id.vp_horizontal_ntb);
        assertEquals(4, pager.getAdapter().getItemCount());

        BubbleNavigationConstraintView bubbles = home.findViewById(R.id.top_navigation_constraint);
        bubbles.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(3, false);
        assertTrue(bubbles.getChildAt(3).isSelected());
        assertEquals(View.VISIBLE, home.findViewById(R.id.fab).getVisibility());
    }
}
