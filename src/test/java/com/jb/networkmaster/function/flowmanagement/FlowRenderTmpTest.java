package com.jb.networkmaster.function.flowmanagement;

import static com.jb.networkmaster.function.flowmanagement.FlowTestSupport.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.jb.networkmaster.function.flowmanagement.activity.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.Date;

import unnamed.DateFormatter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FlowRenderTmpTest {
    @Before
    public void setUp() throws Exception { reset(); }

    static void render(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap b = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        FileOutputStream out = new FileOutputStream("/tmp/flow_" + name + ".png");
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    void rows() {
        Date t = new Date();
        addRow(t, "com.example.a", "Video", 150 * MB, 50 * MB, 0, 0);
        addRow(t, "com.example.b", "Maps", 20 * MB, 5 * MB, 0, 0);
        addRow(t, "com.example.c", "Chat", 2 * MB, 1 * MB, 0, 0);
        addRow(t, "com.example.d", "News", 1 * MB, 0, 0, 0);
        addRow(DateFormatter.offsetDays(t, 2), "com.example.a", "Video", 0, 7 * MB, 0, 0);
    }

    @Test
    public void renderSet() throws Exception {
        setPlan(GB, 1, 100 * MB);
        rows();
        render(Robolectric.buildActivity(FlowIndexActivity.class).setup().get(), "index_set");
        render(Robolectric.buildActivity(Flow7DaysDetailActivity.class).setup().get(), "week");
        render(Robolectric.buildActivity(FlowMonthlyDetailActivity.class).setup().get(), "month");
        FlowSetUpActivity f = Robolectric.buildActivity(FlowSetUpActivity.class).setup().get();
        render(f, "form");
        f.findViewById(com.jb.networkmaster.R.id.flow_set_up_consumed_traffic_tv).performClick();
        f.findViewById(com.jb.networkmaster.R.id.flow_set_up_renew_date).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(700));
        render(f, "form_open");
        setPlan(GB, 1, 700 * MB);
        render(Robolectric.buildActivity(FlowIndexActivity.class).setup().get(), "index_high");
    }

    @Test
    public void renderUnset() throws Exception {
        rows();
        render(Robolectric.buildActivity(FlowIndexActivity.class).setup().get(), "index_unset");
        render(Robolectric.buildActivity(FlowSetUpActivity.class).setup().get(), "form_empty");
    }
}
