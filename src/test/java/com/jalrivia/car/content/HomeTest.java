/*
 * Exercises the home screen and checks that each entry point opens the expected screen with the
 * expected extras or content. Most tests first call home(), which starts at the welcome screen and
 * waits for the marquee and the feed list to fill, so later lookups by view name find bound,
 * populated views. Lists are reached through row(), which scrolls and waits for a bound holder, or
 * through indexOf(), which finds a search hit by car id so the order of results does not matter.
 * Each test leaves the app on whatever screen its last step opened.
 */
package com.jalrivia.car.content;

import static com.jalrivia.car.AppDriver.items;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalnelia.template.activity.BuyCarActivity;
import com.jalnelia.template.activity.CarFinancialActivity;
import com.jalnelia.template.activity.HistroySearchActivity;
import com.jalnelia.template.activity.MainActivity;
import com.jalnelia.template.activity.MianSearchActivity;
import com.jalnelia.template.activity.NewCarDetailsActivity;
import com.jalnelia.template.activity.NewCarListActivity;
import com.jalnelia.template.activity.NewsCenterActivity;
import com.jalnelia.template.activity.NewsDetailActivity;
import com.jalnelia.template.activity.ShopShowDetailActivity;
import com.jalnelia.template.activity.WebActivity;
import com.jalnelia.template.activity.WelcomeActivity;
import com.jalrivia.car.AppDriver;
import com.jalrivia.car.AppTest;
import com.litepal.SearchLitepal;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.litepal.crud.DataSupport;

/** Home feed, headlines, search, car mall, finance offers. */
public class HomeTest extends AppTest {

    /**
     * Starts from the welcome screen and returns the main activity once its feed has loaded; tests
     * that need the main activity later, such as for the back check in the search test, keep this
     * return value.
     */
    private MainActivity home() {
        app.start(WelcomeActivity.class);
        // The welcome screen moves on to the main activity by itself, so this only waits, with a
        // longer limit than the other screen waits.
        MainActivity main = app.waitForActivity(MainActivity.class, 10000);
        // Both conditions are required: text checks on the marquee and clicks on feed rows would
        // otherwise race the load and read empty views.
        assertTrue("home feed", app.waitFor(() -> ((ViewGroup) app.view("marqueeView")).getChildCount() > 0
                && items(app.view("recycler")).size() > 0, 8000));
        return main;
    }

