/*
 * Checks the course page opened through PageTest.open on wifi. A bought course hides the pay
 * panel, starts the player and switches episode when a row of the episode list is tapped. A locked
 * course shows its price and VIP tier, and tapping that tier starts VipPayActivity with the tier's
 * power number.
 */
package com.dw.jm.caijing.play;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import com.dw.jm.caijing.R;
import com.dw.jm.caijing.mine.vip.VipPayActivity;
import com.dw.jm.caijing.play.course.CourseInfoActivity;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CoursePageTest extends PageTest {

    @Test
    public void boughtCoursePlaysAndSwitchesEpisode() throws Exception {
        login("13800000002");
        network(ConnectivityManager.TYPE_WIFI);
        CourseInfoActivity page = open(CourseInfoActivity.class, 202);
        waitUntil(() -> text(page, R.id.avp_name).equals("第1期 | 价值投资必修课"));
        assertEquals("李老师", text(page, R.id.avp_teacher_name));
        assertEquals(View.GONE, page.findViewById(R.id.alp_pay_l).getVisibility());
        // Playback is polled because it is not expected to have started yet when the title
        // appears.
        waitUntil(((PLVideoTextureView) page.findViewById(R.id.vp_video))::isPlaying);

        ViewGroup episodes = page.findViewById(R.id.imv_more_course_l);
        assertEquals(3, episodes.getChildCount());
        // Tapping the second of the three episode rows should rename the page to the second
        // episode and start playing again.
        episodes.getChildAt(1).performClick();
        waitUntil(() -> text(page, R.id.avp_name).equals("第2期 | 价值投资必修课"));
        waitUntil(((PLVideoTextureView) page.findViewById(R.id.vp_video))::isPlaying);
    }

    @Test
    public void lockedCourseOffersTheVipOfItsPower() throws Exception {
        login("13800000001");
        network(ConnectivityManager.TYPE_WIFI);
        CourseInfoActivity page = open(CourseInfoActivity.class, 204);
        waitUntil(() -> page.findViewById(R.id.alp_pay_l).getVisibility() == View.VISIBLE);
        assertEquals("¥199", text(page, R.id.alp_price));
        assertEquals("钻石会员免费看", text(page, R.id.alp_vip_type));
        assertEquals(View.VISIBLE, page.findViewById(R.id.vp_pay_intr).getVisibility());

        page.findViewById(R.id.alp_vip_type).performClick();
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(VipPayActivity.class.getName(), started.getComponent().getClassName());
        // With the default of 0, a missing power extra cannot pass as 101.
        assertEquals(101, started.getIntExtra("power", 0));
    }
}
