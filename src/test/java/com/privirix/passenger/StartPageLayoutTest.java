/*
 * Inflates the start page layout under the app theme, then checks that each id StartPage looks up
 * resolves to a view of the expected widget type and that the agreement text holds both agreement
 * titles in 《》 brackets.
 */
package com.privirix.passenger;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What every screen rests on: the linked resources answer to the committed R.java numbers.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPageLayoutTest {

    @Test
    public void startPageLayoutHoldsTheViewsAndTextsThatStartPageReads() {
        // Wrapping the application in Theme_Passenger makes the layout inflate with that theme's
        // attributes.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_Passenger);
        // With a null parent the inflated tree stands alone; only its views are checked.
        View root = LayoutInflater.from(context).inflate(R.layout.activity_start_page, null);

        // The overlay is only required to exist, of any view type.
        assertTrue(root.findViewById(R.id.grey_overlay) != null);
        assertTrue(root.findViewById(R.id.privacy) instanceof LinearLayout);
        assertTrue(root.findViewById(R.id.consent) instanceof QMUIRoundButton);
        assertTrue(root.findViewById(R.id.disagree) instanceof QMUIRoundButton);
        assertTrue(root.findViewById(R.id.agreement) instanceof QMUISpanTouchFixTextView);
        assertTrue(root.findViewById(R.id.layout_frame) instanceof ViewGroup);
        // StartPage makes the two agreement titles in this text clickable
        String text = context.getString(R.string.agreement_modify);
        // If a title string changes but agreement_modify does not, this check fails.
        assertTrue(text.contains("《" + context.getString(R.string.user_agreement) + "》"));
        assertTrue(text.contains("《" + context.getString(R.string.privacy_agreement) + "》"));
    }
}
