/*
 * Shows the user's redeemed offers and their verification state in a swipe-to-refresh list.
 * setupViews binds a CustomListAdapter to the offers list and loads with request 21, and
 * handleResponse copies the returned statuses into that list and posts the balance over
 * BalanceChangedEvent. getView draws each row; for "incomplete" offers it adds a report link that
 * opens the provider's support URL taken from the last stored response. Error code 1005 triggers
 * one token request (17) followed by a fresh load, guarded by tokenRequested, and 1006 signs out.
 */
package com.belmelio.datarewards.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belmelio.datarewards.DataRewardsInitializer;
import com.belmelio.datarewards.NotificationFlags;
import com.belmelio.datarewards.R;
import com.belmelio.datarewards.activity.SupportWeb;
import com.belmelio.datarewards.model.TokenModel;
import com.belmelio.datarewards.model.redeemed.OfferState;
import com.belmelio.datarewards.model.redeemed.RedeemResponse;
import com.belmelio.datarewards.model.redeemed.SupportUrl;
import com.belmelio.datarewards.util.BalanceChangedEvent;
import com.belmelio.datarewards.util.SessionUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import galbeza.framework.ListAdapters.CustomListAdapter;
import galbeza.framework.ListAdapters.CustomListAdapterInterface;
import galbeza.framework.utility.CollectionUtils;
import galbeza.framework.utility.Preferences;
import galbeza.framework.utility.Util;

public class RedeemedFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, CustomListAdapterInterface {
    private ListView offersList;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Backs the adapter; handleResponse changes this list in place and then calls
     * notifyDataSetChanged.
     */
    private List<OfferState> offers = new ArrayList<>();
    private CustomListAdapter offersAdapter;
    private Integer page = 1;
    /**
     * Last parsed response, read later by handleErrorCode and openProviderSupport.
     */
    private RedeemResponse response;
    private boolean tokenRequested;

    /**
     * A nextPageLoading of true appends the new statuses, and false replaces the list. An empty
     * result shows the empty state only on a fresh load, so a later empty page leaves the rows
     * already shown.
     */
    private void handleResponse(boolean nextPageLoading, Object response) {
        hideViews(new int[]{R.id.rl_empty_offers});
        if (response == null) {
            showEmptyOffers();
        }
        // Brings the list back after showInternetWarning may have hidden it.
        if (offersList.getVisibility() == View.GONE) {
            offersList.setVisibility(View.VISIBLE);
        }

        this.response = (RedeemResponse) response;
        if (this.response.isStatus() && this.response.getData() != null) {
            tokenRequested = false;
            // Every successful response republishes the balance, keeping other screens' balance
            // text current.
            BalanceChangedEvent.post(this.response.getBalance());
            List<OfferState> offerStatuses = this.response.getOfferStatusList();
            if (CollectionUtils.isNotEmpty(offerStatuses)) {
                if (nextPageLoading) {
                    offers.addAll(offerStatuses);
                } else {
                    offers.clear();
                    offers.addAll(offerStatuses);
                }
                offersAdapter.notifyDataSetChanged();
            } else {
                if (!nextPageLoading) {
                    showEmptyOffers();
                }
            }
        } else {
            handleErrorCode();
        }
    }

    private void openSupportUrl(String supportUrl) {
        if (!TextUtils.isEmpty(supportUrl)) {
            Bundle bundle = new Bundle();
            bundle.putString("supportUrl", supportUrl);
            bundle.putString("ToolBarTitle", getString(R.string.title_report_problem));
            startNextActivity(bundle, SupportWeb.class);
        }
    }

    /**
     * Reads the offer from the stored response rather than from offers. It matches its provider
     * case-insensitively against the support URLs, and every matching entry is opened.
     */
    private void openProviderSupport(int position) {
        OfferState offerState = response.getOfferStatusList().get(position);
        if (!TextUtils.isEmpty(offerState.getProvider())) {
            List<SupportUrl> supportUrls = response.getSupporturls();
            for (SupportUrl supportUrl : supportUrls) {
                if (offerState.getProvider().equalsIgnoreCase(supportUrl.getProvider())) {
                    openSupportUrl(supportUrl.getUrl());
                }
            }
        }
    }

    public static RedeemedFragment newInstance() {
        return new RedeemedFragment();
    }

    /**
     * Uses the same code mapping as the recharge screen, except that any other code shows the
     * empty state.
     */
    private void handleErrorCode() {
        if ("1005".equalsIgnoreCase(response.getCode())) {
            retryWithToken();
        } else if ("1006".equalsIgnoreCase(response.getCode())) {
            signOut();
        } else {
            showEmptyOffers();
        }
    }

    private void signOut() {
        SessionUtil.signOut(getActivity());
    }

    private void retryWithToken() {
        if (!tokenRequested) {
            requestToken();
            tokenRequested = true;
        } else {
            showEmptyOffers();
        }
    }

    /**
     * The empty state hides both the list and the support link and shows the no-offers message.
     */
    private void showEmptyOffers() {
        hideViews(new int[]{R.id.lv_earn_airtime});
        showViews(new int[]{R.id.rl_empty_offers});
        setText(getString(R.string.no_offers_clicked), R.id.tv_no_offers);
        hideViews(new int[]{R.id.tv_support_url});
    }

    private void requestToken() {
        executeTask(17, new Object[]{TokenModel.class, DataRewardsInitializer.getAppUuid()});
    }

