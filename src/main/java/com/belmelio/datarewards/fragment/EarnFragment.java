/*
 * Shows a pull-to-refresh list of earning offers: a survey row when one is available, a video row,
 * then paged offers fetched from the server, with a footer to load more or open support. Loads go
 * through executeTask, and results return in onPostExecute, which sends offer pages to
 * handleOffersResponse and handles the token request and token upload results. Some server error
 * codes lead to one token request and a reload, or to a sign-out. Survey callbacks add or remove
 * the survey row at index 0, and offerwall readiness shows a floating button.
 */
package com.belmelio.datarewards.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.belmelio.datarewards.DataRewardsInitializer;
import com.belmelio.datarewards.MessageEvent;
import com.belmelio.datarewards.NotificationFlags;
import com.belmelio.datarewards.R;
import com.belmelio.datarewards.activity.SupportWeb;
import com.belmelio.datarewards.model.BaseModel;
import com.belmelio.datarewards.model.BaseOfferModel;
import com.belmelio.datarewards.model.Offer;
import com.belmelio.datarewards.model.OfferClick;
import com.belmelio.datarewards.model.TokenModel;
import com.belmelio.datarewards.offerwall.OfferwallHelper;
import com.belmelio.datarewards.offerwall.OfferwallListener;
import com.belmelio.datarewards.survey.SurveyHelper;
import com.belmelio.datarewards.util.BalanceChangedEvent;
import com.belmelio.datarewards.util.OfferListAdapter;
import com.belmelio.datarewards.util.SessionUtil;
import com.belmelio.datarewards.util.TextBadgeDrawable;
import com.belmelio.datarewards.video.VideoListener;
import com.belmelio.datarewards.video.VideoLoader;
import com.belmelio.sdk.core.AirFoxMobileSdk;
import com.belmelio.sdk.core.util.Logger;
import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;
import com.pollfish.interfaces.PollfishUserNotEligibleListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import galbeza.framework.exceptionhandler.RestException;
import galbeza.framework.utility.CollectionUtils;
import galbeza.framework.utility.Preferences;
import galbeza.framework.utility.StringUtil;
import galbeza.framework.utility.Util;

