/*
 * Parses a token response with JsonUtil and, when it holds a non-empty token, stores that token in
 * Preferences under "user_token" before returning the parsed object.
 */
package com.belmelio.datarewards.model;

import android.text.TextUtils;

import com.belmelio.sdk.core.util.Logger;

import galbeza.framework.utility.JsonUtil;
import galbeza.framework.utility.Preferences;

public class TokenModel extends BaseModel{

    private String token;

    public static TokenModel parseJson(String responseString) {
        TokenModel parsedResponse= JsonUtil.parseJson(responseString, TokenModel.class);
        // A null parse result or an empty token saves nothing, and the parsed object, possibly
        // null, is still returned.
        if(parsedResponse!=null) {
            if(!TextUtils.isEmpty(parsedResponse.getToken())) {
                Preferences.saveData("user_token", parsedResponse.getToken());
                Logger.i("rewards", "Saving token in Token Model");
            }
        }
        return parsedResponse;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
