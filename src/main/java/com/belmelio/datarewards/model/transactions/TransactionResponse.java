/*
 * Holds one page of transaction history: Gson fills currentPage, pages, balance and the list of
 * TransactionData entries from JSON keys of the same names.
 */
package com.belmelio.datarewards.model.transactions;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belmelio.datarewards.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class TransactionResponse extends BaseModel {

    @SerializedName("currentPage")
    @Expose
    private int currentPage;
    @SerializedName("pages")
    @Expose
    private int pages;
    @SerializedName("balance")
    @Expose
    private float balance;

    /**
     * Starts as an empty list, so a response without a "data" key yields no entries rather than
     * null.
     */
    @SerializedName("data")
    @Expose
    private List<TransactionData> data = new ArrayList<TransactionData>();

    /**
     * Fields are primitives but the accessors use boxed types: getters autobox and never return
     * null, while passing null to any setter throws NullPointerException on unboxing.
     */
    public Float getBalance() {
        return balance;
    }

    public void setBalance(Float balance) {
        this.balance = balance;
    }

    /**
     * 
     * @return
     *     The currentPage
     */
    public Integer getCurrentPage() {
        return currentPage;
    }

    /**
     * 
     * @param currentPage
     *     The currentPage
     */
    public void setCurrentPage(Integer currentPage) {
        this.currentPage = currentPage;
    }

    /**
     * 
     * @return
     *     The pages
     */
    public Integer getPages() {
        return pages;
    }

    /**
     * 
     * @param pages
     *     The pages
     */
    public void setPages(Integer pages) {
        this.pages = pages;
    }

    /**
     * 
     * @return
     *     The data
     */
    public List<TransactionData> getData() {
        return data;
    }

    /**
     * 
     * @param data
     *     The data
     */
    public void setData(List<TransactionData> data) {
        this.data = data;
    }

}
