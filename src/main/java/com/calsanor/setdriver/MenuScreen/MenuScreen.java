package com.calsanor.setdriver.MenuScreen;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toolbar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.Models.Request;
import com.calsanor.setdriver.Models.ShopAnswer;
import com.calsanor.setdriver.Orders.OrdersList;
import com.calsanor.setdriver.Orders.info.prev.AnswersOnRequest;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Shop.ShopScreen;
import com.calsanor.setdriver.Utils.Constants;
import com.calsanor.setdriver.Utils.activity.AnActivity;
import com.calsanor.setdriver.Utils.fragments.FragmentActivator;
import com.calsanor.setdriver.Utils.fragments.FragmentWithProgress;
import com.calsanor.setdriver.about.HelpChat;
import com.calsanor.setdriver.bonuses.api.Bonus;
import com.calsanor.setdriver.bonuses.journal.FullJournal;
import com.calsanor.setdriver.bonuses.one.BonusScreen;
import com.calsanor.setdriver.bonuses.programm.BonusProgramm;
import com.calsanor.setdriver.news.NewLogic;
import com.calsanor.setdriver.news.NewsDetails;
import com.calsanor.setdriver.news.NewsDialog;
import com.calsanor.setdriver.news.NewsItem;
import com.calsanor.setdriver.profile.ProfileFragment;
import com.calsanor.setdriver.pushes.newest.PushContainer;
import com.calsanor.setdriver.pushes.newest.PushGetListener;
import com.calsanor.setdriver.pushes.newest.PushReceiver;

import kotlin.Unit;

/**
 * The hub: every screen after the profile picker is a FragmentWithProgress shown in its container.
 * It opens on the profile page unless the intent asks for another screen (pushes, the basket
 * reminder, deep links), keeps itself in {@link #screen} while it lives, and hands back presses
 * and pushes to the visible fragment first.
 */
public class MenuScreen extends AnActivity implements FragmentActivator, PushGetListener {

    /**
     * The living hub, for code with no activity at hand (dialogs from ShoppingManager, toasts from
     * PurchaseAdditionalManager); null when there is none.
     */
    public static MenuScreen screen;

    private Toolbar toolbar;
    private FragmentWithProgress visibleFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A push or the basket reminder names the car it is about; it becomes the current profile
        // before AnActivity checks that there is one.
        DataManager.modifyOrNot(getIntent(), this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_menu);
        toolbar = findViewById(R.id.toolbar);
        setActionBar(toolbar);
        // If super.onCreate finished the activity, it neither becomes screen nor registers for
        // pushes.
        if (isFinishing()) return;