    @Override
    public void setupViews() {
        offersList = (ListView) findView(R.id.lv_earn_airtime);
        offersAdapter = new CustomListAdapter<OfferState>(getActivity(), R.layout.layout_row_redeemed, offers, this);
        offersList.setAdapter(offersAdapter);
        refreshLayout = (SwipeRefreshLayout) findView(R.id.swipe_list);
        refreshLayout.setOnRefreshListener(this);
        offersList.setOnItemClickListener(this);
        setClickListeners(new int[]{R.id.tv_support_url});
        // Loads the first set of offers as soon as the views are ready.
        loadOffers(21);
    }

    @Override
    protected void showInternetWarning(int requestCode) {
        // Request 21 hides the list and the refresh layout before the base warning; request 14
        // only shows a toast.
        switch (requestCode) {
            case 21: {
                offersList.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.GONE);
                super.showInternetWarning(requestCode);
                break;
            }
            case 14: {
                showToast(getString(R.string.internet_error));
                break;
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_earn;
    }

    public void loadOffers(int requestCode) {
        executeTask(requestCode, new Object[]{RedeemResponse.class, DataRewardsInitializer.getAppUuid()});
    }

    public void reload() {
        loadOffers(21);
    }

    /**
     * Inflates and tags a holder for new rows and reuses the tagged holder for recycled ones.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parentView, int layout, LayoutInflater inflater) {
        OfferViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(layout, parentView, false);
            holder = new OfferViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (OfferViewHolder) convertView.getTag();
        }

        OfferState offerState = offers.get(position);
        // Rows without a thumbnail clear whatever image a recycled view last showed or awaits.
        if (!TextUtils.isEmpty(offerState.getThumbnail())) {
            Picasso.with(getActivity()).load(offerState.getThumbnail()).into(holder.thumbnail);
        } else {
            Picasso.with(getActivity()).cancelRequest(holder.thumbnail);
            holder.thumbnail.setImageDrawable(null);
        }
        holder.titleView.setText(offerState.getTitle());
        holder.teaserView.setText(offerState.getTeaser());

        // A payout of 50 shows as "+50" followed by the currency.
        String payout = "+" + offerState.getPayout() + " " + Preferences.getCurrency();
        holder.payoutView.setText(payout);
        // The section header is shown only on rows flagged first; its text is chosen below from
        // the state.
        if (offerState.isFirst()) {
            holder.headerView.setVisibility(View.VISIBLE);
        } else {
            holder.headerView.setVisibility(View.GONE);
        }
        // "incomplete", in any letter case, gets black status text and the report link. Every
        // other state is shown as verifying in green. The listener is rebound on every call so a
        // recycled row opens support for its current position.
        if ("incomplete".equalsIgnoreCase(offerState.getState())) {
            holder.reportView.setVisibility(View.VISIBLE);
            holder.headerView.setText(R.string.rewards_pending_incomplete_header);
            holder.statusView.setText(R.string.rewards_pending_incomplete_status);
            holder.statusView.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            holder.reportView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProviderSupport(position);
                }
            });
        } else {
            holder.headerView.setText(R.string.rewards_pending_verifying_header);
            holder.statusView.setText(R.string.rewards_pending_verifying_status);
            holder.statusView.setTextColor(ContextCompat.getColor(getActivity(), R.color.green_pending));
            // Hides a report link left over when a recycled row last showed an incomplete offer.
            holder.reportView.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0 || position <= offers.size()) {
        }
    }

    @Override
    public void onPostExecute(Object response, int requestCode, Object... params) {
        super.onPostExecute(response, requestCode, params);
        if (response == null) {
            return;
        }
        switch (requestCode) {
            case 17: {
                if (response != null) {
                    TokenModel tokenResponse = (TokenModel) response;
                    boolean status = tokenResponse.isStatus();
                    if (status) {
                        // After a new token, reloads from page 1. tokenRequested stays true until
                        // handleResponse sees a successful response.
                        page = 1;
                        loadOffers(21);
                    } else {
                        showEmptyOffers();
                    }
                }
                break;
            }
            case 21: {
                handleResponse(false, response);
                break;
            }
        }
    }

    @Override
    public void onPreExecute(int requestCode) {
        super.onPreExecute(requestCode);
    }


    @Override
    public void onRefresh() {
        // A pull-to-refresh always restarts from page 1.
        page = 1;
        refreshLayout.setRefreshing(true);
        loadOffers(21);
        refreshLayout.setRefreshing(false);

    }

    @Override
    public void onResume() {
        super.onResume();
        // A push received while the screen was away causes one reload here, and the shared flag is
        // then cleared.
        if (NotificationFlags.pushReceived) {
            reload();
            NotificationFlags.pushReceived = false;
        }
    }

    @Override
    public void onRetryClicked(View view) {
        // Retries only when a connection is present, and restores the views that the request-21
        // warning hid.
        if (Util.isConnectingToInternet(getActivity())) {
            loadOffers(21);
            offersList.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.VISIBLE);
            View frameNoInternet = findView(R.id.frame_noInternet);
            frameNoInternet.setVisibility(View.GONE);
        }
    }

    /**
     * Caches a row's subviews so rebinding a recycled row skips the findViewById lookups.
     */
    class OfferViewHolder {
        ImageView thumbnail;
        TextView titleView;
        TextView teaserView;
        TextView payoutView;
        TextView statusView;
        TextView headerView;
        TextView reportView;

        public OfferViewHolder(View convertView) {
            thumbnail = convertView.findViewById(R.id.iv_offer_image);
            titleView = convertView.findViewById(R.id.tv_offer_name);
            teaserView = convertView.findViewById(R.id.tv_offer_teaser);
            payoutView = convertView.findViewById(R.id.tv_offer_payout);
            statusView = convertView.findViewById(R.id.tv_offer_status);
            headerView = convertView.findViewById(R.id.tv_header_offer_state);
            reportView = convertView.findViewById(R.id.tv_report);
        }

    }

}
