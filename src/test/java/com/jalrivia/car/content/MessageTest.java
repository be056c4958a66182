/*
 * Checks the chat flow for a brand new account, which has one contact and no chats. The test opens
 * the message tab, finds the chat history page and the contact page among the tab's child
 * fragments, chats with the contact, then checks that the conversation shows in the history and
 * reopens with its message. Starting from a fresh phone number is what makes the empty history a
 * fixed starting point.
 */
package com.jalrivia.car.content;

import static com.jalrivia.car.AppDriver.items;
import static com.jalrivia.car.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalnelia.template.activity.MainActivity;
import com.jalnelia.template.fragment.ContactFragment;
import com.jalnelia.template.fragment.HistoryFragment;
import com.jalnelia.template.fragment.MessageFragment;
import com.jalnelia.template.i052Chatactivity;
import com.jalrivia.car.AppDriver;
import com.jalrivia.car.AppTest;
import com.jalrivia.car.R;

import org.junit.Test;

/** Messages and contacts. */
public class MessageTest extends AppTest {

    /**
     * Returns the recycler view of the first child fragment of the tab that is an instance of the
     * given page class; fails the test with an AssertionError naming the page when none is found.
     */
    private static View list(MessageFragment tab, Class<? extends Fragment> page) {
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return f.getView().findViewById(R.id.recycler);
            }
        }
        throw new AssertionError("no page " + page.getSimpleName());
    }

    @Test
    public void chatWithAContactShowsInTheChatList() {
        // A fresh phone number gives an account with no earlier chats, so the empty-history
        // assertion holds.
        MainActivity main = app.startLoggedIn(AppDriver.newPhone(), "abc123");
        // The third bottom menu entry shows the message tab.
        app.click("bottom_menu_layout[2]");
        MessageFragment tab = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageFragment) {
                tab = (MessageFragment) f;
            }
        }
        View chats = list(tab, HistoryFragment.class);
        View contacts = list(tab, ContactFragment.class);
        // Waits for both pages at once: one contact, and the history adapter reporting its empty
        // view at position 0.
        assertTrue(app.waitFor(() -> items(contacts).size() == 1
                && ((RecyclerView) chats).getAdapter().getItemViewType(0) == BaseQuickAdapter.EMPTY_VIEW, 5000));
        assertEquals("a new user has no chats", "暂无聊天记录", text(((ViewGroup) chats).getChildAt(0), R.id.tv_title));
        assertEquals("宜车宝客服", text(((ViewGroup) contacts).getChildAt(0), R.id.name));

        ((ViewGroup) contacts).getChildAt(0).performClick();
        app.waitForActivity(i052Chatactivity.class, 3000);
        assertEquals("宜车宝客服", app.text("tv_title"));
        app.click("tv_send");
        // Sending with an empty input is refused with a toast.
        assertEquals("请输入消息内容", AppDriver.toast());
        app.type("et_content", "你好，想咨询平行进口车");
        app.click("tv_send");
        // The sent message is the only row in the chat list.
        assertTrue(app.waitFor(() -> items(app.view("recycler")).size() == 1, 5000));
        app.click("iv_back");

        // After going back, the history page must show the new conversation without being
        // reopened.
        assertTrue(app.waitFor(() -> items(chats).size() == 1, 5000));
        View row = ((ViewGroup) chats).getChildAt(0);
        assertEquals("宜车宝客服", text(row, R.id.name));
        assertEquals("你好，想咨询平行进口车", text(row, R.id.content));
        row.performClick();
        app.waitForActivity(i052Chatactivity.class, 3000);
        // Reopening from the history row loads the stored message again.
        assertTrue(app.waitFor(() -> items(app.view("recycler")).size() == 1, 5000));
        assertEquals("你好，想咨询平行进口车", app.text("tv_content"));
    }
}
