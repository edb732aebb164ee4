/*
 * Puts a ContentInputView in a bare activity and drives submit, the contact field and the
 * character counter. Rejections are read from the latest indicator dialog, and acceptance from the
 * field the submit listener fills. The host is reset and a plugin package registered before the
 * view is created.
 */
package com.xiaomi.profile.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.plugin.XmPluginPackage;
import com.xiaomi.profile.PluginUtils;
import com.xiaomi.profile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The rules that both forms rest on: the contact check, the contact cap and the counter. */
@RunWith(RobolectricTestRunner.class)
public class ContentInputViewTest {
    private Activity activity;
    private ContentInputView view;
    /**
     * Stays null until the listener runs, so null after submit means the view refused.
     */
    private String submitted;

    @Before
    public void setUp() {
        XmPluginHostApi.reset();
        PluginUtils.initPlugin(new XmPluginPackage("com.xiaomi.profile", null));
        activity = Robolectric.setupActivity(Activity.class);
        view = new ContentInputView(activity);
        activity.setContentView(view);
    }

    private EditText edit(int id) {
        return (EditText) view.findViewById(id);
    }

    private static String latestMessage() {
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(com.xiaomi.common.R.id.indicator_message)).getText().toString();
    }

    private void submit() {
        view.submit(activity, new ContentInputView.OnSubmitClickListener() {
            @Override
            public void onSubmit(String mainBody, String secondBody) {
                // Joins both bodies with a bar, so an empty contact leaves nothing after it.
                submitted = mainBody + "|" + secondBody;
            }
        });
    }

    @Test
    public void contactIsAskedForUnlessOptional() {
        edit(R.id.mainBody).setText("   ");
        submit();
        // 只有空格的正文不算空
        assertEquals("请填写联系方式", latestMessage());
        // Besides the message, a missing contact moves focus to the contact input.
        assertTrue(edit(R.id.secondaryBody).isFocused());
        assertNull(submitted);

        // Once the contact is optional, the same body goes through untrimmed with an empty
        // contact.
        view.setIsContractRequire(false);
        submit();
        assertEquals("   |", submitted);
    }

    @Test
    public void contactIsCutAt32Characters() {
        String forty = "1234567890123456789012345678901234567890";
        edit(R.id.secondaryBody).setText(forty);
        // The cut happens as the text is set: forty characters become the first thirty-two and the
        // limit message shows, with no submit needed.
        assertEquals(forty.substring(0, 32), view.getSubContent());
        assertEquals("联系方式不能超过32个字符", latestMessage());

        // 全是空白时不截
        String blanks = new String(new char[40]).replace('\0', ' ');
        edit(R.id.secondaryBody).setText(blanks);
        assertEquals(blanks, view.getSubContent());
    }

    @Test
    public void counterFollowsTheTextAndTurnsRedPastTheLimit() {
        TextView counter = (TextView) view.findViewById(R.id.characterCounter);
        // Zero is not taken as a limit, and the counter falls back to 1000.
        view.setMaxNumber(0);
        assertEquals("0/1000", counter.getText().toString());

        view.setMaxNumber(5);
        assertEquals("0/5", counter.getText().toString());
        edit(R.id.mainBody).setText("12345");
        assertEquals("5/5", counter.getText().toString());
        // At exactly the limit (5/5) the counter stays grey. One character over (6/5) turns it
        // red.
        assertEquals(Color.parseColor("#666666"), counter.getCurrentTextColor());
        edit(R.id.mainBody).setText("123456");
        assertEquals("6/5", counter.getText().toString());
        assertEquals(activity.getColor(R.color.text_red_color), counter.getCurrentTextColor());
    }
}