    /** The list row at an adapter position, scrolled into view. */
    private View row(RecyclerView list, int position) {
        // A RecyclerView binds only rows near the viewport, so the position is scrolled to first
        // and its holder is polled until layout has bound it.
        list.scrollToPosition(position);
        assertTrue(app.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null, 3000));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Linear search over the adapter items, each cast to SearchBean.InfoBean; returns the first
     * index whose id equals the given one, or -1 when none does, e.g. ids [car1, car2] and "car2"
     * give 1. The id must not be null.
     */
    private static int indexOf(java.util.List<?> cars, String id) {
        for (int i = 0; i < cars.size(); i++) {
            if (id.equals(((com.jalnelia.template.base.SearchBean.InfoBean) cars.get(i)).getId())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void homeFeedOpensEachItemsScreen() {
        home();
        assertEquals("天津港本周到港平行进口车逾千台", app.text("marqueeView[0]"));
        assertEquals("国六排放标准下平行进口车如何上牌", app.text("marqueeView2[0]"));
        assertEquals("丰田 兰德酷路泽 4000 GXR", app.text("car_name"));

        // The carousel pages open the screen their link type names.
        ViewGroup pager = (ViewGroup) app.view("banner[0]");
        // A set, so the pages may be visited in any order and repeated pages add nothing.
        Set<String> opened = new HashSet<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
            shadowOf(AppDriver.app()).getNextStartedActivityForResult();
            Intent it = shadowOf(AppDriver.app()).getNextStartedActivity();
            // Builds a key of the target's simple class name (everything up to the last dot is
            // stripped), then shopId if present, else id, then the action when one is set, e.g.
            // "NewsDetailActivity art4 toplinedetail".
            opened.add(it.getComponent().getShortClassName().replaceAll(".*\\.", "") + " "
                    + (it.hasExtra("shopId") ? it.getStringExtra("shopId") : it.getStringExtra("id"))
                    + (it.hasExtra("action") ? " " + it.getStringExtra("action") : ""));
        }
        // The set must match exactly: a missing page or a page opening another screen or id fails
        // the test.
        assertEquals(Set.of("NewCarDetailsActivity car1", "NewsDetailActivity art4 toplinedetail",
                "ShopShowDetailActivity shop1"), opened);

        app.click("iv_center_banner");
        assertEquals("car2", app.waitForActivity(NewCarDetailsActivity.class, 3000).getIntent().getStringExtra("id"));
        // Back returns to the home screen, so the next click finds its view there.
        app.back();

        app.click("marqueeView");
        app.waitForActivity(NewsDetailActivity.class, 3000);
        // The article body fills in after the screen opens, so it is polled rather than read once.
        assertTrue(app.waitFor(() -> app.text("tv_content").startsWith("本周天津港共有一千余台"), 5000));
        assertEquals("天津港本周到港平行进口车逾千台", app.text("tv_news_title"));
        app.back();

        ((View) app.view("car_name").getParent()).performClick();
        // Clicking the featured car's container opens car1.
        assertEquals("car1", app.waitForActivity(NewCarDetailsActivity.class, 3000).getIntent().getStringExtra("id"));
        app.back();

        // A reading-list picture opens the article as a reading.
        View reading = row((RecyclerView) app.view("recycler"), 1);
        ((ViewGroup) reading.findViewById(com.jalrivia.car.R.id.recycler)).getChildAt(0).performClick();
        // A picture inside the second feed row opens the detail screen with a reading header
        // instead of the news one.
        app.waitForActivity(NewsDetailActivity.class, 3000);
        assertEquals("阅读详情", app.text("tv_title"));
        assertTrue(app.waitFor(() -> app.text("tv_news_title").equals("平行进口车购车指南：从下单到提车"), 5000));
    }

    @Test
    public void headlinesListOpensTheArticle() {
        home();
        app.click("more_news");
        app.waitForActivity(NewsCenterActivity.class, 3000);
        // The headline list is expected to hold exactly three entries; any other count times out.
        assertTrue(app.waitFor(() -> items(app.view("recycler")).size() == 3, 5000));
        assertEquals("国六排放标准下平行进口车如何上牌", ((TextView) app.view("recycler[1]")
                .findViewById(com.jalrivia.car.R.id.tv_title)).getText().toString());
        app.click("recycler[1]");
        app.waitForActivity(NewsDetailActivity.class, 3000);
        // Opening the second headline shows that article's body, matched by its opening words.
        assertTrue(app.waitFor(() -> app.text("tv_content").startsWith("符合国六排放标准"), 5000));
    }

    @Test
    public void anUnknownArticleShowsTheServersError() {
        // The detail screen is started directly with an id that does not exist, without going
        // through the home screen.
        app.start(new Intent(AppDriver.app(), NewsDetailActivity.class).putExtra("id", "nope").putExtra("action", "readingdetail"));
        assertTrue(app.waitFor(() -> "文章不存在".equals(AppDriver.toast()), 5000));
        // The title field stays empty when the article fails to load.
        assertEquals("", app.text("tv_news_title"));
    }

    @Test
    public void searchKeepsTheKeywordAndOpensTheCar() {
        MainActivity main = home();
        app.click("layout_search");
        app.waitForActivity(HistroySearchActivity.class, 3000);
        app.click("iv_serach");
        // An empty keyword is refused with a toast and no results screen opens.
        assertEquals("搜索关键字不能为空", AppDriver.toast());

        // A search without hits shows the empty view.
        app.type("et_inpet", "拖拉机");
        app.click("iv_serach");
        app.waitForActivity(MianSearchActivity.class, 3000);
        RecyclerView list = (RecyclerView) app.view("recycler");
        assertTrue(app.waitFor(() -> list.getAdapter().getItemViewType(0) == BaseQuickAdapter.EMPTY_VIEW, 5000));
        // The keyword is written to the LitePal search history even when it finds nothing.
        assertEquals("拖拉机", DataSupport.findAll(SearchLitepal.class).get(0).getName());

        // The second search is typed on the results screen itself, reusing the same list.
        app.type("et_inpet", "Platinum");
        app.click("iv_serach");
        assertTrue(app.waitFor(() -> indexOf(items(list), "car2") >= 0, 5000));
        // Child index equals adapter index only while the list is unscrolled, which holds here
        // since it is only a few rows long.
        View car = list.getChildAt(indexOf(items(list), "car2"));
        assertEquals("丰田 红杉 3.5T Platinum", ((TextView) car.findViewById(com.jalrivia.car.R.id.tv_name)).getText().toString());
        // Two searches give two history records.
        assertEquals(2, DataSupport.findAll(SearchLitepal.class).size());
        car.performClick();
        assertEquals("car2", app.waitForActivity(NewCarDetailsActivity.class, 3000).getIntent().getStringExtra("id"));
        app.back();

        // Back from the results also closes the history screen.
        app.click("iv_back");
        // The back button on the results screen returns straight to the main activity, skipping
        // the search history screen.
        assertTrue(app.waitFor(() -> app.current() == main, 3000));
    }

    @Test
    public void carMallShowsBannerModelsAndRecommendations() {
        home();
        app.click("one_buy");
        app.waitForActivity(BuyCarActivity.class, 3000);
        GridView models = (GridView) app.view("index_gridview1");
        // The brand model grid must show 10 models and the feed list 2 items before anything is
        // clicked.
        assertTrue(app.waitFor(() -> models.getAdapter().getCount() == 10
                && items(app.view("recycler")).size() == 2, 5000));
        assertEquals(View.VISIBLE, app.view("banner").getVisibility());

        // Recommended cars come two to a row.
        View firstRow = row((RecyclerView) app.view("recycler"), 1);
        // The row at position 1 holds its own nested list of recommended cars, two per row.
        ViewGroup cars = firstRow.findViewById(com.jalrivia.car.R.id.recycler);
        assertEquals(2, cars.getChildCount());
        // The second car of that row is car2.
        cars.getChildAt(1).performClick();
        assertEquals("car2", app.waitForActivity(NewCarDetailsActivity.class, 3000).getIntent().getStringExtra("id"));
        app.back();

        // The first model in the grid opens the car list with brand and type as intent extras.
        models.performItemClick(models.getChildAt(0), 0, 0);
        NewCarListActivity list = app.waitForActivity(NewCarListActivity.class, 3000);
        assertEquals("奔驰", list.getIntent().getStringExtra("carbrand"));
        assertEquals("G级", list.getIntent().getStringExtra("cartype"));
    }

    @Test
    public void financeOffersOpenTheirPage() {
        home();
        app.click("one_finance");
        app.waitForActivity(CarFinancialActivity.class, 3000);
        RecyclerView loans = (RecyclerView) app.view("recycler");
        // Two loan offers are expected; the first opens a web page whose title and address come in
        // as WebActivity extras.
        assertTrue(app.waitFor(() -> items(loans).size() == 2, 5000));
        loans.getChildAt(0).performClick();
        WebActivity web = app.waitForActivity(WebActivity.class, 3000);
        assertEquals("平行进口车分期购，首付三成起", web.getIntent().getStringExtra(WebActivity.TITLE));
        assertEquals("https://www.example.com/loan", web.getIntent().getStringExtra(WebActivity.URL));
    }
}