public class EarnFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener,
        VideoListener,
        OfferwallListener,
        PollfishClosedListener,
        PollfishOpenedListener,
        PollfishSurveyCompletedListener,
        PollfishSurveyNotAvailableListener,
        PollfishSurveyReceivedListener,
        PollfishUserNotEligibleListener {

    /**
     * The list has one header view, so adapter row N maps to offers index N-1 in onItemClick.
     */
    private ListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private OfferListAdapter offerAdapter;
    /**
     * Backing list shared with offerAdapter, so every change here is followed by
     * notifyDataSetChanged. When a survey row exists, it is at index 0.
     */
    private List<Offer> offers = new ArrayList<>();
    /**
     * Next page to request. A fresh load resets it to 1, and each non-empty response increments
     * it, so the "more" button asks for the following page.
     */
    private Integer page = 1;
    private OfferwallHelper offerwallHelper;
    /**
     * Limits token requests to one per failure cycle. A successful offers response resets it.
     */
    private boolean tokenRequested;
    private FloatingActionButton offerwallButton;
    View footerView;
    private Button offersButton;
    private BaseOfferModel offerModel;
    private String supportUrl;
    /**
     * Price from the last survey-received callback. When it is zero, a fresh load adds no survey
     * row.
     */
    private float surveyPayout = 0.0f;

    /**
     * Copies the offer's fields into a click record, turning non-string values into strings by
     * concatenating them with "", then registers it.
     */
    private void trackOfferClick(Offer offer) {
        OfferClick click = new OfferClick();
        click.setOffer_id("" + offer.getOfferId());
        click.setPayout("" + offer.getPayout());
        click.setTeaser(offer.getDescription());
        click.setThumbnail("" + offer.getThumbnail().getHires());
        click.setTime_to_payout("" + offer.getTimeToPayout().getReadable());
        click.setProvider(offer.getProvider());
        click.setTitle(offer.getTitle());
        registerClick(click);
    }

    /**
     * The remote click registration failure is only logged. The local "offer.click" event is saved
     * whether or not the remote call succeeded.
     */
    private void registerClick(OfferClick click) {

        try {
            AirFoxMobileSdk.api().registerClick(
                    DataRewardsInitializer.getAppUuid(),
                    click.getProvider(),
                    click.getTitle(),
                    click.getOffer_id(),
                    click.getTeaser(),
                    click.getPayout(),
                    click.getTime_to_payout(),
                    click.getThumbnail(),
                    null
            );
        } catch (RemoteException e) {
            Logger.e("datarewards", "Couldn't register click", e);
        }

        DataRewardsInitializer.saveEvent("offer.click", click.getProvider());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, including offers and page, across activity recreation, so a
        // configuration change does not wipe the loaded list.
        setRetainInstance(true);
    }

    /**
     * Sticky delivery means a MessageEvent posted while the fragment was paused arrives when
     * onResume registers it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(MessageEvent event) {
        // Removing the sticky event stops it from being delivered again on the next registration.
        EventBus.getDefault().removeStickyEvent(event);

        // Only an event without a message starts survey initialization, passing this fragment for
        // each of the six survey listener roles.
        if (!event.hasMessage()) {

            FragmentActivity activity = getActivity();

            if (activity != null) {
                SurveyHelper.initSurvey(activity, this, this, this, this, this, this);
            }
        }
    }

    /**
     * loadMore is true for page requests (id 14) and false for fresh loads (id 13). A fresh load
     * rebuilds the list, while loadMore appends to it.
     */
    private void handleOffersResponse(boolean loadMore, Object response) {

        hideViews(R.id.rl_empty_offers);

        if (response == null) {
            showEmptyState();
        }


        if (listView.getVisibility() == View.GONE) {
            listView.setVisibility(View.VISIBLE);
        }

        // A response with a false status, or with no data or information, goes to
        // handleOfferError, which picks a path from the error code.
        offerModel = (BaseOfferModel) response;

        if (offerModel != null) {

            if (!offerModel.isStatus()
                    || offerModel.getData() == null
                    || offerModel.getData().getInformation() == null) {

                handleOfferError();
                return;
            }

            tokenRequested = false;
            supportUrl = offerModel.getData()
                    .getInformation().getSupportUrl();

            // Posts the balance from every valid response, so other screens showing the balance
            // stay in sync.
            BalanceChangedEvent.post(offerModel.getBalance());

            List<Offer> offers = offerModel.getData().getOffers();

            // A fresh load starts with the survey (if any) and the video entry.
            if (!loadMore) {
                this.offers.clear();
                if (surveyPayout > 0) {
                    Offer offer = new Offer();
                    offer.setProvider("survey");
                    offer.setPayout(surveyPayout);
                    this.offers.add(0, offer);
                }

                Offer offer = new Offer();
                offer.setProvider("video");
                this.offers.add(offer);
            }

            // page advances only when the server returned offers, so an empty page is requested
            // again on the next "more" tap.
            if (CollectionUtils.isNotEmpty(offers)) {
                this.offers.addAll(offers);
                this.page++;
            }
            offerAdapter.notifyDataSetChanged();

            updateFooter();
            // Uploads a pending registration token after offers load. A successful request 19 then
            // clears the tokenUpdated flag.
            sendTokenIfUpdated();
        }
    }

    private void sendToken(String token) {
        executeTask(19,
                BaseModel.class, DataRewardsInitializer.getAppUuid(), token);
    }

    public static EarnFragment newInstance() {
        return new EarnFragment();
    }

    /**
     * The footer starts hidden and is shown by updateFooter after the first valid response. Its
     * button and support link both go to onClick.
     */
    private View createFooterView() {
        footerView = LayoutInflater.from(getActivity())
                .inflate(R.layout.layout_offer_list_footer, null);
        offersButton = footerView.findViewById(R.id.btn_offers);
        offersButton.setOnClickListener(this);
        footerView.findViewById(R.id.tv_support).setOnClickListener(this);
        footerView.setVisibility(View.GONE);
        return footerView;
    }

    private View createHeaderView() {
        return LayoutInflater.from(getActivity())
                .inflate(R.layout.layout_offer_list_header, null);
    }

    private void sendTokenIfUpdated() {
        if (Preferences.getData("tokenUpdated", false)) {
            String regToken = Preferences.getData("regToken", "");
            if (!TextUtils.isEmpty(regToken)) {
                sendToken(regToken);
            }
        }
    }

    /**
     * Code "1005" leads to at most one token request, whose success triggers a fresh reload. Code
     * "1006" signs the user out. Any other code shows the empty state.
     */
    private void handleOfferError() {
        if ("1005".equalsIgnoreCase
                (offerModel.getCode())) {

            requestTokenOnce();

        } else if ("1006".equalsIgnoreCase
                (offerModel.getCode())) {

            signOut();

        } else {
            showEmptyState();
        }
    }

    /**
     * Shows the footer so the support link is reachable, and shows the "more" button only while
     * the server reports more offers.
     */
    private void updateFooter() {
        footerView.setVisibility(View.VISIBLE);
        if (offerModel.getData().isMoreOffersAvailable()) {
            offersButton.setVisibility(View.VISIBLE);

        } else {
            offersButton.setVisibility(View.GONE);
        }
    }

    private void signOut() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            SessionUtil.signOut(activity);
        }
    }

    /**
     * A second 1005 error before any successful response shows the empty state instead of
     * requesting a token again, which prevents a request loop.
     */
    private void requestTokenOnce() {
        if (!tokenRequested) {
            requestToken();
            tokenRequested = true;
        } else {
            showEmptyState();
        }
    }

    /**
     * Swaps the list for the empty-offers layout. handleOffersResponse hides that layout again at
     * its start.
     */
    private void showEmptyState() {

        hideViews(R.id.lv_earn_airtime);
        showViews(R.id.rl_empty_offers);
    }

    private void requestToken() {
        executeTask(17,
                TokenModel.class, DataRewardsInitializer.getAppUuid());
    }

    /**
     * Builds the offerwall helper with the stored user id and this fragment as both listeners. If
     * a pending flag is already set, the button is shown at once.
     */
    private void initSurveyHelper() {

        FragmentActivity activity = getActivity();

        if (activity != null) {

            String userId = Preferences.getData("user_id", "");

            offerwallHelper = new OfferwallHelper(activity, userId, this, this);

            if (NotificationFlags.pushPending) {
                showOfferwallButton();
            }
        }
    }

    /**
     * Runs the view change on the UI thread so it can be called from any thread. The click handler
     * checks pushPending when tapped, not when shown, and shows a "not ready" dialog if the flag
     * has been cleared.
     */
    private void showOfferwallButton() {

        Activity activity = getActivity();

        if (offerwallHelper != null && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    offerwallButton.setVisibility(View.VISIBLE);
                    offerwallButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (NotificationFlags.pushPending) {
                                offerwallHelper.showOfferwall();
                            } else {
                                showNoOffersDialog();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Skipped when no helper exists, because in that case the button was never shown.
     */
    private void hideOfferwallButton() {

        Activity activity = getActivity();

        if (activity != null && offerwallHelper != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    offerwallButton.setVisibility(View.GONE);
                }
            });
        }
    }

    private void showNoOffersDialog() {

        FragmentActivity activity = getActivity();

        if (activity != null) {
            Util.createAlertDialog
                    (activity, getString(R.string.no_offers_found_retry_later),
                            getString(R.string.offerwall_not_ready_title),
                            true, getString(android.R.string.ok),
                            null, null)
                    .show();
        }
    }

    @Override
    public void initViews() {

        // Creates the adapter over the shared offers list, adds the header and footer, and then
        // sets the adapter.
        listView = (ListView) findView(R.id.lv_earn_airtime);
        offerAdapter = new OfferListAdapter(this, offers);
        View headerView = createHeaderView();
        listView.addHeaderView(headerView);
        listView.addFooterView(createFooterView());
        listView.setAdapter(offerAdapter);

        offerwallButton = (FloatingActionButton) findView(R.id.supersonic_offerwall_button);
        Drawable newOffersIcon = new TextBadgeDrawable(getContext(),
                R.string.supersonic_offerwall_button_new,
                R.drawable.supersonic_offerwall_icon, Color.WHITE);
        offerwallButton.setImageDrawable(newOffersIcon);

        swipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.swipe_list);
        swipeRefreshLayout.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);

        setOnClickListeners(R.id.tv_support_url);

        // First load uses request id 13, which forces page 1.
        loadOffers(13, page);

        initSurveyHelper();
    }

    @Override
    protected void handleRequestState(int requestState) {
        // Request 13 hides the list and refresh layout while the base class handles the state.
        // onRetryClicked makes them visible again.
        switch (requestState) {
            case 13:
                listView.setVisibility(View.GONE);
                swipeRefreshLayout.setVisibility(View.GONE);
                super.handleRequestState(requestState);
                break;

            case 14:
                showError(getString(R.string.internet_error));
                break;
        }
    }

    /**
     * Sends the app id, the stored advertising id, the limited-tracking flag as "yes" or "no", the
     * device language, and the page. The result comes back in onPostExecute under the same
     * requestId.
     */
    public void loadOffers(int requestId, int page) {

        boolean isLimitedTrackingEnabled =
                Preferences.getData("isLimitedTrackingEnabled", false);
        String advertisingId = Preferences.getData("keyGoogleAdvertisemtnId", "");

        String limitedTrackingEnabled;

        limitedTrackingEnabled = isLimitedTrackingEnabled ?
                "yes" : "no";

        String language = Locale.getDefault().getLanguage();

        //The first 'refresh' call should call page 1 always, and paging starts again after it.
        page = (requestId == 13) ? 1 : page;
        // Example: a refresh call with page 3 sends page 1 and stores 1. A successful response
        // with offers then moves page to 2 for the next "more" tap.
        this.page = page;

        executeTask(requestId,
                BaseOfferModel.class,
                DataRewardsInitializer.getAppUuid(),
                advertisingId,
                limitedTrackingEnabled,
                language,
                page);

    }

    @Override
    public void launchIntent(Intent intent) {
        // The progress indicator shown when the video row was tapped is cleared whether or not an
        // intent arrives. Request code 123 ties the result to onActivityResult.
        hideProgress();
        if (intent != null) {
            startActivityForResult(intent, 123);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_earn;
    }

    /**
     * Toast failures are ignored, and progress is hidden either way.
     */
    @Override
    public void showToast(String message) {
        try {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            //eat it
        }

        hideProgress();
    }

    @Override
    public void onFailure(String message) {
        // Any offerwall failure hides the button. pushPending is left unchanged.
        hideOfferwallButton();
    }

    @Override
    public void onOfferwallReady() {
        if (offerwallHelper != null) {
            // The flag is set only when the helper exists, and the button reads it at tap time.
            NotificationFlags.pushPending = true;
        }
        showOfferwallButton();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Records a video outcome event for the three known engagement statuses. Any other status
        // is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 123) {
            String engagementStatus = intent.getStringExtra("ENGAGEMENT_STATUS");
            switch (engagementStatus) {

                case "CLOSE_ABORTED":
                    Logger.i("datarewards", "Video ad dismissed because the user explicitly closed it --> no reward");
                    DataRewardsInitializer.saveEvent("video.cancelled", "fyber");
                    break;

                case "CLOSE_FINISHED":
                    Logger.i("datarewards", "Video ad dismissed because the user completed it --> reward");
                    DataRewardsInitializer.saveEvent("video.completed", "fyber");
                    break;

                case "ERROR":
                    Logger.i("datarewards", "Video ad dismissed with error during playing --> no reward");
                    DataRewardsInitializer.saveEvent("video.error", "fyber");
                    break;
            }
        }
    }

    @Override
    public void onBackgroundError(RestException ex, Exception re, int requestId, Object... requestData) {
        // For offer loads, a background failure leaves the empty state with its retry option,
        // after the base handling has run.
        super.onBackgroundError(ex, re, requestId, requestData);

        switch (requestId) {

            case 14:
            case 13:
                if (re != null) {
                    Logger.e("datarewards", "Can't retrieve offers", re);
                }
                showEmptyState();
                break;
        }

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Loads the current page as a load-more request (id 14), so the results are appended.
        if (id == R.id.btn_offers) {
            loadOffers(14, page);

        } else if (id == R.id.tv_support
                || id == R.id.tv_support_url) {

            // The support screen opens only after a response has supplied a non-empty support URL.
            if (StringUtil.isNotEmpty(supportUrl)) {
                Bundle b = new Bundle();
                b.putString("supportUrl", supportUrl);
                startNextActivity(b, SupportWeb.class);
            }
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {

        //If clicked not on header
        if (position != 0 && position <= offers.size()) {
            // Example: with the header at position 0 and offers [survey, video, X], tapping
            // position 3 gives X. Position 4 is the footer, which the size check excludes.
            Offer offer = this.offers.get(position - 1);
            String provider = offer.getProvider();

            Activity activity = getActivity();

            // Survey and video rows are local placeholders without links. Only server offers are
            // tracked and opened through ACTION_VIEW.
            if (provider.equals("survey")) {
                SurveyHelper.showSurvey();

            } else if (provider.equals("video")) {
                showProgress(getString(R.string.loading_video));
                if (activity != null) {
                    new VideoLoader(activity, offerwallHelper, this).load();
                }
            } else {
                String link = offers.get(position - 1).getLink();
                if (!TextUtils.isEmpty(link)) {
                    trackOfferClick(offer);
                    if (activity != null) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(link));
                        activity.startActivity(i);
                    }
                }

                // Set for every server offer tap, even when the link is empty.
                NotificationFlags.pushReceived = true;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, paired with the unregister there.
        // Registering twice without unregistering in between would throw.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onRefresh() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Starts a new survey lookup before reloading, so the survey row can be refreshed
            // along with the offers.
            SurveyHelper.initSurvey(activity, this, this, this,
                    this, this, this);

            page = 1;
            swipeRefreshLayout.setRefreshing(true);

            loadOffers(13, page);

            // The spinner is turned off right after the load is queued, not when the response
            // arrives.
            swipeRefreshLayout.setRefreshing(false);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRetryClicked(View view) {
        FragmentActivity activity = getActivity();
        // Retries only when a connection is available. The retry restores the views that request
        // 13 hid.
        if (activity != null && Util.isConnectingToInternet(activity)) {
            loadOffers(13, page);
            listView.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            findView(R.id.frame_noInternet).setVisibility(View.GONE);
        }
    }

    @Override
    public void onPollfishClosed() {
        if (getActivity() != null) {
            // Asks for a new survey after the current one closes, so a later survey-received
            // callback can add the row again.
            SurveyHelper.restartSurvey(getActivity(), this, this, this,
                    this, this, this);
        }
        Logger.i("datarewards", "onPollfishClosed");
    }

    @Override
    public void onPollfishOpened() {

    }

    @Override
    public void onPollfishSurveyCompleted(boolean playfulSurvey, int surveyPrice) {
        Logger.i("datarewards", "onPollfishSurveyCompleted");
    }

    @Override
    public void onPollfishSurveyNotAvailable() {
        // Zeroing the payout keeps the next fresh load from re-adding the survey row. A survey
        // row, if present, is always at index 0, so only that index is checked.
        surveyPayout = 0.0f;
        if (offers.isEmpty()) {
            return;
        }
        Offer offer = offers.get(0);
        if (offer != null
                && offer.getProvider()
                .equals("survey")) {
            offers.remove(0);
            offerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Skips insertion when a survey row is already first, so repeated callbacks don't add
     * duplicates. The survey's price is kept, so a fresh load re-adds the row.
     */
    @Override
    public void onPollfishSurveyReceived(boolean playfulSurvey, int surveyPrice) {
        // The payout is stored even when the row already exists, so the next fresh load uses the
        // latest price.
        surveyPayout = surveyPrice;
        if (!offers.isEmpty()) {
            Offer offer = offers.get(0);
            if (offer != null
                    && offer.getProvider()
                    .equals("survey")) {
                return;
            }
        }

        Offer offer = new Offer();
        offer.setProvider("survey");
        offer.setPayout(this.surveyPayout);
        offers.add(0, offer);
        offerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onUserNotEligible() {
        // Same removal as in the not-available case: the payout is zeroed and any survey row at
        // index 0 is dropped.
        surveyPayout = 0.0f;
        if (offers.isEmpty()) {
            return;
        }
        Offer offer = offers.get(0);
        if (offer != null
                && offer.getProvider()
                .equals("survey")) {
            offers.remove(0);
            offerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPreExecute(int requestId) {
        super.onPreExecute(requestId);
    }

    @Override
    public void onPostExecute(Object result, int requestId, Object... requestData) {
        super.onPostExecute(result, requestId, requestData);
        // A null result is skipped here. Failures reach onBackgroundError instead.
        if (result != null) {
            switch (requestId) {
                case 17:
                    if (result != null) {

                        // A successful token request restarts paging from page 1 with a fresh
                        // load. A failed one shows the empty state.
                        if (((TokenModel) result).isStatus()) {
                            this.page = 1;
                            loadOffers(13, this.page);

                        } else {
                            showEmptyState();
                        }
                    }
                    break;

                case 13:
                case 14:
                    if (result != null) {
                        // Both branches pass the response on. With a false status,
                        // handleOffersResponse goes to handleOfferError, which chooses the path
                        // from the error code.
                        if (((BaseModel) result).isStatus()) {
                            handleOffersResponse(requestId == 14, result);
                            // Runs after handleOffersResponse has sent any pending token, so
                            // tokenUpdated is cleared once an offers load succeeds.
                            Preferences.saveData("tokenUpdated", false);
                        } else {
                            try {
                                FragmentActivity activity = getActivity();
                                if (activity != null) {
                                    Toast.makeText(activity,
                                            ((BaseModel) result).getMessage(),
                                            Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                //eat it
                            }

                            handleOffersResponse(requestId == 14, result);
                        }
                    }
                    break;

                case 19:
                    if (result != null) {
                        // The flag stays set after a failed upload, so the next successful offers
                        // load retries it.
                        if (((BaseModel) result).isStatus()) {
                            Preferences.saveData("tokenUpdated", false);
                        }
                    }
                    break;
            }
        }
    }


}
