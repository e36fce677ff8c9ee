/*
 * Paged list of the user's transactions: onCreate requests page 1 with task code 15, the more
 * button requests page + 1 with code 18, and onPostExecute appends each successful page to the
 * list behind the adapter. page advances only when an answer succeeds, and the more button stays
 * visible while pages remain. getView fills one row per list entry.
 */
package com.belmelio.datarewards.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belmelio.datarewards.DataRewardsInitializer;
import com.belmelio.datarewards.R;
import com.belmelio.datarewards.model.transactions.TransactionData;
import com.belmelio.datarewards.model.transactions.TransactionResponse;
import com.belmelio.datarewards.util.FloatFormatter;

import java.util.ArrayList;
import java.util.List;

import galbeza.framework.ListAdapters.CustomListAdapter;
import galbeza.framework.ListAdapters.CustomListAdapterInterface;
import galbeza.framework.activity.BaseActivity;
import galbeza.framework.utility.Preferences;

/**
 * The user's transactions, page by page: request 15 loads the first page, 18 the next one.
 */
public class TransactionActivity extends BaseActivity implements CustomListAdapterInterface {
    private final List<TransactionData> transactions = new ArrayList<>();
    private CustomListAdapter<TransactionData> adapter;
    /**
     * Last page loaded successfully; it starts at 1 and is the base for the next request.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transactions);
        setTitle(R.string.title_transactions);
        adapter = new CustomListAdapter<>(this, R.layout.row_transaction, transactions, this);
        ((ListView) findViewById(R.id.lv_transactions)).setAdapter(adapter);
        setOnClickListener(R.id.btn_more_transactions);
        executeTask(15, TransactionResponse.class, DataRewardsInitializer.getAppUuid(), page);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_more_transactions) {
            executeTask(18, TransactionResponse.class, DataRewardsInitializer.getAppUuid(), page + 1);
        }
    }

    @Override
    public void onPostExecute(Object result, int taskCode, Object... params) {
        TransactionResponse response = (TransactionResponse) result;
        if (response != null && response.isStatus()) {
            // The page number passed as the last executeTask argument comes back as params[2].
            // Taking it only on success means a failed more request leaves page unchanged, so the
            // request can be repeated.
            page = (int) params[2];
            transactions.addAll(response.getData());
            adapter.notifyDataSetChanged();
            // With 3 pages, the button stays after page 1 or 2 and hides after page 3.
            if (page < response.getPages()) {
                showVisibility(R.id.btn_more_transactions);
            } else {
                hideVisibility(R.id.btn_more_transactions);
            }
        }
        // Checked after failures too, so a failed first load shows the empty message.
        if (transactions.isEmpty()) {
            showVisibility(R.id.tv_no_transactions);
        } else {
            hideVisibility(R.id.tv_no_transactions);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, int layout, LayoutInflater inflater) {
        // Recycled rows keep their old text, so every field is set below on each call.
        if (convertView == null) {
            convertView = inflater.inflate(layout, parent, false);
        }
        TransactionData transaction = transactions.get(position);
        ((TextView) convertView.findViewById(R.id.tv_transaction_title)).setText(transaction.getDescription());
        ((TextView) convertView.findViewById(R.id.tv_transaction_date)).setText(transaction.getDate());
        ((TextView) convertView.findViewById(R.id.tv_transaction_amount)).setText(
                FloatFormatter.format(transaction.getAmount()) + " " + Preferences.getCurrency());
        return convertView;
    }
}
