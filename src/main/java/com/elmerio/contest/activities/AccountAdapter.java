/*
 * Fills a ListView with payment rows kept in an in-memory list. The caller attaches the list,
 * header, progress and refresh views through setters, then loads data with clear(), a series of
 * addItem() calls and a final refresh(). addItem alone does not notify the list, so new rows
 * appear only after refresh. showProgress and dismissProgress swap the list with the progress
 * view, and dismissProgress also stops the pull-to-refresh spinner.
 */
package com.elmerio.contest.activities;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elmerio.contest.Constants;
import com.elmerio.contest.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The account screen's payments: name, date, amount, balance after it and its type. The header
 * shows only while there are payments.
 */
public class AccountAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    /**
     * Fixed pattern and English locale give a day, short English month name, year and 24-hour
     * time, whatever the device language.
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH);
    private final List<AccountItem> mItems = new ArrayList<>();
    /**
     * Null until setListView is called; every use below checks for null, so the visibility helpers
     * do nothing before the views are set.
     */
    private ListView mListView;
    private View mHeaderView;
    private View mProgressView;
    private SwipeRefreshLayout mRefreshLayout;

    public AccountAdapter(Context context) {
        // The context must be a HomeActivity; any other context fails this cast.
        mInflater = ((HomeActivity) context).getLayoutInflater();
    }

    public void setListView(ListView listView) {
        mListView = listView;
        // Registers this adapter on the list at once, so the list starts asking for rows right
        // away.
        mListView.setAdapter(this);
    }

    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
    }

    public void setProgressView(View progressView) {
        mProgressView = progressView;
    }

    public void setRefreshLayout(SwipeRefreshLayout refreshLayout) {
        mRefreshLayout = refreshLayout;
    }

    public void showProgress() {
        if (mListView != null) mListView.setVisibility(View.GONE);
        if (mProgressView != null) mProgressView.setVisibility(View.VISIBLE);
    }

    public void dismissProgress() {
        if (mProgressView != null) mProgressView.setVisibility(View.GONE);
        if (mListView != null) mListView.setVisibility(View.VISIBLE);
        if (mRefreshLayout != null) mRefreshLayout.setRefreshing(false);
    }

    public void clear() {
        mItems.clear();
        // Notifies at once so the list empties immediately; the header keeps its visibility until
        // refresh() runs.
        notifyDataSetChanged();
    }

    public void addItem(AccountItem item) {
        // Does not notify the list; callers add a batch and then call refresh().
        mItems.add(item);
    }

    public void refresh() {
        notifyDataSetChanged();
        // The header is hidden when there are no payments, for example after clear() followed by a
        // page with zero items.
        if (mHeaderView != null) mHeaderView.setVisibility(mItems.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change whenever rows shift.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // Inflates only when no recycled row is passed in; otherwise the old row's text views
            // are overwritten below.
            view = mInflater.inflate(R.layout.account_list_item, parent, false);
        }
        // Amount and balance get a rupee sign in front of the double's default text. The status
        // shows the deposit label for RECHARGE and the withdraw label for every other type.
        AccountItem item = mItems.get(position);
        ((TextView) view.findViewById(R.id.text_name)).setText(item.getName());
        ((TextView) view.findViewById(R.id.text_time)).setText(mDateFormat.format(item.getDate()));
        ((TextView) view.findViewById(R.id.text_amount)).setText(Constants.SYMBOL_RUPEE + item.getAmount());
        ((TextView) view.findViewById(R.id.wallet_amount)).setText(Constants.SYMBOL_RUPEE + item.getBalance());
        ((TextView) view.findViewById(R.id.text_status)).setText(item.getType() == Constants.PayType.RECHARGE
                ? R.string.action_deposit : R.string.menu_withdraw);
        return view;
    }

    /** One payment. */
    public static class AccountItem {
        private String name;
        private Date date;
        private double amount;
        private double balance;
        /**
         * Compared with Constants.PayType.RECHARGE in getView; any other value is shown as a
         * withdrawal.
         */
        private int type;

        public String getName() { return name; }

        public void setName(String name) { this.name = name; }

        public Date getDate() { return date; }

        public void setDate(Date date) { this.date = date; }

        public double getAmount() { return amount; }

        public void setAmount(double amount) { this.amount = amount; }

        public double getBalance() { return balance; }

        public void setBalance(double balance) { this.balance = balance; }

        public int getType() { return type; }

        public void setType(int type) { this.type = type; }
    }
}