        screen = this;
        // Paired with closeMe in onDestroy.
        PushReceiver.addMe(this);

        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.container);
        // After recreate() (Settings does it when the partner key is saved) the restored screen
        // stays; otherwise the intent decides.
        if (restored instanceof FragmentWithProgress) {
            visibleFragment = (FragmentWithProgress) restored;
            // On a restore the intent is not read again and news is not checked, so neither the
            // start screen nor the news dialog repeats.
            updateHome();
        } else {
            activateFragment(getStartFragment(getIntent()));
            checkNews();
        }
    }

    /**
     * The first news item not seen yet is offered in a dialog: "more" opens it with the buttons to
     * all news and back, "cancel" marks the whole list seen so that it is not offered again.
     */
    private void checkNews() {
        NewLogic.INSTANCE.checkNews((item, news) -> {
            new NewsDialog().setListener(item, new NewsDialog.ChooseListener() {
                @Override
                public void showNews(NewsItem newsItem) {
                    NewLogic.INSTANCE.addId(newsItem.getId());
                    activateFragment(new NewsDetails().setNewsItem(newsItem).setButtons(true));
                }

                @Override
                public void cancel() {
                    NewLogic.INSTANCE.addIds(news);
                }
            }).show(getSupportFragmentManager());
            return Unit.INSTANCE;
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Set first so that getIntent() returns this intent from now on.
        setIntent(intent);
        DataManager.modifyOrNot(intent, this);
        // Every new intent replaces the visible screen; one without a "fragment" extra opens the
        // profile page.
        activateFragment(getStartFragment(intent));
    }

    /**
     * The extra "fragment" is the screen a notification opens, as MyFirebaseMessagingService and
     * AlarmReceiver set it: 1 a bonus to approve, 2 the bonus journal (receipt checked), 3 a shop's
     * answer (booking, chat) or the requests, 4 the answers to a request with the shop "border"
     * first, 5 the support chat, 6 the requests and placed orders (closing requests, placed order
     * news, the basket reminder). "order", "answer" and "bonus" are what the push loaded;
     * "promo_key" is a deep link to the promotions, not joined here yet: it opens the profile page.
     */
    private FragmentWithProgress getStartFragment(Intent intent) {
        // A missing extra is null; every case that needs one falls back to a list screen.
        Request order = (Request) intent.getSerializableExtra("order");
        ShopAnswer answer = (ShopAnswer) intent.getSerializableExtra("answer");
        Bonus bonus = (Bonus) intent.getSerializableExtra("bonus");
        // With no extra the value is 0, which reaches the default: the profile page.
        switch (intent.getIntExtra("fragment", 0)) {
            case Constants.FRAGMENT_JOURNAL_BUY:
                return bonus != null ? new BonusScreen().setBonus(bonus) : new BonusProgramm();
            case Constants.FRAGMENT_JOURNAL_RECEIPT:
                return new FullJournal();
            case Constants.FRAGMENT_SHOP:
                return order != null && answer != null ? new ShopScreen().setOrderAnswer(order, answer) : new OrdersList();
            case Constants.FRAGMENT_ANSWERS:
                // A missing "border" is taken as 0.
                return order != null ? new AnswersOnRequest().setOrderBorder(order, intent.getIntExtra("border", 0)) : new OrdersList();
            case Constants.FRAGMENT_CHAT_SUPPORT:
                return new HelpChat();
            case Constants.FRAGMENT_REQUEST_LIST:
                return new OrdersList();
            default:
                // "promo_key": bonuses.programm.BonusProgramm
                return new ProfileFragment();
        }
    }

    @Override
    public void activateFragment(FragmentWithProgress newFragment) {
        activateFragment(newFragment, false);
    }

    /**
     * Replaces the visible screen; reverseAnimation slides it in from the left, as going back.
     */
    @Override
    public void activateFragment(FragmentWithProgress newFragment, boolean reverseAnimation) {
        // Nothing changes then; visibleFragment keeps the screen it had.
        if (newFragment == null || isFinishing()) return;
        // The activator is set before the commit so the fragment has it when its views are built.
        newFragment.setActivator(this);
        // Shown again for every new screen, since hideToolbar may have hidden it for the last one.
        toolbar.setVisibility(View.VISIBLE);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (reverseAnimation)
            transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        else
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        // Screens are also opened from server answers, which may come after the state was saved.
        transaction.replace(R.id.container, newFragment).commitAllowingStateLoss();
        // Set at once though the commit runs later, so back presses and pushes reach the new
        // screen straight away.
        visibleFragment = newFragment;
        updateHome();
        // The menu is rebuilt for the new screen.
        invalidateOptionsMenu();
    }

    @Override
    public FragmentWithProgress getVisibleFragment() {
        return visibleFragment;
    }

    @Override
    public void hideToolbar() {
        toolbar.setVisibility(View.GONE);
    }

    /**
     * Fragments brought back by the fragment manager after a recreate get the hub again.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof FragmentWithProgress)
            ((FragmentWithProgress) fragment).setActivator(this);
    }

    private void updateHome() {
        // The up arrow shows everywhere but the profile page, which matches back leading there.
        if (getActionBar() != null)
            getActionBar().setDisplayHomeAsUpEnabled(!(visibleFragment instanceof ProfileFragment));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The visible screen handles back first; if it does not, back leads to the profile page, and
     * from the profile page out of the app.
     */
    @Override
    public void onBackPressed() {
        if (visibleFragment != null && visibleFragment.onBackPressed())
            return;
        if (visibleFragment != null && !(visibleFragment instanceof ProfileFragment)) {
            activateFragment(new ProfileFragment(), true);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void pushGet(PushContainer pushContainer) {
        // A push arriving while no screen is set is dropped.
        if (visibleFragment != null)
            visibleFragment.pushGet(pushContainer);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so no push reaches a destroyed hub.
        PushReceiver.closeMe(this);
        // Cleared only if it still points here: a newer hub created before this one is destroyed
        // keeps its place.
        if (screen == this)
            screen = null;
        super.onDestroy();
    }
}
