/*
 * Holds a redeem response, filled by Gson from the "data", "supporturls" and "balance" keys.
 * getOfferStatusList flattens the grouped data into one list and labels each entry, writing those
 * labels into the shared OfferState objects.
 */
package com.belmelio.datarewards.model.redeemed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belmelio.datarewards.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class RedeemResponse extends BaseModel {

    @SerializedName("data")
    @Expose
    private Data data;

    @SerializedName("supporturls")
    @Expose
    private List<SupportUrl> supporturls = new ArrayList<>();
    @SerializedName("balance")
    @Expose
    private long balance;

    /**
     * 
     * @return
     *     The data
     */
    public Data getData() {
        return data;
    }

    /**
     * Pending entries come first, then incomplete ones, each in JSON order. Example: pending [a,
     * b] and incomplete [c] give [a, b, c], with a and c marked first, a and b labelled
     * "Verifying" and c "incomplete". A null data yields an empty list.
     */
    public List<OfferState> getOfferStatusList(){
        List<OfferState> finalList = new ArrayList<>();
        if(data!=null){
            boolean isPendingFirst = false;
            for(OfferState offerState : data.getPending()){
                if(!isPendingFirst){
                    offerState.setFirst(true);
                    isPendingFirst = true;
                }
                offerState.setState("Verifying");
                finalList.add(offerState);
            }
            boolean isIncompleteFirst = false;
            for(OfferState offerState : data.getIncomplete()){
                if(!isIncompleteFirst){
                    offerState.setFirst(true);
                    isIncompleteFirst = true;
                }
                offerState.setState("incomplete");
                finalList.add(offerState);
            }
        }
        return finalList;
    }
    /**
     * 
     * @param data
     *     The data
     */
    public void setData(Data data) {
        this.data = data;
    }

    /**
     * 
     * @return
     *     The supporturls
     */
    public List<SupportUrl> getSupporturls() {
        return supporturls;
    }

    /**
     * 
     * @param supporturls
     *     The supporturls
     */
    public void setSupporturls(List<SupportUrl> supporturls) {
        this.supporturls = supporturls;
    }

    /**
     * 
     * @return
     *     The balance
     */
    public long getBalance() {
        return balance;
    }

    /**
     * 
     * @param balance
     *     The balance
     */
    public void setBalance(long balance) {
        this.balance = balance;
    }

}
